/*
 * Single-method callback that passes one integer value to its listener.
 */
package com.dalvatix.khabriya.compressor.data

interface OnFileCompress {
    fun onFileCompress(value: Int)
}
