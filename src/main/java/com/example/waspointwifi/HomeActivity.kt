/*
 * Home screen: it sets the title, disables the HOME footer item through updateNavHighlight and
 * greets the user by the session's namaLengkap.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.TextView
import app.callbacks.NavPage
import app.callbacks.SessionActivity

class HomeActivity : SessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<TextView>(R.id.tvTitle).text = "Beranda"
        updateNavHighlight(NavPage.HOME)

        findViewById<TextView>(R.id.tvWelcome).text = "Selamat datang, $namaLengkap"
    }
}
