/*
 * Lists regions in a table and adds or edits them through a dialog. loadRegions posts get_regions
 * and DispatchingCallback(3) fills the table. showRegionDialog pre-fills from a region, and its
 * Simpan button calls saveRegion, which shows a progress dialog and sends tambah_wilayah or
 * update_wilayah. RegionResponseCallback receives that progress dialog together with a type code.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.RegionResponseCallback
import app.callbacks.SessionActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject

class RegionActivity : SessionActivity() {

    @JvmField
    val apiService: Lazy<ApiService> = lazy { ApiClient.getRetrofit().create(ApiService::class.java) }

    // The regions of the last get_regions reply, as shown in the table.
    @JvmField
    val regionList = ArrayList<JsonObject>()

    // Row 0 is the header row of the layout; DispatchingCallback(3) adds the region rows below it.
    lateinit var table: TableLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)
        findViewById<TextView>(R.id.tvTitle).text = "Daftar Wilayah"
        table = findViewById(R.id.tableRegions)
        // A null region makes the dialog add a new one.
        findViewById<Button>(R.id.btnAddRegion).setOnClickListener { showRegionDialog(null) }
        loadRegions()
    }

    // The same table cell as the member screen's.
    fun createCell(text: String): TextView = MemberActivity.createCell(this, text)

    fun loadRegions() {
        val json = JsonObject().apply {
            addProperty("action", "get_regions")
        }
        // Asynchronous like the member list; the rows appear only once the reply arrives.
        apiService.value.getRegions(json).enqueue(DispatchingCallback(3, this))
    }

    /**
     * A null region opens an empty dialog that adds a region; otherwise the dialog holds the
     * region's values and saving updates it.
     */
    fun showRegionDialog(region: JsonObject?) {
        val view = layoutInflater.inflate(R.layout.dialog_region, null)
        val edtName = view.findViewById<EditText>(R.id.edtRegionName)
        val edtDescription = view.findViewById<EditText>(R.id.edtRegionDescription)
        if (region != null) {
            // takeUnless skips JSON null, so a null name or description leaves the field empty
            // rather than throwing on asString.
            edtName.setText(region.get("nama_wilayah")?.takeUnless { it.isJsonNull }?.asString)
            edtDescription.setText(region.get("deskripsi")?.takeUnless { it.isJsonNull }?.asString)
        }

        // Both values are trimmed when Simpan is pressed, so "  Jakarta " is sent as "Jakarta".
        AlertDialog.Builder(this)
            .setTitle(if (region == null) "Tambah Wilayah" else "Edit Wilayah")
            .setView(view)
            .setPositiveButton("Simpan") { _, _ ->
                saveRegion(region, edtName.text.toString().trim(), edtDescription.text.toString().trim())
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    private fun saveRegion(region: JsonObject?, name: String, description: String) {
        val dialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        dialog.setTitleText("Menyimpan wilayah...")
        // Not cancelable, so the progress dialog cannot be dismissed by the user while the request
        // runs.
        dialog.setCancelable(false)
        dialog.show()
        val json = JsonObject().apply {
            // The action and the id follow the same null test as the call chosen below, so an add
            // never carries an id.
            addProperty("action", if (region == null) "tambah_wilayah" else "update_wilayah")
            if (region != null) addProperty("id", region.get("id")?.asString)
            addProperty("nama_wilayah", name)
            addProperty("deskripsi", description)
        }
        // Type 0 reports an add, 2 an update.
        if (region == null) {
            apiService.value.addRegion(json).enqueue(RegionResponseCallback(dialog, this, 0))
        } else {
            apiService.value.updateRegion(json).enqueue(RegionResponseCallback(dialog, this, 2))
        }
    }
}
