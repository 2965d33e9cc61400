// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): keeps
// the default notification channel; this stand-in shows no notifications.
package net.gotev.uploadservice

import android.app.Application

object UploadServiceConfig {
    lateinit var defaultNotificationChannel: String
        private set

    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        this.defaultNotificationChannel = defaultNotificationChannel
    }
}
