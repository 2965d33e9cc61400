// Stand-in for aureusapps webp-android's animated WebP encoder (its native libwebp cannot load on
// the JVM): a small pure writer of real animated WebP files (RIFF/WEBP with VP8X, ANIM, and one
// ANMF per frame holding a lossless VP8L bitstream with no transforms, no color cache and fixed
// 8-bit literal prefix codes, after the WebP container and lossless bitstream specifications).
// Encoder settings are accepted but every frame is stored losslessly.
package com.aureusapps.android.webpandroid.encoder

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class WebPMuxAnimParams(val loopCount: Int = 0)

class WebPAnimEncoderOptions(val animParams: WebPMuxAnimParams = WebPMuxAnimParams())

class WebPConfig(
    val lossless: Int? = null, val quality: Float? = null, val method: Int? = null, val imageHint: Int? = null,
    val targetSize: Int? = null, val targetPSNR: Float? = null, val segments: Int? = null, val snsStrength: Int? = null,
    val filterStrength: Int? = null, val filterSharpness: Int? = null, val filterType: Int? = null,
    val autoFilter: Int? = null, val alphaCompression: Int? = null, val alphaQuality: Int? = null,
)

/** A frame shown from [timestamp] (ms) until the next frame's timestamp. */
class WebPFrame(val bitmap: Bitmap, val timestamp: Long)

interface WebPAnimEncoderListener {
    fun onProgressUpdate(framePercent: Int, currentFrame: Int)
}

class WebPAnimEncoder(
    private val width: Int,
    private val height: Int,
    private val encoderOptions: WebPAnimEncoderOptions = WebPAnimEncoderOptions(),
) {
    private val frames = mutableListOf<WebPFrame>()
    private val listeners = mutableListOf<WebPAnimEncoderListener>()

    fun configure(config: WebPConfig) {}

    fun addProgressListener(listener: WebPAnimEncoderListener) {
        listeners.add(listener)
    }

    fun addFrame(frame: WebPFrame) {
        frames.add(frame)
    }

    /** Writes the frames to [path]; the last frame lasts until [timestamp] (ms). */
    @Throws(IOException::class)
    fun assemble(timestamp: Long, path: String) {
        val body = ByteArrayOutputStream()
        body.write("WEBP".toByteArray())
        val c = ByteArrayOutputStream()
        c.write(0x12) // alpha and animation flags
        le(c, 0, 3); le(c, width - 1L, 3); le(c, height - 1L, 3)
        chunk(body, "VP8X", c.toByteArray())
        c.reset()
        le(c, 0, 4) // transparent background
        le(c, encoderOptions.animParams.loopCount.toLong(), 2)
        chunk(body, "ANIM", c.toByteArray())
        frames.forEachIndexed { i, frame ->
            val end = if (i + 1 < frames.size) frames[i + 1].timestamp else timestamp
            val b = if (frame.bitmap.width == width && frame.bitmap.height == height) frame.bitmap
            else Bitmap.createScaledBitmap(frame.bitmap, width, height, true)
            val pixels = IntArray(width * height)
            b.getPixels(pixels, 0, width, 0, 0, width, height)
            c.reset()
            le(c, 0, 6) // frame offset 0, 0
            le(c, width - 1L, 3); le(c, height - 1L, 3); le(c, maxOf(end - frame.timestamp, 0L), 3)
            c.write(2) // do not blend, no disposal
            chunk(c, "VP8L", vp8l(pixels))
            chunk(body, "ANMF", c.toByteArray())
            listeners.forEach { it.onProgressUpdate((i + 1) * 100 / frames.size, i + 1) }
        }
        val file = ByteArrayOutputStream()
        chunk(file, "RIFF", body.toByteArray())
        File(path).writeBytes(file.toByteArray())
    }

    fun release() {
        frames.clear()
        listeners.clear()
    }

    private fun le(out: ByteArrayOutputStream, v: Long, bytes: Int) {
        for (i in 0 until bytes) out.write((v shr 8 * i).toInt() and 0xff)
    }

    private fun chunk(out: ByteArrayOutputStream, tag: String, data: ByteArray) {
        out.write(tag.toByteArray()); le(out, data.size.toLong(), 4); out.write(data)
        if (data.size % 2 == 1) out.write(0)
    }

    /** A VP8L bitstream of the ARGB pixels: every pixel as four literals of 8 bits. */
    private fun vp8l(argb: IntArray): ByteArray {
        val out = ByteArrayOutputStream(argb.size * 4 + 400)
        var acc = 0L
        var n = 0
        fun bits(v: Int, count: Int) { // least significant bit first
            acc = acc or ((v.toLong() and (1L shl count) - 1) shl n); n += count
            while (n >= 8) { out.write(acc.toInt() and 0xff); acc = acc ushr 8; n -= 8 }
        }
        fun prefixCode(alphabet: Int) { // normal code: symbols 0..255 length 8, the rest 0
            bits(0, 1); bits(12 - 4, 4) // 12 code length code lengths, in the order 17 18 0 1 2 3 4 5 16 6 7 8
            for (i in 0 until 12) bits(if (i == 2 || i == 11) 1 else 0, 3) // lengths 0 and 8 get 1-bit codes
            bits(0, 1) // max_symbol = alphabet size
            for (s in 0 until alphabet) bits(if (s < 256) 1 else 0, 1)
        }
        fun literal(v: Int) = bits(Integer.reverse(v) ushr 24, 8) // 8-bit code, first bit most significant
        bits(0x2f, 8); bits(width - 1, 14); bits(height - 1, 14); bits(1, 1); bits(0, 3)
        bits(0, 1); bits(0, 1); bits(0, 1) // no transform, no color cache, no meta prefix codes
        prefixCode(256 + 24); prefixCode(256); prefixCode(256); prefixCode(256)
        bits(1, 1); bits(0, 1); bits(0, 1); bits(0, 1) // distance: simple code, one symbol 0
        for (p in argb) { literal(p shr 8 and 0xff); literal(p shr 16 and 0xff); literal(p and 0xff); literal(p ushr 24) }
        if (n > 0) bits(0, 8 - n)
        return out.toByteArray()
    }
}
