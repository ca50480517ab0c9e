package com.dalvatix.khabriya.compressor.data

/**
 * The part of the source to keep. The screens keep the whole file, so it holds nothing.
 */
class TrimConfig
