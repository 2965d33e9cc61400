/*
 * Sends image files to a server as multipart POST uploads through the upload service library, and
 * converts a GIF into an animated WebP. uploadJSONFile starts a plain upload and only logs
 * failures. upload also attaches the notification config built by createNotificationChannel and a
 * lifecycle-bound observer that logs the outcome. The channel is registered with the system while
 * that config is built, and the config names that channel. encodeAnimatedWebp reads its GIF,
 * writes a WebP beside it and uses none of the class's state.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.zenneza.avatarmaker.emojipuzzle.MyApplication
import com.aureusapps.android.webpandroid.encoder.WebPAnimEncoder
import com.aureusapps.android.webpandroid.encoder.WebPAnimEncoderListener
import com.aureusapps.android.webpandroid.encoder.WebPAnimEncoderOptions
import com.aureusapps.android.webpandroid.encoder.WebPConfig
import com.aureusapps.android.webpandroid.encoder.WebPFrame
import com.aureusapps.android.webpandroid.encoder.WebPMuxAnimParams
import com.waynejo.androidndkgif.GifDecoder
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.exceptions.UserCancelledUploadException
import net.gotev.uploadservice.logger.UploadServiceLogger
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

/**
 * The constructor context is used by createNotificationChannel to reach the notification service
 * and by uploadJSONFile to build its request, whereas upload builds with its own context argument.
 */
class UploadUtil(private val context: Context) {
    fun uploadJSONFile(filePath: String?, url: String?) {

        try {
            UploadServiceLogger.apply {
                setLogLevel(UploadServiceLogger.LogLevel.Debug)
            }
            // The epoch time in milliseconds forms the name, so a call at 42 ms gives "emoji42";
            // two calls in the same millisecond produce the same name.
            val timestamp = Calendar.getInstance().time.time.toString()
            val name = "emoji$timestamp"
            // A null url or filePath fails at the !! assertion with a NullPointerException, which
            // the catch below turns into a debug log line, so the caller never sees the failure.
            val request = MultipartUploadRequest(context, url!!)
            request.apply {
                setMethod("POST")
                addParameter("name", name)
                addFileToUpload(
                    filePath = filePath!!,
                    parameterName = "image"
                )
                setMaxRetries(2)
                // startUpload hands the request to the library and returns without waiting; no
                // observer or notification config is attached, so the result is not reported
                // anywhere in this method.
                startUpload()
            }



        } catch (e: Exception) {
            Log.d("bacdz", "${e.message}")
        }


    }

    /**
     * The file is sent under the form field given by name, and the same string is also sent as the
     * "name" parameter.
     */
    @Throws(FileNotFoundException::class, ClassNotFoundException::class)
    fun upload(context: Context, path: String, name: String, lifecycleOwner: LifecycleOwner) {
        Log.d("bacdz", "upload")
        // The target address is read from the emoji.upload.url system property and falls back to a
        // built-in default when that property is unset.
        MultipartUploadRequest(context, System.getProperty("emoji.upload.url", "https://uploads.example/emoji/upload_emoji.php"))
            .addFileToUpload(path, name)
            .setMethod("POST")
            .addParameter("name", name)
            .setNotificationConfig(createNotificationChannel())
            .setMaxRetries(2)
            .apply {
                // subscribe binds the delegate to lifecycleOwner's lifecycle; apply returns the
                // request itself, so startUpload is still called on this same request afterwards.
                subscribe(
                    context = context,
                    lifecycleOwner = lifecycleOwner,
                    delegate = object : RequestObserverDelegate {
                        /**
                         * Called when the upload is successfully completed.
                         */
                        override fun onSuccess(
                            context: Context,
                            uploadInfo: UploadInfo,
                            serverResponse: ServerResponse
                        ) {
                            // Only the HTTP status code is logged; the response body is not read.
                            Log.d("bacdz", "code: ${serverResponse.code}")
                        }

                        override fun onProgress(context: Context, uploadInfo: UploadInfo) {}

                        /**
                         * Called when an exception is thrown during the upload process.
                         * If the exception is one of [UserCancelledUploadException] or
                         * [UploadError] it doesn't necessarily mean that a
                         * programming error occurred.
                         */
                        override fun onError(
                            context: Context,
                            uploadInfo: UploadInfo,
                            exception: Throwable
                        ) {
                            // Cancellation logs only the upload info, an UploadError logs the
                            // server's response, and any other throwable is logged together with
                            // its stack trace.
                            if (exception is UserCancelledUploadException) {
                                Log.e(
                                    "RECEIVER",
                                    "Error, user cancelled upload: $uploadInfo"
                                )
                            } else if (exception is UploadError) {
                                Log.e(
                                    "RECEIVER",
                                    "Error, upload error: " + exception.serverResponse
                                )
                            } else {
                                Log.e(
                                    "RECEIVER", "Error: $uploadInfo", exception
                                )
                            }
                        }

                        // Left empty, so completion after a success or an error adds nothing
                        // beyond what onSuccess or onError already logged.
                        override fun onCompleted(
                            context: Context,
                            uploadInfo: UploadInfo
                        ) {
                        }

                        override fun onCompletedWhileNotObserving() {
                        }
                    })
            }

            .startUpload()

    }

