/*
 * Adds spacing between RecyclerView items: every item gets a bottom gap and no top gap.
 */
package com.app.uzmobile.screen.rates

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecorator(val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        outRect?.bottom = space

        // Even positions (0, 2, 4…) also get a right gap and a zero left inset.
        if (parent != null && parent.getChildLayoutPosition(view) % 2 == 0) {
            outRect?.right = space
            outRect?.left = 0
        }

        outRect?.top = 0
    }
}
