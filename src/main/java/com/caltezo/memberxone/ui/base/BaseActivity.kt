/*
 * Base for activities: onCreate sets the subclass's layout and then calls initUI, so initUI can
 * already find its views. The API client and preferences are built on first use.
 */
package com.caltezo.memberxone.ui.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.caltezo.memberxone.data.source.local.PreferencesTools
import com.caltezo.memberxone.data.source.network.ApiService

abstract class BaseActivity : AppCompatActivity() {
    val apiService by lazy { ApiService.create() }
    val preferencesTools by lazy { PreferencesTools(this) }

    abstract fun getLayout(): Int

    abstract fun initUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        initUI()
    }
}
