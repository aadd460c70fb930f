/*
 * native-clientportal-lib: the JNI side of CryptoUtil.
 * It holds no key: getkey() gives none, so the cipher key always comes from the caller
 * through IAMClientSDK.setCypherKey.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zoho_accounts_clientframework_CryptoUtil_getkey(JNIEnv *env, jclass clazz) {
    return NULL;
}
