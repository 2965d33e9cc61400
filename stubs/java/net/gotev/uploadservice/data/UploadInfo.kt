// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): what an
// upload reports about itself.
package net.gotev.uploadservice.data

data class UploadInfo(val uploadId: String, val totalBytes: Long = 0, val numberOfRetries: Int = 0)
