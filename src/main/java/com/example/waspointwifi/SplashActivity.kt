package com.example.waspointwifi

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.callbacks.DispatchingCallback
import app.callbacks.SplashFadeListener
import app.callbacks.SplashSessionCoroutine
import kotlinx.coroutines.launch

/**
 * The launcher screen: fades the logo in and out while SplashSessionCoroutine waits, then opens
 * voucher printing for a stored session or the login screen.
 */
class SplashActivity : AppCompatActivity() {
    lateinit var binding: DispatchingCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_splash, null) as RelativeLayout
        binding = DispatchingCallback(root, root.findViewById<ImageView>(R.id.logo))
        setContentView(root)

        // Both fades fit inside the splash wait; the listener starts the fade-out when the fade-in ends.
        val fadeIn = AlphaAnimation(0f, 1f).apply { duration = 700 }
        val fadeOut = AlphaAnimation(1f, 0f).apply {
            duration = 700
            fillAfter = true
        }
        fadeIn.setAnimationListener(SplashFadeListener(this, fadeOut))
        (binding.target as ImageView).startAnimation(fadeIn)

        lifecycleScope.launch(block = SplashSessionCoroutine(this))
    }
}
