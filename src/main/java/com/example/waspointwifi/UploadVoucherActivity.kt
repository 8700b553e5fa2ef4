/*
 * Lets the user pick a file and choose a username and region before uploading. onCreate registers
 * the file picker, wires the pick and upload buttons to UploadVoucherClickListener with codes 0
 * and 1, and requests get_regions, whose reply DispatchingCallback(5) handles. The picker keeps a
 * cache copy in selectedFile, which is the state the buttons' listener can reach along with the
 * spinners.
 */
package com.example.waspointwifi

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.SessionActivity
import app.callbacks.StockItemHolder
import app.callbacks.UploadVoucherClickListener
import com.google.gson.JsonObject
import java.io.File

class UploadVoucherActivity : SessionActivity() {

    @JvmField
    val apiService: Lazy<ApiService> = lazy { ApiClient.getRetrofit().create(ApiService::class.java) }
    // Diisi DispatchingCallback dengan urutan yang sama: posisi n pada keduanya sama
    @JvmField
    val stockList = ArrayList<StockItemHolder>()
    @JvmField
    val usernameList = ArrayList<String>()
    lateinit var spinnerUsername: Spinner
    lateinit var spinnerWilayah: Spinner
    @JvmField
    var selectedFile: File? = null
    /**
     * Registered in onCreate, before the activity starts, as registerForActivityResult requires.
     */
    lateinit var filePickerLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_voucher)
        findViewById<TextView>(R.id.tvTitle).text = "Upload Voucher"

        spinnerUsername = findViewById(R.id.spinnerUsername)
        spinnerWilayah = findViewById(R.id.spinnerWilayah)
        val tvFileName = findViewById<TextView>(R.id.tvFileName)

        // File pilihan disalin ke cache, karena upload butuh File, bukan Uri
        filePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                // The copy is named after the picked file, so a second pick of the same name
                // overwrites the earlier copy in the cache.
                val file = File(cacheDir, displayName(uri))
                contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                // Set only after the copy has finished, so the upload button never sees a
                // half-written file.
                selectedFile = file
                tvFileName.text = file.name
            }
        }

        findViewById<Button>(R.id.btnPilihFile).setOnClickListener(UploadVoucherClickListener(this, 0))
        findViewById<Button>(R.id.btnUpload).setOnClickListener(UploadVoucherClickListener(this, 1))

        val json = JsonObject().apply {
            addProperty("action", "get_regions")
        }
        apiService.value.getRegions(json).enqueue(DispatchingCallback(5, this))
    }

    // Nama file dari penyedia isi; tanpa penyedia dipakai bagian akhir path
    private fun displayName(uri: Uri): String {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Only the first row's first column is read; an empty cursor gives null.
            if (it.moveToFirst()) it.getString(0) else null
        }
        // With no provider name, the last path segment is used: a path /x/y/data.csv gives
        // data.csv.
        return name ?: File(uri.path.orEmpty()).name
    }
}
