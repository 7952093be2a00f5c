// Stand-in for the BottomBar library, which no registry here serves: a row whose child views are the
// tabs. A tap on another tab selects it and reports its id; a tap on the selected tab reports a reselect.
package com.roughike.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var selectListener: ((Int) -> Unit)? = null
    private var reselectListener: ((Int) -> Unit)? = null
    private var selected: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { tab ->
                if (tab == selected) {
                    reselectListener?.invoke(tab.id)
                } else {
                    select(tab)
                    selectListener?.invoke(tab.id)
                }
            }
        }
    }

    fun setOnTabSelectListener(listener: (Int) -> Unit) {
        selectListener = listener
    }

    fun setOnTabReselectListener(listener: (Int) -> Unit) {
        reselectListener = listener
    }

    fun setDefaultTabPosition(position: Int) {
        select(getChildAt(position))
    }

    private fun select(tab: View) {
        selected = tab
        // The selected tab stands out; the others are dimmed.
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = getChildAt(i) == tab
            getChildAt(i).alpha = if (getChildAt(i) == tab) 1f else 0.5f
        }
    }
}
