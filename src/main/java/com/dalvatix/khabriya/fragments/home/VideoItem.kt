/*
 * Pairs a list position, which defaults to -1, with a stream URL that defaults to one fixed
 * playlist address.
 */
package com.dalvatix.khabriya.fragments.home

data class VideoItem(
        val position: Int = -1,
        val videoUrl: String = "https://multiplatform-f.akamaihd.net/i/multi/will/bunny/big_buck_bunny_,640x360_400,640x360_700,640x360_1000,950x540_1500,.f4v.csmil/master.m3u8"
)
