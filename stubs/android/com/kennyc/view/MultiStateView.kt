// Stand-in for the MultiStateView library, which no registry here serves: a FrameLayout that shows its
// content child or one of the loading, empty and error views named by its layout attributes.
package com.kennyc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

class MultiStateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val views = HashMap<Int, View>()
    private val layouts = HashMap<Int, Int>()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView)
        layouts[VIEW_STATE_LOADING] = array.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0)
        layouts[VIEW_STATE_EMPTY] = array.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0)
        layouts[VIEW_STATE_ERROR] = array.getResourceId(R.styleable.MultiStateView_msv_errorView, 0)
        array.recycle()
    }

    /**
     * Starts at content whatever the layout says; the MultiStateView library also reads an
     * msv_viewState attribute to pick the first state.
     */
    var viewState = VIEW_STATE_CONTENT
        set(value) {
            field = value
            views.forEach { (state, view) -> view.visibility = if (state == value) View.VISIBLE else View.GONE }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        views[VIEW_STATE_CONTENT] = getChildAt(0)
        layouts.filterValues { it != 0 }.forEach { (state, layout) ->
            views[state] = LayoutInflater.from(context).inflate(layout, this, false).also { addView(it) }
        }
        viewState = viewState
    }

    fun getView(state: Int): View? = views[state]

    companion object {
        const val VIEW_STATE_CONTENT = 0
        const val VIEW_STATE_ERROR = 1
        const val VIEW_STATE_EMPTY = 2
        const val VIEW_STATE_LOADING = 3
    }
}