    /**
     * Returns a factory that ignores both of its arguments and hands back the same config for
     * every upload; the channel setup below runs each time this method is called.
     */
    fun createNotificationChannel(): (Context, String) -> UploadNotificationConfig {
        // NotificationChannel exists only from Android O; on older versions the config still
        // carries the channel ID but no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name: CharSequence = "Channelname"
            val description = "desciption"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(MyApplication.notificationChannelID, name, importance)
            channel.description = description
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            // The enabled state is only logged; the channel is created and the config returned
            // even when notifications are off.
            Log.d("bacdz", "NotificationEnable: ${notificationManager.areNotificationsEnabled()}")
            notificationManager.createNotificationChannel(channel)
        }
        val progress = UploadNotificationStatusConfig(
            title = "Upload Emoji",
            message = "uploading...",
        )
        val upSuc = UploadNotificationStatusConfig(
            title = "Upload Emoji",
            message = "finished!",
        )
        val upErr = UploadNotificationStatusConfig(
            title = "Upload Emoji",
            message = "Error!",
        )
        val canceled = UploadNotificationStatusConfig(
            title = "Upload Emoji",
            message = "Canceled",
        )
        // Each upload state gets its own message, all under the channel created above, with the
        // ringtone turned off.
        val config = UploadNotificationConfig(
            notificationChannelId = MyApplication.notificationChannelID,
            isRingToneEnabled = false,
            progress = progress,
            success = upSuc,
            error = upErr,
            cancelled = canceled,
        )
        // The lambda captures this one config instance, so every upload given this factory shares
        // the same object.
        return { _, _ -> config }

    }

    /**
     * Converts the GIF at file into a two-frame, 512 by 512 animated WebP; nothing is returned,
     * and a GIF that fails to load produces no output file.
     */
    fun encodeAnimatedWebp(file: File) {
        // A loopCount of 0 makes the animation repeat without end, as the WebP format defines it.
        val encoderOptions = WebPAnimEncoderOptions(
            animParams = WebPMuxAnimParams(loopCount = 0),
        )

        val encoder = WebPAnimEncoder(
            width = 512,
            height = 512,
            encoderOptions = encoderOptions
        )

        encoder.configure(
            WebPConfig(
                1, null, null, null, null, null, null,
                null, null, null, null, null, null, 100
            )
        )

        // The listener only writes frame progress to the debug log and does not affect the
        // encoding.
        encoder.addProgressListener(object : WebPAnimEncoderListener {
            override fun onProgressUpdate(framePercent: Int, currentFrame: Int) {
                // Report encoding progress
                Log.d("emojiDetail", "$framePercent/$currentFrame")
            }
        })

        val decoder = GifDecoder()
        // load reports success as a boolean; on false no frame is added and assemble is never
        // called.
        if (decoder.load(file.absolutePath)) {
            // Frame 1
            run {
                val bitmap = decoder.frame(0)
                encoder.addFrame(WebPFrame(bitmap, 0))
            }
            // Frame 2
            run {
                val bitmap = decoder.frame(1)
                // Timestamps are in milliseconds: frame 0 starts at 0, frame 1 at 1000, and the
                // 2000 passed to assemble ends the last frame, so each frame shows for one second.
                encoder.addFrame(WebPFrame(bitmap, 1000))
            }
            // Save the encoded frames
            encoder.assemble(2000, file.path.replace(".gif", ".webp"))
        }
        // Released whether or not the GIF loaded
        encoder.release()
    }
}
