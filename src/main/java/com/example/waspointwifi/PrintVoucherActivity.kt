/*
 * Shows the session's vouchers in a grid, lets the user filter them by duration or search them by
 * code, and sends a print request for a tapped voucher. Each network call is a JSON body sent
 * through one Retrofit ApiService, and its reply goes to ResponseCallback or
 * PrintResponseCallback, which are handed this activity. The companion helpers act on the
 * activity's public fields, such as the vouchers list, durationSpinner and progressDialog.
 * onCreate builds the grid and spinners, then either loads regions, for an admin whose wilayah
 * contains INDUK, or loads vouchers. Tapping a voucher checks Bluetooth permission, then printer
 * readiness, before printing.
 */
package com.example.waspointwifi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import app.callbacks.ApiService
import core.DurationSelectListener
import core.ResponseCallback
import core.RetrofitClient
import app.callbacks.SessionActivity
import app.callbacks.Voucher
import app.callbacks.VoucherAdapter
import printing.PrintResponseCallback
import ui.SearchTextWatcher
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class PrintVoucherActivity : SessionActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: VoucherAdapter
    lateinit var durationSpinner: Spinner
    var isAdminInduk: Boolean = false
    lateinit var regionSpinner: Spinner

    var progressDialog: SweetAlertDialog? = null
    /**
     * The adapter is built with this same list instance, so the grid shows whatever is put into
     * it.
     */
    val vouchers = ArrayList<Voucher>()
    /**
     * Matches the label that populateDurationSpinner always puts at index 0 of the spinner.
     */
    var selectedDuration: String = "Semua Durasi"

    val api: ApiService = RetrofitClient.getInstance().create(ApiService::class.java)
    var searchText: String = ""

    /**
     * Only sends the request; the reply is handled by ResponseCallback, so vouchers is not changed
     * here. A null searchValue leaves kode_voucher out of the body, and any action other than
     * search_vouchers goes to getVouchers.
     */
    fun fetchVouchers(action: String, searchValue: String?) {
        val json = JsonObject().apply {
            addProperty("action", action)
            addProperty("wilayah", wilayah)
            addProperty("username", username)
            if (searchValue != null) addProperty("kode_voucher", searchValue)
        }

        val call = if (action == "search_vouchers")
            api.searchVouchers(json)
        else
            api.getVouchers(json)

        call.enqueue(ResponseCallback(this, 0))
    }

    /**
     * Decodes and re-encodes the logo on each call, so every printed voucher pays this cost. The
     * quality value 100 has no effect because PNG is lossless.
     */
    fun encodeLogoBase64(): String {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.logo)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    /**
     * The parameter shadows the session's wilayah, so the admin can load any chosen region, and no
     * username is sent. A progress dialog is shown first and stays open until something dismisses
     * it.
     */
    fun fetchVouchersForAdmin(wilayah: String) {
        showProgress("Mengambil data voucher…")

        val json = JsonObject().apply {
            addProperty("action", "get_vouchers_for_admin")
            addProperty("wilayah", wilayah)
        }

        api.getVouchers(json)
            .enqueue(ResponseCallback(this, 1))
    }

    /**
     * Builds a single receipt sized to a 58mm body width, with the logo embedded inline so the
     * HTML needs no outside files. The timestamp is taken when the HTML is built, in the device
     * locale.
     */
    fun buildPrintHtml(v: Voucher): String {
        val printedAt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())

        // Logo disisipkan sebagai data: URI
        val logoDataUri = encodeLogoBase64()          // sudah NO_WRAP, satu baris

        val html = """
<html>
<head>
<style>
    body {
        width: 58mm;
        margin: 0;
        padding: 0;
        font-family: monospace;
        font-size: 10pt;
        line-height: 1.2;
    }

    .card {
        border: 1px solid #000;
        border-radius: 5px;
        padding: 3px;
        box-sizing: border-box;
    }

    table {
        width: 100%;
        border-collapse: collapse;
    }

    .logo {
        width: 18mm;
        text-align: center;
        vertical-align: middle;
    }

    .logo img {
        width: 18mm;
    }

    .detail {
        padding-left: 3px;
        vertical-align: top;
    }

    .title {
        font-weight: bold;
        font-size: 11.5pt;
        text-align: center;
        margin-bottom: 1px;
    }

    .code {
        border: 1px dashed #000;
        border-radius: 3px;
        padding: 4px 2px;
        font-size: 19pt;
        font-weight: bold;
        text-align: center;
        margin-bottom: 2px;
        letter-spacing: 1.5pt;
        line-height: 1.1;
    }

    .price {
        font-size: 11pt;
        text-align: center;
    }

    .divider {
        border-top: 1px dashed #000;
        margin: 3px 0;
    }

    .footer {
        font-size: 10pt;
        text-align: center;
    }
</style>
</head>

<body>
<div class="card">

    <table>
        <tr>
            <td class="logo">
                <img src="data:image/png;base64,$logoDataUri"/>
            </td>
            <td class="detail">
                <div class="title">KODE VOUCHER</div>
                <div class="code">${v.code}</div>
                <div class="price">
                    <b>${formatRupiah(v.price)}</b> – ${v.duration}
                </div>
            </td>
        </tr>
    </table>

    <div class="divider"></div>

    <div class="footer">Print: $printedAt</div>

</div>
</body>
</html>
""".trimIndent()

        return html
    }

    /**
     * Sends the print request with the session's user, region and voucher id.
     * PrintResponseCallback receives onPrinter, the voucher and the design number so it can act
     * once the server replies.
     */
    fun printVoucher(v: Voucher, onPrinter: Boolean, design: Int) {
        val body = JsonObject().apply {
            addProperty("action", "print_voucher")
            addProperty("user_id", userId)
            addProperty("wilayah", wilayah)
            addProperty("username", username)
            addProperty("voucher_id", v.id)
        }

        api.printVoucher(body)
            .enqueue(PrintResponseCallback(this, onPrinter, v, design))
    }

    /**
     * A new dialog is created only when none is showing. A second call while one is open keeps the
     * first title, for example "Memuat voucher…" stays even if "Mengambil data voucher…" is
     * requested.
     */
    fun showProgress(msg: String) {
        if (progressDialog == null || !progressDialog!!.isShowing) {
            progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .apply {
                    setTitleText(msg)
                    setCancelable(false)
                    progressHelper.barColor = resources.getColor(R.color.colorPrimary, null)
                    show()
                }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Keeps only the digits, then groups them in Indonesian style, so "15000" becomes
         * "Rp.15.000". Null or empty input returns "Rp 0". Input with no digits, such as "abc", or
         * a number too long for a Long, falls back to 0 and gives "Rp.0".
         */
        fun formatRupiah(rawPrice: String?): String {
            if (rawPrice.isNullOrEmpty()) return "Rp 0"
            val digits = Pattern.compile("[^0-9]")
                .matcher(rawPrice)
                .replaceAll("")
            val price = digits.toLongOrNull() ?: DEFAULT_VALUE.toLong()
            val formatted = NumberFormat
                .getInstance(Locale.forLanguageTag("id-ID"))
                .format(price)
            return "Rp.$formatted"
        }

        /**
         * Normalises a label by lowercasing it and removing spaces, so "2 jam" and "2Jam" both
         * become "2 Jam". "jam" is checked before "hari". Anything else, such as "30 menit", is
         * returned unchanged.
         */
        fun formatDuration(raw: String): String {
            val cleaned = raw.lowercase().replace(" ", "")
            return when {
                cleaned.contains("jam") -> cleaned.substringBefore("jam") + " Jam"
                cleaned.contains("hari") -> cleaned.substringBefore("hari") + " Hari"
                else -> raw
            }
        }

        /**
         * Converts a label to hours for sorting, so "3 Hari" gives 72 and "1.5 jam" gives 1.5. A
         * comma decimal such as "1,5 jam", or an unknown unit, gives 0, which sorts first.
         */
        fun parseDurationHours(dur: String): Float {
            val cleaned = Pattern.compile("\\s").matcher(dur).replaceAll("")
                .lowercase()
            return when {
                cleaned.contains("jam") -> {
                    val numStr = cleaned.substringBefore("jam")
                    numStr.toFloatOrNull() ?: 0f
                }

                cleaned.contains("hari") -> {
                    val numStr = cleaned.substringBefore("hari")
                    (numStr.toFloatOrNull() ?: 0f) * 24f
                }

                else -> 0f
            }
        }

        /**
         * Labels are normalised, blanks dropped and duplicates removed before sorting by hours.
         * For example, "1 Hari", "2 jam" and "2 Jam" give the entries Semua Durasi, 2 Jam and 1
         * Hari.
         */
        fun populateDurationSpinner(activity: PrintVoucherActivity) {
            val durations = activity.vouchers.map { formatDuration(it.duration) }
                .filter { it.isNotBlank() }
                .distinct()
                .sortedBy { parseDurationHours(it) }
                .toMutableList()
            durations.add(0, "Semua Durasi")
            activity.durationSpinner.adapter = ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_dropdown_item,
                durations
            )
            activity.durationSpinner.setSelection(0)
            activity.durationSpinner.onItemSelectedListener =
                DurationSelectListener(activity, durations, 0)
        }

        fun dismissDialog(activity: PrintVoucherActivity) {
            activity.progressDialog?.dismissWithAnimation()
            // Clearing the field lets the next showProgress call build a new dialog instead of
            // seeing a stale one.
            activity.progressDialog = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_voucher)

        recyclerView = findViewById(R.id.recyclerView)
        // Satu kolom per kira-kira 180dp lebar layar, minimal satu
        val metrics = resources.displayMetrics
        // Converts the width to dp and rounds to the nearest whole number of 180dp columns. A
        // 411dp screen gives 2.28 + 0.5, which is truncated to 2. A screen under 90dp would give 0
        // without the lower bound.
        val columns = (metrics.widthPixels / metrics.density / 180f + 0.5).toInt().coerceAtLeast(1)
        recyclerView.layoutManager = GridLayoutManager(this, columns)
        adapter = VoucherAdapter(vouchers) { voucher ->
            fun printAndBack() {
                dismissDialog(this@PrintVoucherActivity)
                printVoucher(voucher, true, 0)
            }

            when {
                // If permission is refused, the tap does nothing further.
                !hasBluetoothPermission() -> requestBluetoothPermission { ok ->
                    if (ok) printAndBack()
                }

                !PrinterManager.isReady() -> {
                    showProgress("Mencari printer…")
                    // The callback runs after the connection attempt and checks readiness again,
                    // because the attempt may not find a printer.
                    PrinterManager.autoConnect(this@PrintVoucherActivity) {
                        dismissDialog(this@PrintVoucherActivity)
                        if (PrinterManager.isReady()) printAndBack()
                        else Toast.makeText(
                            this@PrintVoucherActivity,
                            "Printer tidak ditemukan",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                else -> printAndBack()
            }
        }
        recyclerView.adapter = adapter

        // The comparisons are case-sensitive, so a user named "Admin", or a wilayah containing
        // "induk", is not treated this way.
        isAdminInduk = username.equals("admin") && wilayah.contains("INDUK")
        regionSpinner = findViewById(R.id.spinnerWilayah)
        durationSpinner = findViewById(R.id.spinnerDurasi)

        if (isAdminInduk) {
            regionSpinner.visibility = View.VISIBLE
            durationSpinner.visibility = View.GONE
            // The duration spinner stays hidden on this path, and no vouchers are loaded until a
            // region is chosen.
            api.getWilayah(JsonObject().apply { addProperty("action", "get_wilayah") })
                .enqueue(ResponseCallback(this, 3))
        } else {
            regionSpinner.visibility = View.GONE
            durationSpinner.visibility = View.VISIBLE
            durationSpinner = findViewById(R.id.spinnerDurasi)
            // Shows a placeholder until populateDurationSpinner replaces this adapter with the
            // real durations.
            durationSpinner.adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                listOf("Memuat durasi…")
            )
            showProgress("Memuat voucher…")
            fetchVouchers("get_vouchers", null)
        }

        findViewById<EditText>(R.id.searchBar)?.addTextChangedListener(
            SearchTextWatcher { query ->
                searchText = query
                // A blank query reloads the full list; any other text is sent as a voucher code
                // search on every change the watcher reports.
                if (searchText.isBlank()) fetchVouchers("get_vouchers", null)
                else fetchVouchers("search_vouchers", searchText)
            }
        )

        setupPrinterStatus(findViewById<TextView>(R.id.statusPrinter))
        // Starts connecting to a printer as soon as the screen opens, so a later tap can often
        // print without waiting.
        PrinterManager.autoConnect(this)
    }
}
