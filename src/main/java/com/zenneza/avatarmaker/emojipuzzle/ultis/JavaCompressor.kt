/*
 * Compresses an image file in place with the Compressor library's default constraints, on an IO
 * coroutine launched from a throwaway scope, so the call returns before the file is rewritten.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis

import android.content.Context
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JavaCompressor {
    companion object{
        @JvmStatic
        fun compress(context: Context, inputFile: File) {
            CoroutineScope(Dispatchers.IO).launch {
                Compressor.compress(context, inputFile) {
                    default()
                    destination(inputFile)
                }
            }

        }
    }
}
