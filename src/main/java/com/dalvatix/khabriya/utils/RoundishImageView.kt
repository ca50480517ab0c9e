/*
 * Clips drawing to a rounded rectangle whose corner radius is half the shorter side. A square view
 * therefore becomes a circle, and a 200×100 view becomes a pill with a 50-pixel radius.
 */
package com.dalvatix.khabriya.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view drawn with fully rounded corners: a circle when it is square.
 */
class RoundishImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val clip = Path()
    private val bounds = RectF()

    /**
     * The clip path is rebuilt only when the size changes, so onDraw reuses it on every frame.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        val radius = minOf(w, h) / 2f
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        // Restoring the saved count removes the clip so later drawing is not cut.
        canvas.restoreToCount(saved)
    }
}
