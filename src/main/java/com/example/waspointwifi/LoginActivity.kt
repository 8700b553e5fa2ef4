/*
 * Runs the login screen. onCreate starts a background thread that fills LocationUtil's address
 * parts and then runs LoginActionLambda action 2, and wires the button to login(). login() checks
 * both fields, shows a progress dialog the user cannot cancel, disables the button and posts the
 * credentials with the device's MAC address. A true status stores the user fields in the
 * "app_session" preferences and then runs action 1. Any other reply, or a network failure, shows
 * an error and runs action 0.
 */
package com.example.waspointwifi

import android.os.Bundle
import androidx.core.content.edit
import app.callbacks.ApiClient
import app.callbacks.ApiService
import app.callbacks.LocationUtil
import app.callbacks.LoginActionLambda
import app.callbacks.LoginBinding
import app.callbacks.SessionActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : SessionActivity() {
    lateinit var binding: LoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        binding = LoginBinding(findViewById(R.id.loginRoot))

        // The button stays disabled until the location step ran (LoginActionLambda action 2).
        Thread {
            LocationUtil.lookup(this)
            LoginActionLambda(this, 2).invoke()
        }.start()

        binding.btnLogin.setOnClickListener { login() }
    }

    fun setLoginEnabled(enabled: Boolean) {
        binding.btnLogin.isEnabled = enabled
    }

    private fun login() {
        // Only the username is trimmed; the password is sent exactly as typed, spaces included.
        val user = binding.username.text.toString().trim()
        val password = binding.password.text.toString()
        if (user.isEmpty() || password.isEmpty()) {
            showMessage(this, SweetAlertDialog.ERROR_TYPE, "Field Kosong", "Username dan password wajib diisi")
            return
        }

        // The dialog is kept in loadingDialog so the success path can dismiss it.
        // setCancelable(false) stops the user from closing it while the call is pending.
        loadingDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Memproses...")
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        // Disabling the button before enqueueing keeps a second login request from starting while
        // this one runs.
        setLoginEnabled(false)

        val json = JsonObject().apply {
            addProperty("action", "login")
            addProperty("username", user)
            addProperty("password", password)
            addProperty("mac_address", getMacAddress())
        }

        ApiClient.getRetrofit().create(ApiService::class.java).login(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                // A missing body, a missing status or a false status all take the failure branch.
                // For example, a 401 reply that Retrofit does not parse gives a null body.
                if (body != null && body["status"]?.asBoolean == true) {
                    getSharedPreferences("app_session", MODE_PRIVATE).edit {
                        for (key in listOf("user_id", "wilayah", "username", "nama_lengkap", "picture")) {
                            // A missing or null field is stored as an empty string.
                            putString(key, body[key]?.takeUnless { it.isJsonNull }?.asString ?: "")
                        }
                    }
                    // Dismissed here, since action 1 finishes the screen without touching it.
                    loadingDialog?.dismiss()
                    LoginActionLambda(this@LoginActivity, 1).invoke()
                } else {
                    // The HTTP code is shown only when the server sent no message. For example, a
                    // 500 reply with no JSON body shows "Login gagal (HTTP 500)", and a 200 reply
                    // without a message shows "Login gagal (HTTP 200)".
                    val message = body?.get("message")?.asString ?: "Login gagal (HTTP ${response.code()})"
                    showMessage(this@LoginActivity, SweetAlertDialog.ERROR_TYPE, "Login Gagal", message)
                    LoginActionLambda(this@LoginActivity, 0).invoke()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                showMessage(this@LoginActivity, SweetAlertDialog.ERROR_TYPE, "Koneksi Bermasalah", t.message ?: "Tidak dapat terhubung ke server")
                LoginActionLambda(this@LoginActivity, 0).invoke()
            }
        })
    }
}
