package com.caltezo.memberxone

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View

import com.caltezo.memberxone.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

import java.io.StringReader
import java.util.Properties

/**
 * Starts the stand-in server on a free port with the test's data, points the app at it and signs a
 * user in. Network work runs at once on the io scheduler; results wait for the main looper to idle.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val data = Properties()
    lateinit var server: HttpServer
    lateinit var controller: ActivityController<MainActivity>
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences("memberxone", 0)

    @Before
    fun startServer() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        data.load(StringReader("app=memberxone\nseenFee=2\nmemberFee=5\nmaintenanceMessage=down\nupdateMessage=new\n" +
                "directLink=http://localhost/m.apk\nuser.tok=ali,120,false\npack.p1=100 diamonds,1 USD\npack.p2=600 diamonds,5 USD"))
        server = stub.Server.start(0, data)
        MemberXoneApplication.BASE_URL = "http://localhost:${server.address.port}"
        MainActivity.LOAD_COINSHOP = false
        prefs.edit().putString("token", "tok").putString("username", "ali").commit()
    }

    @After
    fun stopServer() {
        server.stop(0)
        RxJavaPlugins.reset()
    }

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    fun started() = shadowOf(app).nextStartedActivity?.dataString

    fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Leaves no app for any link but the store's web page, as on a phone with a browser alone.
     */
    fun browserOnly() {
        shadowOf(app).checkActivities(true)
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), info)
    }

    companion object {
        const val STORE = "market://details?id=com.caltezo.memberxone"
        const val WEB_STORE = "http://play.google.com/store/apps/details?id=com.caltezo.memberxone"
    }
}
