/*
 * Lists members in a table and opens the add/edit member dialog. onCreate wires the add and export
 * buttons and calls loadMembers, whose get_members reply DispatchingCallback(2) turns into rows.
 * showMemberDialog builds its region spinner from regionList, so the regions must be loaded before
 * it opens, and it hands the dialog's widgets to MemberSaveListener. The companion's createCell is
 * also used by the region and voucher screens.
 */
package com.example.waspointwifi

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.MemberClickListener
import app.callbacks.MemberSaveListener
import app.callbacks.SessionActivity
import com.google.gson.JsonObject

class MemberActivity : SessionActivity() {

    /**
     * Built on first use of value, so each activity creates the service at most once.
     */
    @JvmField
    val apiService: Lazy<ApiService> = lazy { ApiClient.getRetrofit().create(ApiService::class.java) }

    // Filled by MemberRegionsCallback before the member dialog opens.
    @JvmField
    val regionList = ArrayList<JsonObject>()

    // Row 0 is the header row of the layout; DispatchingCallback(2) adds the member rows below it.
    lateinit var table: TableLayout

    companion object {
        @JvmStatic
        fun createCell(activity: Context, text: String): TextView {
            return TextView(activity).apply {
                this.text = text
                textSize = 12f
                setPadding(8, 8, 8, 8)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        findViewById<TextView>(R.id.tvTitle).text = "Daftar Member"
        table = findViewById(R.id.tableMembers)
        findViewById<Button>(R.id.btnAddMember).setOnClickListener(MemberClickListener(this, 0))
        findViewById<Button>(R.id.btnExportMember).setOnClickListener(MemberClickListener(this, 1))
        loadMembers()
    }

    fun loadMembers() {
        val json = JsonObject().apply {
            addProperty("action", "get_members")
        }
        // Returns at once; the rows appear only when the reply reaches DispatchingCallback.
        apiService.value.getMembers(json).enqueue(DispatchingCallback(2, this))
    }

    /**
     * A null member opens an empty dialog for adding; otherwise the fields hold the member's values
     * and the password stays empty, which keeps the current one.
     */
    fun showMemberDialog(member: JsonObject?) {
        val view = layoutInflater.inflate(R.layout.dialog_member, null)
        val edtUsername = view.findViewById<EditText>(R.id.edtUsername)
        val edtFullName = view.findViewById<EditText>(R.id.edtFullName)
        val edtPassword = view.findViewById<EditText>(R.id.edtPassword)
        val spinnerRole = view.findViewById<Spinner>(R.id.spinnerRole)
        val switchConfirmed = view.findViewById<Switch>(R.id.switchConfirmed)
        val spinnerRegion = view.findViewById<Spinner>(R.id.spinnerRegion)

        val roles = listOf("admin", "user")
        spinnerRole.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, roles)
        // A missing or JSON-null name shows as "-", so the spinner has one entry per regionList
        // item and its positions match regionList indexes.
        val regionNames = regionList.map { it.get("nama_wilayah")?.takeUnless { it.isJsonNull }?.asString ?: "-" }
        spinnerRegion.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, regionNames)

        if (member != null) {
            edtUsername.setText(member.get("username")?.asString)
            edtFullName.setText(member.get("nama_lengkap")?.asString)
            // indexOf gives -1 for an unknown or missing role, and coerceAtLeast(0) turns that
            // into "admin": "user" selects 1, "owner" selects 0.
            spinnerRole.setSelection(roles.indexOf(member.get("role")?.asString).coerceAtLeast(0))
            // Only the string "1" turns the switch on.
            switchConfirmed.isChecked = member.get("admin_is_confirmed")?.asString == "1"
            val regionId = member.get("region_id")?.asString
            // Ids compare as strings, so a JSON number 3 matches "3"; with no match the spinner
            // keeps its first region.
            val regionIndex = regionList.indexOfFirst { it.get("id")?.asString == regionId }
            if (regionIndex >= 0) spinnerRegion.setSelection(regionIndex)
        }

        // MemberSaveListener gets the widgets, not their values, so it reads whatever they hold
        // when Simpan is pressed; Batal with a null listener only dismisses.
        AlertDialog.Builder(this)
            .setTitle(if (member == null) "Tambah Member" else "Edit Member")
            .setView(view)
            .setPositiveButton(
                "Simpan",
                MemberSaveListener(edtUsername, edtFullName, edtPassword, spinnerRole, switchConfirmed, spinnerRegion, this, member != null, member)
            )
            .setNegativeButton("Batal", null)
            .show()
    }
}
