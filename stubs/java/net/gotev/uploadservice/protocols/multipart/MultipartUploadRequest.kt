// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): sends a
// real multipart/form-data request on a background thread, tries again up to maxRetries times
// after an IOException or a status outside 200..299, then reports the result on the main thread
// to the subscribed delegate and to the application's global delegates. No notifications shown.
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.UUID
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.logger.UploadServiceLogger
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.GlobalRequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {
    private class Part(val name: String, val value: String?, val file: File?, val fileName: String?, val contentType: String?)

    private var method = "POST"
    private var maxRetries = 3
    private val parts = mutableListOf<Part>()
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null
    private var subscriber: Pair<LifecycleOwner, RequestObserverDelegate>? = null

    fun setMethod(method: String) = apply { this.method = method }

    fun addParameter(name: String, value: String) = apply { parts.add(Part(name, value, null, null, null)) }

    @JvmOverloads @Throws(FileNotFoundException::class)
    fun addFileToUpload(filePath: String, parameterName: String, fileName: String? = null, contentType: String? = null) = apply {
        val file = File(filePath)
        if (!file.exists()) throw FileNotFoundException(filePath)
        val name = fileName ?: file.name
        parts.add(Part(parameterName, null, file, name,
            contentType ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"))
    }

    fun setMaxRetries(maxRetries: Int) = apply { this.maxRetries = maxRetries }

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig) =
        apply { notificationConfig = config }

    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate) =
        apply { subscriber = lifecycleOwner to delegate }

    /** Starts the upload and returns its id. */
    fun startUpload(): String {
        val uploadId = UUID.randomUUID().toString()
        Thread {
            var retries = 0
            var result: Any
            while (true) {
                result = try {
                    send()
                } catch (e: IOException) {
                    e
                }
                UploadServiceLogger.debug("upload $uploadId attempt ${retries + 1}: $result")
                if (result is ServerResponse && result.code in 200..299 || retries >= maxRetries) break
                retries++
            }
            val info = UploadInfo(uploadId, parts.sumOf { it.file?.length() ?: 0L }, retries)
            val last = result
            Handler(Looper.getMainLooper()).post { report(info, last) }
        }.start()
        return uploadId
    }

    private fun report(info: UploadInfo, result: Any) {
        val delegates = GlobalRequestObserver.delegates(context).toMutableList()
        subscriber?.let { (owner, delegate) ->
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) delegate.onCompletedWhileNotObserving()
            else delegates.add(delegate)
        }
        for (delegate in delegates) {
            when {
                result is ServerResponse && result.code in 200..299 -> delegate.onSuccess(context, info, result)
                result is ServerResponse -> delegate.onError(context, info, UploadError(result))
                else -> delegate.onError(context, info, result as Throwable)
            }
            delegate.onCompleted(context, info)
        }
    }

    private fun send(): ServerResponse {
        val boundary = "-------UploadService" + System.nanoTime()
        val connection = URL(serverUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            connection.outputStream.use { out ->
                for (part in parts) {
                    var head = "--$boundary\r\nContent-Disposition: form-data; name=\"${part.name}\""
                    head += if (part.file == null) "\r\n\r\n${part.value}"
                    else "; filename=\"${part.fileName}\"\r\nContent-Type: ${part.contentType}\r\n\r\n"
                    out.write(head.toByteArray())
                    part.file?.inputStream()?.use { it.copyTo(out) }
                    out.write("\r\n".toByteArray())
                }
                out.write("--$boundary--\r\n".toByteArray())
            }
            val code = connection.responseCode
            val body = (if (code >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            val headers = LinkedHashMap<String, String>()
            connection.headerFields.forEach { (k, v) -> if (k != null) headers[k] = v.joinToString(",") }
            return ServerResponse(code, body, headers)
        } finally {
            connection.disconnect()
        }
    }
}
