/*
 * Base for fragments: inflates the subclass's layout without attaching it to the container. Gives
 * each fragment its own lazily built API client and preferences, and a disposables slot that
 * starts null.
 */
package com.caltezo.memberxone.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.caltezo.memberxone.data.source.local.PreferencesTools
import com.caltezo.memberxone.data.source.network.ApiService

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    var disposable: CompositeDisposable? = null
    val apiService by lazy { ApiService.create() }
    /**
     * Built on first read; context!! throws if that read comes before the fragment is attached.
     */
    val preferencesTools by lazy { PreferencesTools(context!!) }

    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayout(), container, false)
    }

    /**
     * Implemented by the hosting activity, through which fragments push and pop in their tab.
     */
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)

        fun popFragment()
    }
}
