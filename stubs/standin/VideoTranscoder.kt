// Stand-in for the device's video codecs (MediaCodec transcoding), which are not here: "compressing" a video
// writes the result file from the source as it is, on a thread of its own as a codec pipeline runs, then says
// it is done.
package standin

import android.content.Context
import android.net.Uri
import java.io.File

object VideoTranscoder {
    @JvmStatic
    fun transcode(context: Context, source: Uri, result: File, onCompleted: Runnable) {
        Thread {
            context.contentResolver.openInputStream(source)!!.use { input -> result.outputStream().use { input.copyTo(it) } }
            onCompleted.run()
        }.start()
    }
}
