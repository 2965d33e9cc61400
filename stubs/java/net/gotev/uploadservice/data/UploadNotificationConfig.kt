// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): the
// notification settings of an upload, kept but not shown by this stand-in.
package net.gotev.uploadservice.data

data class UploadNotificationStatusConfig(val title: String, val message: String)

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig,
)
