package core

import android.widget.ArrayAdapter
import app.callbacks.SessionActivity.Companion.showMessage
import app.callbacks.Voucher
import com.example.waspointwifi.PrintVoucherActivity
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Replies of the voucher screen. Code 0 is get_vouchers / search_vouchers, 1 is
 * get_vouchers_for_admin, 3 is get_wilayah (the admin's region spinner).
 */
class ResponseCallback(
    private val activity: PrintVoucherActivity,
    private val code: Int,
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        val body = response.body()
        // Without a body or with a false "status" the server's message is shown.
        if (body == null || body.get("status")?.asBoolean != true) {
            fail(body?.get("message")?.asString ?: "Gagal memuat data")
            return
        }

        if (code == 3) {
            val names = body.getAsJsonArray("regions").map { it.asJsonObject.get("nama_wilayah").asString }
            activity.regionSpinner.adapter =
                ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, names)
            activity.regionSpinner.onItemSelectedListener = DurationSelectListener(activity, names, 1)
            return
        }

        activity.vouchers.clear()
        body.getAsJsonArray("vouchers").forEach {
            val v = it.asJsonObject
            activity.vouchers.add(
                Voucher(v.get("id").asString, v.get("kode_voucher").asString, v.get("harga").asString, v.get("periode").asString)
            )
        }
        activity.adapter.apply { items = activity.vouchers; notifyDataSetChanged() }
        // The admin's list hides the duration spinner, so only code 0 rebuilds it.
        if (code == 0) PrintVoucherActivity.populateDurationSpinner(activity)
        PrintVoucherActivity.dismissDialog(activity)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        fail(t.message ?: "Koneksi bermasalah")
    }

    private fun fail(message: String) {
        PrintVoucherActivity.dismissDialog(activity)
        showMessage(activity, 1, "Gagal", message, 8)
    }
}
