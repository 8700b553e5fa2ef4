/*
 * Shows the voucher history. onCreate posts a get_history request with the session's user id,
 * username and region, and DispatchingCallback(4) handles the reply. The companion's createCell
 * builds cells for tableHistory.
 */
package com.example.waspointwifi

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.NavPage
import app.callbacks.SessionActivity
import com.google.gson.JsonObject

class RiwayatActivity : SessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat)
        findViewById<TextView>(R.id.tvTitle).text = "Riwayat Voucher"
        updateNavHighlight(NavPage.RIWAYAT)

        // Voucher yang sudah dicetak oleh pengguna ini; DispatchingCallback(4) mengisi tabelnya
        val json = JsonObject().apply {
            addProperty("action", "get_history")
            addProperty("user_id", userId)
            addProperty("username", username)
            addProperty("wilayah", wilayah)
        }
        ApiClient.getRetrofit().create(ApiService::class.java).getHistory(json)
            .enqueue(DispatchingCallback(4, this))
    }

    companion object {
        /**
         * One cell of tableHistory.
         */
        @JvmStatic
        fun createCell(activity: Context, text: String): TextView {
            // Uses larger padding (16 by 12 px) than the member table's cells and keeps the
            // default text size.
            return TextView(activity).apply {
                this.text = text
                setPadding(16, 12, 16, 12)
            }
        }
    }
}
