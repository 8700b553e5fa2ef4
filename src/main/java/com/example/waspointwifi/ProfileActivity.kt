/*
 * Shows the logged-in user's name, username, region and picture from SessionActivity's session
 * values and highlights the profile tab. Nothing is listed or reloaded here; each view is filled
 * once in onCreate.
 */
package com.example.waspointwifi

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.NavPage
import app.callbacks.SessionActivity

class ProfileActivity : SessionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<TextView>(R.id.tvTitle).text = "Profil"
        updateNavHighlight(NavPage.PROFILE)

        // Data profil diambil dari session
        findViewById<TextView>(R.id.tvProfileNama).text = namaLengkap
        findViewById<TextView>(R.id.tvProfileUsername).text = username
        findViewById<TextView>(R.id.tvProfileWilayah).text = wilayah
        loadProfileImage(findViewById<ImageView>(R.id.imgProfilePicture), picture, false)
    }
}
