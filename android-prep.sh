#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin, phase generate-sources) after
# dependency:copy-dependencies has put every AAR into target/aar.
#   $1 = ${project.build.directory}   $2 = ${java.home}
#   $3 = optional, colon-separated extra packages that get an R class too (e.g. com.zoho.creator.ui.form)
# Needs the Debian packages aapt, android-framework-res, unzip and gcc.
set -euo pipefail
T=$1; JH=$2; EXTRA_R=${3:-}
for tool in aapt unzip gcc; do
  command -v "$tool" >/dev/null || { echo "android-prep.sh: $tool missing: apt-get install -y aapt android-framework-res unzip gcc" >&2; exit 1; }
done
mkdir -p "$T/aar-x" "$T/classes" "$T/native" "$T/test-classes/com/android/tools"

# 1. Explode each AAR; merge its classes.jar into target/classes (on every class path Maven builds).
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know the aapt2 shorthand <id name="x"/> used by lifecycle/savedstate
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
    res+=(-S "$d/res")
  fi
  # a library with a non-empty R.txt may load <its package>.R at run time
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
if [ -n "$EXTRA_R" ]; then IFS=: read -r -a extra <<< "$EXTRA_R"; pkgs+=("${extra[@]}"); fi

# 2. R.java for the app and for every library package, plus the binary resources for Robolectric.
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
"$JH/bin/javac" -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)

# 3. Tell Robolectric where the manifest and the binary resources are.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS

# 4. JNI library, found by System.loadLibrary through -Djava.library.path=target/native.
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
  -o "$T/native/libnative-clientportal-lib.so" src/main/cpp/*.c
