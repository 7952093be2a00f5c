/*
 * Account tab's fragment; newInstance stores the given number in its arguments under "someInt",
 * and its view is the plain layout.
 */
package com.caltezo.memberxone.ui.fragments

import android.os.Bundle

import com.caltezo.memberxone.R
import com.caltezo.memberxone.ui.base.BaseFragment

class AccountFragment : BaseFragment() {

    companion object {
        fun newInstance(someInt: Int): AccountFragment {
            val myFragment = AccountFragment()
            myFragment.arguments = Bundle().apply { putInt("someInt", someInt) }
            return myFragment
        }
    }

    override fun getLayout() = R.layout.fragment_plain
}
