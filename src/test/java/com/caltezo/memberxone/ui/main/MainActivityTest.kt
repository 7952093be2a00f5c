/*
 * Tests MainActivity against the local test server. Covered here are the toolbar and three tabs,
 * stacks kept per tab with back handling, and the coin count read on each resume. So are the saved
 * fees, the maintenance and update dialogs, store and Telegram links with their fallbacks, and the
 * payment return link. Some tests launch more than once and read only the newest dialog each time.
 */
package com.caltezo.memberxone.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog

import com.caltezo.memberxone.R
import com.caltezo.memberxone.ServerTest
import com.caltezo.memberxone.ui.base.BaseFragment
import com.caltezo.memberxone.ui.fragments.AccountFragment
import com.caltezo.memberxone.ui.fragments.ProductsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : ServerTest() {

    /**
     * True when the toolbar shows the up arrow, that is, when DISPLAY_HOME_AS_UP is among the
     * display options.
     */
    private fun MainActivity.upShown() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Taps one of the dialog's own buttons, then lets the main looper run whatever the tap posted.
     */
    private fun AlertDialog.tap(button: Int) {
        getButton(button).performClick()
        idle()
    }

    @Test
    fun startShowsToolbarTabsAndHomeRoot() {
        val activity = launch()
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById(R.id.ivAppInformation))
        // The bottom bar's child views are its tabs, so there are three tabs.
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.bottomBar).childCount)
        assertTrue(activity.shown() is HomeFragment)
    }

    @Test
    fun homeAndAccountTabsOpenTheirRoots() {
        val activity = launch()
        activity.click(R.id.tab_account)
        assertTrue(activity.shown() is AccountFragment)
        activity.click(R.id.tab_home)
        assertTrue(activity.shown() is HomeFragment)
    }

    @Test
    fun tabsKeepTheirStacksAndBackPopsToTheRoot() {
        val activity = launch()
        // Pushes go through the activity as FragmentNavigation, the way fragments reach it.
        val navigation: BaseFragment.FragmentNavigation = activity
        activity.click(R.id.tab_diamondshop)
        val shop = activity.shown()
        assertTrue(shop is ProductsFragment)
        val pushed = AccountFragment.newInstance(1)
        navigation.pushFragment(pushed)
        // A fragment above a tab's root shows the up arrow; switching to a tab at its root hides
        // it.
        assertTrue(activity.upShown())

        activity.click(R.id.tab_home)
        assertFalse(activity.upShown())
        activity.click(R.id.tab_diamondshop)
        // Coming back to the tab shows the top of its kept stack; tapping the already selected tab
        // then returns to the root.
        assertSame(pushed, activity.shown())
        activity.click(R.id.tab_diamondshop)
        assertSame(shop, activity.shown())
        assertFalse(activity.upShown())

        // Two pushes and one pop leave one fragment above the root. One back press returns to the
        // root, and a back press at the root finishes the activity.
        navigation.pushFragment(AccountFragment.newInstance(2))
        navigation.pushFragment(AccountFragment.newInstance(3))
        navigation.popFragment()
        activity.onBackPressed()
        assertSame(shop, activity.shown())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun everyResumeShowsTheCoinsAndARefusalKeepsThem() {
        val coins = launch().findViewById<TextView>(R.id.tvToolbarCoins)
        assertEquals("120", coins.text.toString())
        // The server's count changes between resumes, so 150 proves the second resume read it
        // again.
        data.setProperty("user.tok", "ali,150,false")
        controller.pause().resume()
        idle()
        assertEquals("150", coins.text.toString())

        // An unknown token makes the server refuse; the toast shows its message and the count from
        // before stays.
        prefs.edit().putString("token", "nobody").commit()
        controller.pause().resume()
        idle()
        assertEquals("Unknown user", toast())
        assertEquals("150", coins.text.toString())
    }

    @Test
    fun createSavesTheFees() {
        launch()
        // The settings answer seenFee 2 and memberFee 5, and create stores them under seen_fee and
        // member_fee.
        assertEquals(2, prefs.getInt("seen_fee", 0))
        assertEquals(5, prefs.getInt("member_fee", 0))
    }

    @Test
    fun updateDialogsFollowTheirPrecedence() {
        // All three flags start true. Maintenance wins and shows its message. With maintenance
        // off, the forced update shows with an empty neutral button. With force off too, the
        // optional update offers "Nope".
        data.setProperty("optionalUpdate", "true")
        data.setProperty("forceUpdate", "true")
        data.setProperty("maintenanceMode", "true")
        launch()
        assertEquals("down", dialog().message())

        data.setProperty("maintenanceMode", "false")
        launch()
        assertEquals("new", dialog().message())
        assertTrue(dialog().getButton(DialogInterface.BUTTON_NEUTRAL).text.isEmpty())
        // In the forced dialog the positive button opens the store; in the optional one the
        // negative button opens the direct link.
        dialog().tap(DialogInterface.BUTTON_POSITIVE)
        assertEquals(STORE, started())

        data.setProperty("forceUpdate", "false")
        launch()
        assertEquals("Nope", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        dialog().tap(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("http://localhost/m.apk", started())

        data.setProperty("optionalUpdate", "false")
        // With every flag false, a launch adds no dialog.
        val shown = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun storeLinksFallBackToTheWebPage() {
        // Only the web store page resolves, so the market link falls back to it, from both the
        // update dialog and the shop's rating button.
        browserOnly()
        data.setProperty("optionalUpdate", "true")
        data.setProperty("ratingOffered", "true")
        val activity = launch()
        dialog().tap(DialogInterface.BUTTON_POSITIVE)
        assertEquals(WEB_STORE, started())

        activity.click(R.id.tab_diamondshop)
        activity.click(R.id.btnAppRating)
        assertEquals(WEB_STORE, started())
    }

    @Test
    fun supportDialogOpensTelegram() {
        launch().click(R.id.ivAppInformation)
        dialog().findViewById<TextView>(R.id.btnCallSupport)!!.performClick()
        assertEquals("tg://resolve?domain=HelpDeskExample", started())
    }

    @Test
    fun missingTelegramGivesAToast() {
        // With a browser alone no Telegram link opens, and each support button shows its own toast
        // instead.
        browserOnly()
        val activity = launch()
        activity.click(R.id.ivAppInformation)
        dialog().findViewById<TextView>(R.id.btnCallSupport)!!.performClick()
        assertEquals("Telegram is not installed on your phone.", toast())

        activity.click(R.id.tab_diamondshop)
        activity.click(R.id.btnCallSupportCoinShop)
        assertEquals("تلگرام بر روی دستگاه شما نصب نیست", toast())
    }

    @Test
    fun paymentReturnLinkClearsTheStackAndResetsTheLoadFlags() {
        val link = Uri.parse("memberxone://payment?success=true")
        // The manifest must route the payment link to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, link), 0)!!.activityInfo.name)
        val activity = launch()
        activity.pushFragment(AccountFragment.newInstance(1))
        MainActivity.LOAD_HOME = true
        // A SEND action, success=false and a missing success parameter are each ignored: the
        // pushed fragment and LOAD_HOME stay.
        for (ignored in listOf(Intent(Intent.ACTION_SEND, link), Intent(Intent.ACTION_VIEW, Uri.parse("memberxone://payment?success=false")),
                Intent(Intent.ACTION_VIEW, Uri.parse("memberxone://payment")))) {
            controller.newIntent(ignored)
            assertFalse(MainActivity.mNavController!!.isRootFragment)
            assertTrue(MainActivity.LOAD_HOME)
        }
        // Only a VIEW with success=true clears the stack to the home root and resets LOAD_HOME.
        controller.newIntent(Intent(Intent.ACTION_VIEW, link))
        assertTrue(activity.shown() is HomeFragment)
        assertFalse(MainActivity.LOAD_HOME)
    }
}
