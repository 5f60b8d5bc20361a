package com.app.uzmobile.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring split into arcs, one per percent value, laid one after another clockwise from the top
 * over a faint full circle. The first arc takes the first colour, the second the second colour
 * and every further arc the third; a colour not set falls back to the one before it.
 */
class CircleProgressbar : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The percents last passed to setAllProgressWithAnimation, e.g. 50.0 for half the circle.
     */
    var values: List<Float> = ArrayList()

    private var color: Int = Color.GRAY
    private var secondColor: Int? = null
    private var thirdColor: Int? = null
    /**
     * How far the arcs have grown, from 0 to 1.
     */
    private var progress = 0f

    private val strokeWidth = 6 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun setSecondColor(color: Int) {
        secondColor = color
        invalidate()
    }

    fun setThirdColor(color: Int) {
        thirdColor = color
        invalidate()
    }

    fun setAllProgressWithAnimation(list: List<String>) {
        values = list.map { it.toFloat() }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1000
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        val radius = (Math.min(w, h) - strokeWidth) / 2
        val cx = paddingLeft + w / 2
        val cy = paddingTop + h / 2
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)

        paint.color = BACKGROUND
        canvas.drawArc(oval, 0f, 360f, false, paint)

        var start = -90f
        for ((i, value) in values.withIndex()) {
            val sweep = 360f * value / 100f * progress
            paint.color = when (i) {
                0 -> color
                1 -> secondColor ?: color
                else -> thirdColor ?: secondColor ?: color
            }
            canvas.drawArc(oval, start, sweep, false, paint)
            start += sweep
        }
    }

    companion object {
        private const val BACKGROUND = 0x1F000000
    }
}
