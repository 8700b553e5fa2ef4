/*
 * Lists the logged-in users as rows of tableLoginUsers, with username, wilayah and mac_address
 * cells built by RiwayatActivity.createCell. The get_login_users request is sent once from
 * onCreate, and each user in the reply is appended as one row. If the status is not true or the
 * users array is missing or empty, a warning is shown instead of rows. A network failure shows an
 * error alert.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.SessionActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginUserListActivity : SessionActivity() {

    private lateinit var table: TableLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_users)
        findViewById<TextView>(R.id.tvTitle).text = "User Login"
        table = findViewById(R.id.tableLoginUsers)

        val json = JsonObject().apply {
            addProperty("action", "get_login_users")
        }
        ApiClient.getRetrofit().create(ApiService::class.java).getLoginUsers(json)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    val body = response.body()
                    val users = body?.getAsJsonArray("users")
                    // Status false, tanpa "users" atau daftar kosong → pesan tidak ada data
                    if (body?.get("status")?.asBoolean != true || users == null || users.size() == 0) {
                        showMessage(this@LoginUserListActivity, SweetAlertDialog.WARNING_TYPE, "Info", "Tidak ada data user login")
                        return
                    }
                    // Each element is read as a JSON object. A missing field becomes an empty
                    // cell, so every row keeps three cells and the columns stay aligned.
                    users.forEach {
                        val user = it.asJsonObject
                        val row = TableRow(this@LoginUserListActivity)
                        row.addView(RiwayatActivity.createCell(this@LoginUserListActivity, user.get("username")?.asString ?: ""))
                        row.addView(RiwayatActivity.createCell(this@LoginUserListActivity, user.get("wilayah")?.asString ?: ""))
                        row.addView(RiwayatActivity.createCell(this@LoginUserListActivity, user.get("mac_address")?.asString ?: ""))
                        table.addView(row)
                    }
                }

                // Only a failed connection lands here. HTTP error replies reach onResponse with a
                // null body and end in the no-data warning above.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showMessage(this@LoginUserListActivity, SweetAlertDialog.ERROR_TYPE, "Koneksi Bermasalah", t.message ?: "Gagal terhubung ke server")
                }
            })
    }
}
