package printing

import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.webkit.WebView
import android.webkit.WebViewClient
import app.callbacks.SessionActivity.Companion.showMessage
import app.callbacks.Voucher
import app.callbacks.VoucherRefreshTask
import com.example.waspointwifi.PrintVoucherActivity
import com.example.waspointwifi.PrinterManager
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream

/**
 * Reply of print_voucher. Once the server has marked the voucher printed, onPrinter true prints it
 * on the Bluetooth printer, false writes the voucher card of buildPrintHtml as a PDF. design is
 * the chosen PDF design (0 = Desain A); every design gets that same card.
 */
class PrintResponseCallback(
    private val activity: PrintVoucherActivity,
    private val onPrinter: Boolean,
    private val voucher: Voucher,
    private val design: Int,
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        PrintVoucherActivity.dismissDialog(activity)
        val body = response.body()
        if (body == null || body.get("status")?.asBoolean != true) {
            showMessage(activity, 1, "Gagal", body?.get("message")?.asString ?: "Voucher gagal dicetak", 8)
            return
        }
        if (onPrinter) printOnPrinter() else writePdf()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        PrintVoucherActivity.dismissDialog(activity)
        showMessage(activity, 1, "Koneksi Bermasalah", t.message ?: "Voucher gagal dicetak", 8)
    }

    private fun printOnPrinter() {
        // The Bluetooth write runs off the UI thread; the result is reported back on it.
        Thread {
            try {
                PrinterManager.sendText(
                    "KODE VOUCHER\n${voucher.code}\n" +
                        "${PrintVoucherActivity.formatRupiah(voucher.price)} - ${voucher.duration}\n\n\n"
                )
                activity.runOnUiThread(VoucherRefreshTask(activity, 0))
            } catch (e: Exception) {
                activity.runOnUiThread {
                    showMessage(activity, 1, "Gagal Mencetak", e.message ?: "Printer bermasalah", 8)
                }
            }
        }.start()
    }

    private fun writePdf() {
        // The card of buildPrintHtml, laid out off screen on a page of 219 x 151 points times the
        // screen density (77 x 53 mm at density 1), drawn on one PDF page once the page has loaded.
        val density = activity.resources.displayMetrics.density
        val width = (219 * density).toInt()
        val height = (151 * density).toInt()
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                savePdf(view, width, height)
            }
        }
        webView.layout(0, 0, width, height)
        webView.loadDataWithBaseURL(null, activity.buildPrintHtml(voucher), "text/html", "UTF-8", null)
    }

    private fun savePdf(view: WebView, width: Int, height: Int) {
        val pdf = PdfDocument()
        val page = pdf.startPage(PdfDocument.PageInfo.Builder(width, height, 1).create())
        view.draw(page.canvas)
        pdf.finishPage(page)

        try {
            val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Voucher_${voucher.code}.pdf")
            FileOutputStream(file).use { pdf.writeTo(it) }
            VoucherRefreshTask(activity, 1).run()
        } catch (e: Exception) {
            showMessage(activity, 1, "Gagal", "Gagal menyimpan PDF: ${e.message}", 8)
        } finally {
            pdf.close()
        }
    }
}
