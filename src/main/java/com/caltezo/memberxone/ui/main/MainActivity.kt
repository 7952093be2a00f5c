/*
 * Hosts the app's three bottom-bar tabs through a FragNavController and keeps the toolbar coin
 * count and the app-update state in step with the server. onCreate builds the controller, stores
 * it in the companion object, wires tab selection to it and loads fee settings into preferences.
 * initUI creates the CompositeDisposable that collects every network subscription, then replays
 * the launching intent through onNewIntent. Each onResume fetches the coin balance and the update
 * status; results arrive on the main thread and either update the toolbar and the shared userCoins
 * or show dialogs. A VIEW intent whose data carries a true "success" parameter resets the
 * companion's LOAD_* flags and clears the current tab's stack.
 */
package com.caltezo.memberxone.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.caltezo.memberxone.R
import com.caltezo.memberxone.data.db.DatabaseHandler
import com.caltezo.memberxone.data.source.network.response.UserCoinsResponse
import com.caltezo.memberxone.ui.base.BaseActivity
import com.caltezo.memberxone.ui.base.BaseFragment
import com.caltezo.memberxone.ui.fragments.AccountFragment
import com.caltezo.memberxone.ui.fragments.ProductsFragment
import com.ncapdevi.fragnav.FragNavController
import com.roughike.bottombar.BottomBar
import com.yarolegovich.lovelydialog.LovelyCustomDialog
import com.yarolegovich.lovelydialog.LovelyStandardDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainActivity : BaseActivity(), BaseFragment.FragmentNavigation, FragNavController.TransactionListener, FragNavController.RootFragmentListener {
    /**
     * Tab indices passed to switchTab and resolved in getRootFragment; they must stay 0..2 because
     * the controller is built to request exactly three root fragments.
     */
    internal val INDEX_HOME = 0
    internal val INDEX_DIAMONDSHOP = 1
    internal val INDEX_ACCOUNT = 2

    lateinit var databaseHandler: DatabaseHandler

    lateinit var bottomBar: BottomBar

    /**
     * Created in initUI and cleared in onDestroy; every request method adds its subscription here.
     */
    private var disposable: CompositeDisposable? = null

    /**
     * Looks the view up on every call rather than caching it, so the activity's layout must
     * already be set.
     */
    private fun updateToolbarCoins(coin: Int) {
        val toolbarCoins: TextView = findViewById(R.id.tvToolbarCoins)

        toolbarCoins.text = coin.toString()
    }

    private fun updateToolbarTitle(title: String, subTitle: String) {
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = title
    }

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Because of the safe call, if disposable is still null Kotlin never evaluates the argument,
     * so no request is made at all.
     */
    fun checkAppUpdate() {
        disposable?.add(
                apiService.CheckAppUpdate()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            val checkMaintenanceMode = response.maintenanceMode
                            val checkForceUpdate = response.forceUpdate
                            val checkOptionalUpdate = response.optionalUpdate

                            // The when takes the first true branch, so maintenance wins over a
                            // forced update, which wins over an optional one; with maintenanceMode
                            // and forceUpdate both true, only the maintenance dialog appears.
                            if (checkMaintenanceMode || checkForceUpdate || checkOptionalUpdate) {
                                when {
                                    checkMaintenanceMode -> {
                                        // No buttons and not cancelable, so the dialog stays open
                                        // until the activity goes away.
                                        LovelyStandardDialog(this)
                                                .setTopColorRes(R.color.colorPrimaryDark)
                                                .setIcon(R.drawable.ic_maintenane_mode_24dp)
                                                .setTitle("Under Construction")
                                                .setMessage(response.maintenanceMessage)
                                                .setCancelable(false)
                                                .show()
                                    }
                                    checkForceUpdate -> {
                                        LovelyStandardDialog(this)
                                                .setTopColorRes(R.color.colorPrimaryDark)
                                                .setIcon(R.drawable.ic_update_mode_24dp)
                                                .setTitle("Update")
                                                .setMessage(response.updateMessage)
                                                .setCancelable(false)
                                                .setPositiveButton(resources.getString(R.string.google_play_link)) {
                                                    // Opens the Play Store app through the market scheme
                                                    // first; if no app handles it,
                                                    // ActivityNotFoundException sends the same package
                                                    // id to the store's web page instead.
                                                    try {
                                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                                                        // NO_HISTORY keeps the store out of this task's back
                                                        // stack, and NEW_DOCUMENT with MULTIPLE_TASK opens
                                                        // it as its own task.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                                                        startActivity(intent)

                                                    } catch (ex: android.content.ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                                                                "http://play.google.com/store/apps/details?id=$packageName")))
                                                    }

                                                }
                                                .setNegativeButton(resources.getString(R.string.direct_link)) {
                                                    // Opens whatever address the server put in
                                                    // directLink.
                                                    val directLink = Intent(Intent.ACTION_VIEW, Uri.parse(response.directLink))
                                                    startActivity(directLink)
                                                }
                                                .show()
                                    }
                                    // Same buttons as the forced update plus a neutral "Nope"
                                    // button with no action of its own, the only way out of this
                                    // non-cancelable dialog without leaving for a download.
                                    checkOptionalUpdate -> {
                                        LovelyStandardDialog(this)
                                                .setTopColorRes(R.color.colorPrimaryDark)
                                                .setIcon(R.drawable.ic_update_mode_24dp)
                                                .setTitle("Update")
                                                .setMessage(response.updateMessage)
                                                .setCancelable(false)
                                                .setPositiveButton(resources.getString(R.string.google_play_link)) {
                                                    try {
                                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                                                        startActivity(intent)
                                                    } catch (ex: android.content.ActivityNotFoundException) {
                                                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
                                                    }
                                                }
                                                .setNeutralButton("Nope", null)
                                                .setNegativeButton(resources.getString(R.string.direct_link)) {
                                                    val directLink = Intent(Intent.ACTION_VIEW, Uri.parse(response.directLink))
                                                    startActivity(directLink)
                                                }
                                                .show()
                                    }
                                }
                            }
                        }, { error ->
                            Log.e("checkAppUpdate", "error :  ${error.localizedMessage}")
                        })
        )
    }

    /**
     * Stores the two fees from the server under the keys "seen_fee" and "member_fee"; errors are
     * only logged, so older stored values stay in place.
     */
    fun getAppSetting() {
        disposable?.add(
                apiService.appSettings
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            preferencesTools.saveSetting("seen_fee", response.seenFee)
                            preferencesTools.saveSetting("member_fee", response.memberFee)
                        }, { error ->
                            Log.e("getAppSetting", error.toString())
                        })
        )
    }

    /**
     * Called from onResume with the token saved in preferences; the result goes to handleResponse
     * and any failure to handleError.
     */
    fun getUserCoins(userToken: String) {
        disposable?.add(
                apiService.getUserCoins(userToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            handleResponse(response)
                        }, { error ->
                            handleError(error)
                        })
        )

    }

    fun handleError(error: Throwable) {
        Log.e("handle err", error.toString())
    }

    /**
     * On success the toolbar and the shared userCoins get the same value; otherwise the server's
     * message is shown as a toast and both keep their old values.
     */
    fun handleResponse(response: UserCoinsResponse) {
        if (response.success) {
            updateToolbarCoins(response.coins)
            userCoins = response.coins
        } else {
            Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initUI() {
        disposable = CompositeDisposable()

        // Treats the intent that launched the activity the same way as one delivered later, so a
        // deep link that starts the app also gets its "success" check.
        onNewIntent(intent)

        findViewById<ImageView>(R.id.ivAppInformation).setOnClickListener {
            LovelyCustomDialog(this)
                    .setView(R.layout.layout_support)
                    .setTopColorRes(R.color.colorPrimary)
                    .setTitle(resources.getString(R.string.learn_support))
                    .setIcon(R.drawable.ic_support_24dp)
                    .setListener(R.id.btnCallSupport) {
                        // Any exception from starting the Telegram link is caught and reported as
                        // Telegram not being installed.
                        try {
                            val telegramIntent = Intent(Intent.ACTION_VIEW,
                                    Uri.parse("tg://resolve?domain=HelpDeskExample"))
                            startActivity(telegramIntent)
                        } catch (e: Exception) {
                            Toast.makeText(this,
                                    "Telegram is not installed on your phone.",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                    .show()
        }
    }

    /**
     * Back first pops within the current tab and only leaves the activity once that tab is at its
     * root.
     */
    override fun onBackPressed() {
        if (!mNavController!!.isRootFragment) {
            mNavController!!.popFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById(R.id.mainToolbar))
        databaseHandler = DatabaseHandler(this)
        getAppSetting()
        bottomBar = findViewById(R.id.bottomBar)

        // Passing savedInstanceState lets the controller restore each tab's stack after
        // recreation; the count of 3 makes it call getRootFragment for indices 0, 1 and 2.
        mNavController = FragNavController
                .newBuilder(savedInstanceState, supportFragmentManager, R.id.container)
                .transactionListener(this)
                .rootFragmentListener(this, 3)
                .build()

        // Maps bottom-bar tab ids to controller indices; an unknown id does nothing.
        bottomBar.setOnTabSelectListener { tabId ->
            when (tabId) {
                R.id.tab_home -> mNavController!!.switchTab(INDEX_HOME)
                R.id.tab_diamondshop -> mNavController!!.switchTab(INDEX_DIAMONDSHOP)
                R.id.tab_account -> mNavController!!.switchTab(INDEX_ACCOUNT)
            }
        }

        // Tapping the selected tab again clears its stack back to the root fragment.
        bottomBar.setOnTabReselectListener { mNavController!!.clearStack() }
        bottomBar.setDefaultTabPosition(INDEX_HOME)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every pending request so no callback touches the destroyed activity; clear
        // leaves the container usable.
        disposable?.clear()
    }

    /**
     * The up arrow shows only when the current tab has fragments above its root.
     */
    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType?) {
        if (supportActionBar != null && mNavController != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(!mNavController!!.isRootFragment)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A VIEW intent carrying a "success" flag resets the loaded tabs
        val action = intent!!.action
        val data = intent.dataString
        if (Intent.ACTION_VIEW == action && data != null) {
            Log.i("onNewIntent: ", data)
            Log.i("onNewIntent: ", intent.data!!.getQueryParameter("success") + "")
            // getBooleanQueryParameter treats "false" or "0" (any case) as false and any other
            // value as true; a missing parameter gives the default false. So "?success=true"
            // resets the flags, while "?success=0" or no parameter leaves everything alone.
            if (intent.data!!.getBooleanQueryParameter("success", false)) {
                LOAD_HOME = false
                LOAD_CONFIRM_CHANNEL = false
                LOAD_COINSHOP = false
                LOAD_ACCOUNT = false
                // Clears only the current tab's stack, using the controller that onCreate stored.
                mNavController!!.clearStack()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the coin count refreshes and a blocking
        // update dialog can appear again each time.
        getUserCoins(preferencesTools.user.token)
        checkAppUpdate()

    }

    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        if (supportActionBar != null && mNavController != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(!mNavController!!.isRootFragment)
        }

    }

    override fun popFragment() {
        mNavController!!.popFragment()
    }

    override fun pushFragment(fragment: Fragment) {
        if (mNavController != null) {
            mNavController!!.pushFragment(fragment)
        }
    }

    /**
     * Called by the controller for each index below the count given in onCreate; any other index
     * throws.
     */
    override fun getRootFragment(index: Int): Fragment {
        when (index) {
            INDEX_HOME -> return HomeFragment.newInstance(0)
            INDEX_DIAMONDSHOP -> return ProductsFragment.newInstance(0)
            INDEX_ACCOUNT -> return AccountFragment.newInstance(0)
        }
        throw IllegalStateException("Need to send an index that we know")
    }

    companion object {
        /**
         * Kept in the companion so fragments and other code can reach the navigation controller
         * and the load flags without a reference to this activity.
         */
        var mNavController: FragNavController? = null

        var LOAD_HOME = false
        var LOAD_COINSHOP = false
        var LOAD_ACCOUNT = false
        var LOAD_CONFIRM_CHANNEL = false
        var LOAD_SEEN_SELECT_POST = false
        /**
         * Last coin balance from a successful getUserCoins; starts at 0 until one arrives.
         */
        var userCoins = 0
    }
}
