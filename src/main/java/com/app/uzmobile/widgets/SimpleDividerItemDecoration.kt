/*
 * Paints the dividers in the decoration's onDraw pass, which runs before the rows are drawn, so a
 * row that overlaps a line covers it.
 */
package com.app.uzmobile.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView

/**
 * Draws a 1dp grey line under every row except the last one of the adapter.
 */
class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * One dp in pixels, since density is pixels per dp; e.g. 3.0 gives a 3px line.
     */
    private val height = context.resources.displayMetrics.density
    private val paint = Paint()

    init {
        paint.color = Color.LTGRAY
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        if (c == null || parent == null) return
        // With no adapter or no items this is -1, which no child matches, so every visible child
        // gets a line.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == last) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // No item offsets are set, so the line takes no space and overlaps whatever lies just
            // below the row's margin.
            val top = (child.bottom + params.bottomMargin).toFloat()
            c.drawRect(left, top, right, top + height, paint)
        }
    }
}
