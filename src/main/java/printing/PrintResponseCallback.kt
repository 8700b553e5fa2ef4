package printing

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.os.Environment
import app.callbacks.SessionActivity.Companion.showMessage
import app.callbacks.Voucher
import app.callbacks.VoucherRefreshTask
import com.example.waspointwifi.PrintVoucherActivity
import com.example.waspointwifi.PrinterManager
import com.example.waspointwifi.R
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
                val printer = PrinterManager.requireReadyOrThrow()
                val text = "KODE VOUCHER\n${voucher.code}\n" +
                    "${PrintVoucherActivity.formatRupiah(voucher.price)} - ${voucher.duration}\n\n\n"
                // ESC @ resets the printer before the text.
                printer.write(byteArrayOf(0x1B, 0x40) + text.toByteArray())
                printer.send()
                activity.runOnUiThread(VoucherRefreshTask(activity, 0))
            } catch (e: Exception) {
                activity.runOnUiThread {
                    showMessage(activity, 1, "Gagal Mencetak", e.message ?: "Printer bermasalah", 8)
                }
            }
        }.start()
    }

    private fun writePdf() {
        // One 58 mm wide page (164 x 92 points) with the card's logo, code, price and duration.
        val pdf = PdfDocument()
        val page = pdf.startPage(PdfDocument.PageInfo.Builder(164, 92, 1).create())
        val canvas = page.canvas
        val paint = Paint().apply { color = Color.BLACK; textSize = 8f }
        val bold = Paint(paint).apply { isFakeBoldText = true }
        val border = Paint(paint).apply { style = Paint.Style.STROKE }
        val printedAt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())

        canvas.drawRect(2f, 2f, 162f, 90f, border)
        canvas.drawBitmap(BitmapFactory.decodeResource(activity.resources, R.drawable.logo), null, RectF(6f, 12f, 52f, 58f), null)
        canvas.drawText("KODE VOUCHER", 58f, 18f, bold)
        canvas.drawText(voucher.code, 58f, 38f, Paint(bold).apply { textSize = 14f })
        canvas.drawText("${PrintVoucherActivity.formatRupiah(voucher.price)} – ${voucher.duration}", 58f, 54f, paint)
        canvas.drawLine(6f, 66f, 158f, 66f, paint)
        canvas.drawText("Print: $printedAt", 40f, 80f, paint)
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
