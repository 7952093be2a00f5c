// Stand-in for the FragNav library, which no registry here serves: one fragment stack per tab in a
// container of the FragmentManager. Fragments left behind are detached, so they keep their state.
package com.ncapdevi.fragnav

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragNavController private constructor(private val builder: Builder) {
    private val stacks = List(builder.count) { ArrayList<Fragment>() }
    private var currentTab = 0

    val isRootFragment: Boolean
        get() = stacks[currentTab].size <= 1

    fun switchTab(index: Int) {
        currentTab = index
        if (stacks[index].isEmpty()) {
            stacks[index].add(builder.rootFragmentListener!!.getRootFragment(index))
        }
        show(stacks[index].last())
        builder.transactionListener?.onTabTransaction(stacks[index].last(), index)
    }

    fun pushFragment(fragment: Fragment) {
        stacks[currentTab].add(fragment)
        show(fragment)
        builder.transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    fun popFragment() {
        val stack = stacks[currentTab]
        show(stack[stack.size - 2], stack.removeAt(stack.size - 1))
        builder.transactionListener?.onFragmentTransaction(stack.last(), TransactionType.POP)
    }

    fun clearStack() {
        val stack = stacks[currentTab]
        val dropped = stack.subList(1, stack.size)
        show(stack[0], *dropped.toTypedArray())
        dropped.clear()
        builder.transactionListener?.onFragmentTransaction(stack[0], TransactionType.POP)
    }

    private fun show(fragment: Fragment, vararg dropped: Fragment) {
        val manager = builder.fragmentManager
        val current = manager.findFragmentById(builder.containerId)
        if (current == fragment && dropped.isEmpty()) {
            return
        }
        val transaction = manager.beginTransaction()
        dropped.forEach { transaction.remove(it) }
        if (current != null && current != fragment && current !in dropped) {
            transaction.detach(current)
        }
        if (fragment.isDetached) {
            transaction.attach(fragment)
        } else if (current != fragment) {
            transaction.add(builder.containerId, fragment)
        }
        transaction.commitNowAllowingStateLoss()
    }

    enum class TransactionType { PUSH, POP }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)

        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType?)
    }

    interface RootFragmentListener {
        fun getRootFragment(index: Int): Fragment
    }

    class Builder(val fragmentManager: FragmentManager, val containerId: Int) {
        var transactionListener: TransactionListener? = null
        var rootFragmentListener: RootFragmentListener? = null
        var count = 0

        fun transactionListener(listener: TransactionListener) = apply { transactionListener = listener }

        fun rootFragmentListener(listener: RootFragmentListener, count: Int) = apply {
            rootFragmentListener = listener
            this.count = count
        }

        /**
         * Builds the controller and shows the first tab's root.
         */
        fun build() = FragNavController(this).apply { switchTab(0) }
    }

    companion object {
        /**
         * The saved state is ignored here, so nothing is restored; FragNav's own builder uses it
         * to rebuild the stacks after recreation.
         */
        fun newBuilder(savedInstanceState: Bundle?, fragmentManager: FragmentManager, containerId: Int) = Builder(fragmentManager, containerId)
    }
}
