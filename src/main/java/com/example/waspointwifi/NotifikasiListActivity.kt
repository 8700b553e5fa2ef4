/*
 * Fetches the flash notifications with one get_notif_flash request from onCreate and appends one
 * text block per notification to listNotifikasi. The anonymous callback either shows an info
 * warning or adds the views, and a connection failure shows the error text instead.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.SessionActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotifikasiListActivity : SessionActivity() {

    private lateinit var listNotifikasi: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifikasi)
        findViewById<TextView>(R.id.tvTitle).text = "Notifikasi"
        listNotifikasi = findViewById(R.id.listNotifikasi)

        val json = JsonObject().apply {
            addProperty("action", "get_notif_flash")
        }
        // The service is created inline for this single call rather than held in a field.
        ApiClient.getRetrofit().create(ApiService::class.java).getNotifFlash(json)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    val body = response.body()
                    val notifications = body?.getAsJsonArray("notifications")
                    // A missing body, a status other than true, a missing array and an empty array
                    // all lead to the same "Tidak ada notifikasi" warning, and nothing is added to
                    // the list.
                    if (body?.get("status")?.asBoolean != true || notifications == null || notifications.size() == 0) {
                        showMessage(this@NotifikasiListActivity, SweetAlertDialog.WARNING_TYPE, "Info", "Tidak ada notifikasi")
                        return
                    }
                    // Satu TextView per notifikasi: judul, pesan, waktu
                    notifications.forEach {
                        val notif = it.asJsonObject
                        listNotifikasi.addView(TextView(this@NotifikasiListActivity).apply {
                            // A missing field becomes an empty line rather than the text "null",
                            // so every block keeps three lines.
                            text = "${notif.get("judul")?.asString ?: ""}\n${notif.get("pesan")?.asString ?: ""}\n${notif.get("waktu")?.asString ?: ""}"
                            setPadding(16, 12, 16, 12)
                        })
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showMessage(this@NotifikasiListActivity, SweetAlertDialog.ERROR_TYPE, "Koneksi Bermasalah", t.message ?: "Gagal terhubung ke server")
                }
            })
    }
}
