/*
 * Home tab's fragment, built like the account one: the number goes into arguments as "someInt",
 * and the plain layout is shown.
 */
package com.caltezo.memberxone.ui.main

import android.os.Bundle

import com.caltezo.memberxone.R
import com.caltezo.memberxone.ui.base.BaseFragment

class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance(someInt: Int): HomeFragment {
            val myFragment = HomeFragment()
            myFragment.arguments = Bundle().apply { putInt("someInt", someInt) }
            return myFragment
        }
    }

    override fun getLayout() = R.layout.fragment_plain
}
