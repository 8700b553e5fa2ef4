/*
 * Shows the stock screen. It takes the title from the "judul" extra, falling back to "Cek Stok",
 * sets up a vertical RecyclerView and sends get_stock once from onCreate. recyclerView is assigned
 * before the request is enqueued, so it is set by the time DispatchingCallback mode 0 handles the
 * reply.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.SessionActivity
import com.google.gson.JsonObject

class CheckStockActivity : SessionActivity() {

    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_stock)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("judul") ?: "Cek Stok"

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Stok voucher yang belum dicetak per wilayah; DispatchingCallback(0) mengisi daftarnya
        val json = JsonObject().apply {
            addProperty("action", "get_stock")
        }
        ApiClient.getRetrofit().create(ApiService::class.java).getStock(json)
            .enqueue(DispatchingCallback(0, this))
    }
}
