// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): the
// level at which this stand-in's uploads log their attempts.
package net.gotev.uploadservice.logger

import android.util.Log

object UploadServiceLogger {
    enum class LogLevel { Debug, Info, Error, Off }

    private var logLevel = LogLevel.Off

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    internal fun debug(message: String) {
        if (logLevel == LogLevel.Debug) Log.d("UploadService", message)
    }
}
