/*
 * Tests the coin shop tab against the local test server: its loading, content and error states,
 * retry, the pay-method sheet's links, the support link and rating. Each test may change the
 * server data from ServerTest before it opens the shop by tapping its tab. The server offers two
 * packs, p1 and p2, so a loaded shop holds two rows.
 */
package com.caltezo.memberxone.ui.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltezo.memberxone.MemberXoneApplication
import com.caltezo.memberxone.R
import com.caltezo.memberxone.ServerTest
import com.caltezo.memberxone.ui.main.MainActivity
import com.kennyc.view.MultiStateView

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.Assert.assertEquals
import org.junit.Test

class ProductsFragmentTest : ServerTest() {

    private fun openShop(): MainActivity {
        val activity = launch()
        activity.click(R.id.tab_diamondshop)
        return activity
    }

    private fun MainActivity.shopState() = findViewById<MultiStateView>(R.id.msvCoinShop).viewState

    private fun MainActivity.packs() = findViewById<RecyclerView>(R.id.rvProducts)

    @Test
    fun shopListsTheServersPacks() {
        val activity = launch()
        // A TestScheduler set after launch holds the shop request until triggerActions, so the
        // loading state stays visible.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        activity.click(R.id.tab_diamondshop)
        assertEquals(MultiStateView.VIEW_STATE_LOADING, activity.shopState())
        // Leaving the shop and coming back before the answer arrives must still end in content
        // with both packs.
        activity.click(R.id.tab_home)
        activity.click(R.id.tab_diamondshop)
        io.triggerActions()
        idle()
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, activity.shopState())
        assertEquals(2, activity.packs().adapter!!.itemCount)
    }

    @Test
    fun refusalAndNetworkErrorShowTheErrorStateAndRetryLoadsAgain() {
        // An app id other than the one the client sends makes the server refuse; the toast then
        // shows the server's message.
        data.setProperty("app", "other")
        val activity = openShop()
        assertEquals(MultiStateView.VIEW_STATE_ERROR, activity.shopState())
        assertEquals("Unknown app", toast())

        data.setProperty("app", MemberXoneApplication.app)
        activity.click(R.id.btn_retry)
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, activity.shopState())
        assertEquals(2, activity.packs().adapter!!.itemCount)

        // With the server stopped the call fails outright, which shows the error state and a fixed
        // toast text instead of a server message.
        server.stop(0)
        activity.click(R.id.btn_retry)
        assertEquals(MultiStateView.VIEW_STATE_ERROR, activity.shopState())
        assertEquals("خطایی رخ داد", toast())
    }

    @Test
    fun payMethodsOpenTheirPaymentPageWithTokenSkuAndUsername() {
        val activity = openShop()
        for ((index, method) in listOf("webmoney", "perfectmoney").withIndex()) {
            // Position 1 is pack p2, so the expected link carries product=p2 with the saved token
            // "tok" and username "ali".
            activity.packs().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            idle()
            val sheet = activity.supportFragmentManager.findFragmentByTag("PaymentWayBottomSheet")!!
            (sheet.view as ViewGroup).getChildAt(index).performClick()
            idle()
            assertEquals("${MemberXoneApplication.BASE_URL}/api/v1/pay/$method?user_token=tok&product=p2&username=ali", started())
        }
    }

    @Test
    fun supportButtonOpensTelegram() {
        openShop().click(R.id.btnCallSupportCoinShop)
        assertEquals("tg://resolve?domain=ExampleHelpdesk", started())
    }

    @Test
    fun ratingIsRecordedOnceThenTheButtonHides() {
        // With ratingOffered set, the rating check answers true, so the button shows.
        data.setProperty("ratingOffered", "true")
        val activity = openShop()
        val button = activity.findViewById<View>(R.id.btnAppRating)
        assertEquals(View.VISIBLE, button.visibility)

        // The server's count changes before the tap, so the toolbar shows 130 only if rating
        // refreshes the coins.
        data.setProperty("user.tok", "ali,130,false")
        activity.click(R.id.btnAppRating)
        assertEquals(STORE, started())
        // The server records the rating by setting the user's third field to true.
        assertEquals("ali,130,true", data.getProperty("user.tok"))
        assertEquals(View.GONE, button.visibility)
        assertEquals("130", activity.findViewById<TextView>(R.id.tvToolbarCoins).text.toString())

        // A second rating is refused; the toast shows the server's message after the prefix "
        // error : ".
        activity.click(R.id.btnAppRating)
        assertEquals(" error : Already rated", toast())
    }

    @Test
    fun ratingButtonStaysHiddenWhenRatingIsNotOffered() {
        // Without ratingOffered the rating check answers false and the button stays hidden.
        assertEquals(View.GONE, openShop().findViewById<View>(R.id.btnAppRating).visibility)
    }
}
