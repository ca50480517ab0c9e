package com.dalvatix.khabriya.compressor.data

/**
 * Where a transformation stands: its state (one of the STATE_ values), its progress in percent and,
 * once it has ended, a text summary of the tracks written or of the error.
 */
class TransformationState {
    private var state = STATE_IDLE
    private var progress = 0
    private var stats: String? = null

    fun setState(state: Int) {
        this.state = state
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setStats(stats: String?) {
        this.stats = stats
    }

    override fun toString(): String {
        return "state $state, $progress%" + (stats?.let { ", $it" } ?: "")
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_RUNNING = 1
        const val STATE_COMPLETED = 2
        const val STATE_CANCELLED = 3
        const val STATE_ERROR = 4
    }
}
