package com.caltezo.memberxone

import android.app.Application

class MemberXoneApplication : Application() {

    companion object {
        /**
         * The server's address, without a trailing slash: callers append "/api/v1/...".
         */
        var BASE_URL = "http://localhost:8080"

        /**
         * This app's id, sent with the coin-shop request.
         */
        var app = "memberxone"
    }
}
