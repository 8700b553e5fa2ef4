/*
 * Lets the user edit their full name and username. Both fields are prefilled from the session's
 * namaLengkap and username. Simpan posts update_profile with userId and the fields' current text,
 * and DispatchingCallback mode 1 handles the reply. fullName starts as the session name, so it
 * holds a value before any save.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.DispatchingCallback
import app.callbacks.SessionActivity
import com.google.gson.JsonObject

class EditProfileActivity : SessionActivity() {

    lateinit var edtNama: EditText
    lateinit var edtUsername: EditText

    // Nama yang terakhir disimpan; DispatchingCallback(1) mengisinya
    @JvmField
    var fullName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        findViewById<TextView>(R.id.tvTitle).text = "Edit Profil"

        fullName = namaLengkap
        edtNama = findViewById(R.id.edtNama)
        edtUsername = findViewById(R.id.edtUsername)
        edtNama.setText(namaLengkap)
        edtUsername.setText(username)

        // The body is built when the button is tapped, so it carries whatever the fields hold at
        // that moment rather than the prefilled values.
        findViewById<Button>(R.id.btnSimpan).setOnClickListener {
            val json = JsonObject().apply {
                addProperty("action", "update_profile")
                addProperty("user_id", userId)
                addProperty("nama_lengkap", edtNama.text.toString())
                addProperty("username", edtUsername.text.toString())
            }
            ApiClient.getRetrofit().create(ApiService::class.java).saveProfile(json)
                .enqueue(DispatchingCallback(1, this))
        }
    }
}
