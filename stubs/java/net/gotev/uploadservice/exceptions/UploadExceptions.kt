// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): the
// errors an upload reports.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

/** The server answered with a status outside 200..299. */
class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error")

class UserCancelledUploadException : Throwable("User cancelled upload")
