/*
 * Lists the vouchers of the session's region in a table, each row ending in a delete button.
 * loadVouchers posts get_voucher_manager, and showVouchers rebuilds the rows from the reply. A
 * delete asks for confirmation and then hands the voucher id to DeleteConfirmListener. Because
 * showVouchers clears the old rows first, calling loadVouchers again refreshes the table.
 */
package com.example.waspointwifi

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DeleteConfirmListener
import app.callbacks.SessionActivity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoucherManagerActivity : SessionActivity() {

    @JvmField
    val apiService: Lazy<ApiService> = lazy { ApiClient.getRetrofit().create(ApiService::class.java) }

    // Row 0 is the header row of the layout.
    private lateinit var table: TableLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_manager)
        findViewById<TextView>(R.id.tvTitle).text = "Kelola Voucher"
        table = findViewById(R.id.tableVouchers)
        loadVouchers()
    }

    /** Lists every voucher of the session's region. */
    fun loadVouchers() {
        val json = JsonObject().apply {
            addProperty("action", "get_voucher_manager")
            addProperty("wilayah", wilayah)
        }
        apiService.value.getVoucherManager(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A null body is passed on as well; showVouchers treats it like a false status.
                showVouchers(response.body())
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Only a connection failure lands here; the old rows stay because showVouchers is
                // not called.
                showMessage(this@VoucherManagerActivity, message = t.message ?: "Gagal memuat data voucher")
            }
        })
    }

    private fun showVouchers(body: JsonObject?) {
        // Keeps header row 0 and removes the rest: with 5 children, removeViews(1, 4) leaves only
        // the header. This runs before the status check, so a failed reload also empties the
        // table.
        if (table.childCount > 1) table.removeViews(1, table.childCount - 1)
        if (body?.get("status")?.asBoolean != true) {
            showMessage(this, message = body?.get("message")?.asString ?: "Gagal memuat data voucher")
            return
        }
        // A true status without a vouchers array leaves only the header.
        val vouchers = body.getAsJsonArray("vouchers") ?: return
        for (element in vouchers) {
            val voucher = element.asJsonObject
            val code = voucher.get("kode_voucher")?.asString ?: "-"
            val row = TableRow(this)
            row.setPadding(0, 8, 0, 8)
            // Four text cells in this order, followed by the delete button as the fifth column.
            for (key in listOf("kode_voucher", "harga", "periode", "status")) {
                row.addView(MemberActivity.createCell(this, voucher.get(key)?.asString ?: "-"))
            }
            val deleteButton = Button(this)
            deleteButton.text = "Hapus"
            deleteButton.textSize = 10f
            deleteButton.setBackgroundColor(Color.parseColor("#F44336"))
            deleteButton.setTextColor(Color.WHITE)
            // Each lambda captures its own voucher and code, so the dialog confirms the row whose
            // button was tapped.
            deleteButton.setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle("Hapus Voucher")
                    .setMessage("Yakin ingin menghapus voucher $code?")
                    .setPositiveButton("Hapus", DeleteConfirmListener(this, voucher.get("id")?.asString ?: "", 2))
                    .setNegativeButton("Batal", null)
                    .show()
            }
            row.addView(deleteButton)
            table.addView(row)
        }
    }
}
