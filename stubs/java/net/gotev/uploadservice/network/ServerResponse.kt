// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served): the
// server's answer to an upload.
package net.gotev.uploadservice.network

class ServerResponse(val code: Int, val body: ByteArray, val headers: LinkedHashMap<String, String>) {
    override fun toString() = "ServerResponse(code=$code, body=${String(body)})"
}
