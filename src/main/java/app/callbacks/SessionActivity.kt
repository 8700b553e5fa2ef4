/*
 * Base activity for logged-in screens. It copies the session stored in the "app_session" shared
 * preferences into protected fields, and when a subclass calls setContentView it wires the drawer,
 * the bottom navigation, the printer status and the notification badge. Each onStart asks the
 * server whether the session is still valid, and each onResume checks the Bluetooth permission,
 * the Bluetooth adapter and GPS, showing SweetAlert dialogs for problems. setContentView(Int) must
 * run inside the subclass's onCreate, because it is where permissionLauncher is registered, and
 * onResume may launch it.
 */
package app.callbacks

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.PageInfo
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.toColorInt
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.example.waspointwifi.CheckStockActivity
import com.example.waspointwifi.EditProfileActivity
import com.example.waspointwifi.HomeActivity
import com.example.waspointwifi.LoginActivity
import com.example.waspointwifi.LoginUserListActivity
import com.example.waspointwifi.MemberActivity
import com.example.waspointwifi.NotifikasiListActivity
import com.example.waspointwifi.PrintTransaksiActivity
import com.example.waspointwifi.PrinterManager
import com.example.waspointwifi.PrinterMenuActivity
import com.example.waspointwifi.ProfileActivity
import com.example.waspointwifi.R
import com.example.waspointwifi.RegionActivity
import com.example.waspointwifi.RiwayatActivity
import com.example.waspointwifi.UploadVoucherActivity
import com.example.waspointwifi.VoucherManagerActivity
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses inherit fixed lifecycle behaviour: onStart, onResume, onDestroy and
 * setContentView(Int) are final, so per-screen logic has to run from onCreate or from the helpers
 * below.
 */
abstract class SessionActivity : AppCompatActivity() {
    /**
     * Registered in setContentView. Its result handler shows a dialog, passes the outcome to
     * permissionCallback and, when permission is granted, reconnects the saved printer.
     */
    protected lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Registered in onCreate with an empty result handler, so whatever PrinterMenuActivity or
     * PrintTransaksiActivity returns is ignored.
     */
    private lateinit var printerLauncher: ActivityResultLauncher<Intent>
    @JvmField
    protected var loadingDialog: SweetAlertDialog? = null

    /**
     * Looked up in setContentView. The badge refresh loop starts only when both this layout and
     * notifBadge exist in the layout.
     */
    private var notifLayout: View? = null
    private var notifBadge: TextView? = null

    /**
     * Filled by loadSession from the "user_id" key, or "" when the key is missing.
     */
    protected var userId: String = ""
    @JvmField
    protected var wilayah: String = ""
    /**
     * Compared case-insensitively with "admin" in setContentView to decide whether the
     * notification footer item is shown.
     */
    protected var username: String = ""
    protected var namaLengkap: String = ""
    protected var picture: String = ""

    /**
     * Bound to the main looper, so the badge runnable and the views it touches run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 40000 ms, so the badge is refreshed every 40 seconds.
     */
    private val REFRESH_DELAY_MS = 40000L
    /**
     * Replaced by each getSession call with a fresh copy of every stored preference.
     */
    protected var sessionData: Map<String, Any?> = emptyMap()
    /**
     * Set by requestBluetoothPermission and called by the permissionLauncher handler with true or
     * false. Each new request overwrites it, so only the latest caller hears the result; onResume
     * passes null, which clears it.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens here because registerForActivityResult has to be called before the
        // activity reaches STARTED.
        printerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
        }
    }
    /**
     * Assigned in setContentView. It stays null when the layout has no drawer_layout view, and the
     * menu button then does nothing.
     */
    protected var drawerLayout: DrawerLayout? = null
    @JvmField
    protected var navigationView: NavigationView? = null


    companion object {
        const val NONE = 0

        /**
         * A disabled item stays visible at half opacity but no longer takes clicks or focus. A
         * null layout is ignored.
         */
        fun setNavItemEnabled(layout: LinearLayout?, enabled: Boolean) {
            layout?.apply {
                isClickable = enabled
                isFocusable = enabled
                alpha = if (enabled) 1.0f else 0.5f
            }
        }

        /**
         * Shows a dialog with only an OK button and no action. Most calls in this class pass just
         * a message and get an error icon with the default title.
         */
        fun showMessage(
            activity: SessionActivity,
            status: Int = SweetAlertDialog.ERROR_TYPE,
            title: String = "Terjadi Kesalahan",
            message: String
        ) {
            activity.showDialog(status, title, message, null)
        }

        /**
         * The form the Java callbacks and VoucherOptionClickListener call; flags is not read.
         */
        @JvmStatic
        fun showMessage(activity: SessionActivity, status: Int, title: String, message: String, flags: Int) {
            activity.showDialog(status, title, message, null)
        }

        /**
         * Clears every key in "app_session", not only the user fields, before leaving.
         */
        protected fun redirectToLogin(activity: SessionActivity) {

            activity.getSharedPreferences("app_session", Context.MODE_PRIVATE).edit {
                clear()
            }
            val intent = Intent(activity, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK makes the login screen the only activity in the
            // task, so Back cannot return to a logged-in screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }

    final override fun onResume() {
        super.onResume()
        // The session is reloaded here because another screen may have changed it, for example a
        // new picture saved from the profile editor.
        loadSession()

        navigationView?.let { navView ->
            val headerView = navView.getHeaderView(0)
            headerView?.let {
                val imgProfile = it.findViewById<ImageView>(R.id.imgProfile)
                // Reloads the drawer header picture on each resume so a changed picture shows up
                // after returning to this screen.
                loadProfileImage(imgProfile, picture, false)
            }
        }

        // 📌 Validasi Bluetooth
        if (!hasBluetoothPermission()) {
            showDialog(
                SweetAlertDialog.WARNING_TYPE,
                "Izin Diperlukan",
                "Aplikasi membutuhkan izin Bluetooth untuk printer",
                { requestBluetoothPermission() }
            )
            return
        }

        if (hasBluetoothPermission()) {
            try {
                val bluetoothManager =
                    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter

                // A null adapter means the device has no Bluetooth. A disabled adapter gives a
                // dialog whose OK opens the Bluetooth settings. An enabled adapter shows nothing.
                when {
                    bluetoothAdapter == null -> {
                        showMessage(this, SweetAlertDialog.ERROR_TYPE, "Tidak Didukung", "Perangkat ini tidak mendukung Bluetooth")
                    }
                    !bluetoothAdapter.isEnabled -> {
                        showDialog(
                            SweetAlertDialog.WARNING_TYPE,
                            "Bluetooth Mati",
                            "Silakan aktifkan Bluetooth untuk melanjutkan",
                            { startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }
                        )
                    }
                }
            } catch (e: SecurityException) {
                // A SecurityException while reading the adapter is handled by asking for the
                // permission again.
                requestBluetoothPermission()
            } catch (e: Exception) {
                showMessage(this, SweetAlertDialog.ERROR_TYPE, "Kesalahan Sistem", "Gagal mengecek status Bluetooth")
            }
        }

        // The GPS check runs whatever the Bluetooth result was, so a Bluetooth dialog and a GPS
        // dialog can appear on top of each other.
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider counts; network-based location being on does not satisfy this
            // check.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showDialog(
                    SweetAlertDialog.WARNING_TYPE,
                    "Lokasi Mati",
                    "Aktifkan layanan lokasi (GPS) untuk melanjutkan",
                    { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                )
            }
        } catch (e: SecurityException) {
            showMessage(this, SweetAlertDialog.ERROR_TYPE, "Izin Lokasi", "Aplikasi membutuhkan izin lokasi untuk melanjutkan")
        } catch (e: Exception) {
            showMessage(this, SweetAlertDialog.ERROR_TYPE, "Kesalahan Sistem", "Gagal mengecek status lokasi")
        }

    }

    final override fun onStart() {
        super.onStart()

        // The profile editor checks its session directly from preferences: an empty or missing
        // user_id sends the user to login with a cleared task and skips the server check.
        if (this is EditProfileActivity) {
            val prefs = getSharedPreferences("app_session", MODE_PRIVATE)
            val cachedUserId = prefs.getString("user_id", "")!!

            if (cachedUserId.isEmpty()) {
                // Belum login → kembali login
                val intent = Intent(this, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
                return
            }
        }


        // Ambil user_id dari session
        val userIdLogin = getSession()["user_id"] as String? ?: return

        // MAC address
        val macAddress = this.getMacAddress()

        val json = JsonObject().apply {
            addProperty("action", "check_session_status")
            addProperty("user_id", userIdLogin)
            addProperty("mac_address", macAddress)
        }

        // The call is asynchronous, and Retrofit on Android delivers its callback on the main
        // thread. Only an explicit status of "invalid" logs the user out. A missing body (for
        // example a non-2xx response), any other status, or a network failure lets the screen
        // continue.
        ApiClient.getRetrofit().create(ApiService::class.java).checkSessionStatus(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                if (body != null && body.has("status") && body["status"].asString == "invalid") {
                    redirectToLogin(this@SessionActivity)
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Gagal cek session (errornya bisa saja karena internet) → biarkan activity tetap lanjut
            }
        })


    }

    /**
     * Each call creates a new dialog, so several can stack. On OK the action runs first and the
     * dialog is then dismissed; a null action only dismisses.
     */
    protected fun showDialog(
        status: Int,
        title: String,
        message: String,
        action: (() -> Unit)?
    ) {
        SweetAlertDialog(this, status)
            .setTitleText(title)
            .setContentText(message)
            .setConfirmText("OK")
            .setConfirmClickListener {
                action?.invoke()
                it.dismissWithAnimation()
            }
            .show()
    }

    /**
     * Only the layout-ID overload is overridden, so subclasses must use it for the session,
     * navigation, permission launcher, printer status and badge setup to happen.
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Ambil data session
        loadSession()

        // Navigasi bawah
        findViewById<ImageView?>(R.id.menuButton)?.setOnClickListener {
            drawerLayout?.openDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout?>(R.id.navHomeLayout)?.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        findViewById<LinearLayout?>(R.id.navRiwayatLayout)?.setOnClickListener {
            startActivity(Intent(this, RiwayatActivity::class.java))
        }
        findViewById<LinearLayout?>(R.id.navProfilLayout)?.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        findViewById<LinearLayout?>(R.id.navLogoutLayout)?.setOnClickListener {
            showDialog(
                SweetAlertDialog.WARNING_TYPE,
                "Logout?",
                "Anda yakin ingin logout?",
                { logout(userId) }
            )
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)

        val navView = navigationView
        val drawer = drawerLayout
        if (navView != null && drawer != null) {
            // Sembunyikan item menu berdasarkan kondisi
            val isInduk = wilayah == "INDUK"
            navView.menu.findItem(R.id.nav_upload_voucher)?.isVisible = isInduk
            navView.menu.findItem(R.id.nav_check_stock)?.isVisible = isInduk
            navView.menu.findItem(R.id.nav_list_member)?.isVisible = isInduk
            navView.menu.findItem(R.id.nav_list_wilayah)?.isVisible = isInduk
            navView.menu.findItem(R.id.nav_list_voucher)?.isVisible = isInduk
            navView.menu.findItem(R.id.nav_loginuser)?.isVisible = isInduk

            val headerView = navView.getHeaderView(0)
            if (headerView != null) {
                val imgProfile = headerView.findViewById<ImageView>(R.id.imgProfile)
                val tvGreeting = headerView.findViewById<TextView>(R.id.tvGreeting)

                val calendar = Calendar.getInstance()
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                // Uses the device's local hour. For example, 10:59 gives hour 10 and the morning
                // greeting, 11:00 the midday one, 17:59 the afternoon one, and 18:00 through 23:59
                // the evening one.
                tvGreeting.text = when (hour) {
                    in 0..10 -> "Selamat Pagi"
                    in 11..14 -> "Selamat Siang"
                    in 15..17 -> "Selamat Sore"
                    else -> "Selamat Malam"
                }

                headerView.findViewById<TextView>(R.id.tvName).text = namaLengkap
                loadProfileImage(imgProfile, picture, false)

                imgProfile.setOnClickListener {
                    startActivity(Intent(this, EditProfileActivity::class.java))
                }
            }
            // Returning true marks the item as handled and selected; any id not listed falls
            // through to false. The drawer is not closed here.
            navView.setNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId) {

                    R.id.nav_home -> {
                        startActivity(Intent(this, HomeActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_me -> {
                        startActivity(Intent(this, ProfileActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_warningmessage -> {
                        startActivity(Intent(this, NotifikasiListActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_print -> {
                        try {
                            // Jika sudah ada printer yang disimpan
                            if (PrinterManager.hasSavedPrinter(this)) {
                                printerLauncher.launch(
                                    Intent(this, PrinterMenuActivity::class.java)
                                )
                                return@setNavigationItemSelectedListener true
                            }

                            // Jika belum ada printer yang disimpan → buka halaman cetak transaksi
                            val printIntent = Intent(this, PrintTransaksiActivity::class.java)

                            // Kirim data dummy untuk tes print
                            printIntent.putExtra("id_transaksi", "TRX-" + System.currentTimeMillis())

                            printerLauncher.launch(printIntent)

                        } catch (e: Exception) {
                            showMessage(this, SweetAlertDialog.ERROR_TYPE, "Printer", "Gagal membuka Printer Menu")
                        }
                        // Returns true even when opening failed, so the item is still treated as
                        // handled.
                        return@setNavigationItemSelectedListener true
                    }


                    R.id.nav_upload_voucher -> {
                        startActivity(Intent(this, UploadVoucherActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_check_stock -> {
                        val intent = Intent(this, CheckStockActivity::class.java).apply {
                            putExtra("judul", "Stock Check")
                            // The logged-in user's id is sent under the "id_wilayah" extra.
                            putExtra("id_wilayah", userId)
                        }
                        startActivity(intent)
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_list_member -> {
                        startActivity(Intent(this, MemberActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_list_wilayah -> {
                        startActivity(Intent(this, RegionActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_list_voucher -> {
                        startActivity(Intent(this, VoucherManagerActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_loginuser -> {
                        startActivity(Intent(this, LoginUserListActivity::class.java))
                        return@setNavigationItemSelectedListener true
                    }

                    R.id.nav_logout -> {
                        showDialog(
                            SweetAlertDialog.WARNING_TYPE,
                            "Logout?",
                            "Anda yakin ingin logout?",
                            { logout(userId) }
                        )
                        return@setNavigationItemSelectedListener true
                    }
                }
                false
            }
        }

        // Registering here is why setContentView has to be called before the activity is started.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            // Granted when every requested permission is: CONNECT and SCAN, or fine location
            // below Android 12.
            if (permissions.isNotEmpty() && permissions.values.all { it }) {
                showMessage(
                    this,
                    SweetAlertDialog.SUCCESS_TYPE,
                    "Berhasil",
                    message = "Bluetooth Access Granted"
                )
                permissionCallback?.invoke(true)
                // Langsung reconnect ke printer terakhir
                PrinterManager.connectSavedPrinter(this) {
                    ok -> if (ok) PrinterManager.setStatusConnected()
                    handlePrinterState(if (ok) PrinterConnected else PrinterError("Printer tidak dapat disambungkan"), true)
                }
            } else {
                // A denial shows the default error title and reports false to the waiting
                // callback.
                showMessage(
                    this,
                    message = "Bluetooth Access Required"
                )
                permissionCallback?.invoke(false)
            }
        }

        val statusView = findViewById<TextView?>(R.id.statusPrinter)
        statusView?.let { setupPrinterStatus(it) }

        // Footer nav: sembunyikan notifikasi bagi non-admin
        findViewById<LinearLayout?>(R.id.footer)?.let { footer ->
            findViewById<LinearLayout?>(R.id.navNotifikasiLayout)?.let { navNotif ->
                if (username.equals("admin", ignoreCase = true)) {
                    navNotif.visibility = LinearLayout.VISIBLE
                    footer.weightSum = 5f
                    equalizeNavWeights()
                } else {
                    navNotif.visibility = LinearLayout.GONE
                    footer.weightSum = 4f
                    equalizeNavWeights()
                }
            }
        }
        notifLayout = findViewById(R.id.navNotifikasiLayout)
        notifBadge  = findViewById(R.id.notifBadge)

        notifLayout?.let { layout ->
            notifBadge?.let { badge ->
                // klik notif → buka list notifikasi
                layout.setOnClickListener {
                    startActivity(Intent(this, NotifikasiListActivity::class.java))
                }

                // mulai badge refresher
                handler.post(notifBadgeRunnable)
            }
        }

    }
    /**
     * Asks for the same permissions that hasBluetoothPermission checks: CONNECT and SCAN from
     * Android 12 (API 31), fine location below it.
     */
    protected fun requestBluetoothPermission(onResult: ((Boolean) -> Unit)? = null) {
        permissionCallback = onResult
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            )
        } else {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Removes the pending badge refresh so no new request is scheduled after the activity is
        // destroyed.
        handler.removeCallbacks(notifBadgeRunnable)
    }

    // ------------------ Fungsi Bantuan ------------------
    protected fun updateNavHighlight(nav: NavPage) {
        val homeLayout = findViewById<LinearLayout>(R.id.navHomeLayout)
        val riwayatLayout = findViewById<LinearLayout>(R.id.navRiwayatLayout)
        val profilLayout = findViewById<LinearLayout>(R.id.navProfilLayout)

        setNavItemEnabled(homeLayout, true)
        setNavItemEnabled(riwayatLayout, true)
        setNavItemEnabled(profilLayout, true)

        when (nav) {
            NavPage.HOME -> setNavItemEnabled(homeLayout, false)
            NavPage.RIWAYAT -> setNavItemEnabled(riwayatLayout, false)
            NavPage.PROFILE -> setNavItemEnabled(profilLayout, false)
            else -> {}
        }
    }

    /**
     * Each listed item whose view exists gets weight 1. The cast assumes the items sit in a
     * LinearLayout and throws ClassCastException otherwise. Reassigning layoutParams triggers a
     * new layout pass.
     */
    private fun equalizeNavWeights() {
        val ids = listOf(
            R.id.navHomeLayout,
            R.id.navRiwayatLayout,
            R.id.navProfilLayout,
            R.id.navNotifikasiLayout,
            R.id.navLogoutLayout
        )
        ids.forEach { id ->
            findViewById<LinearLayout?>(id)?.let { layout ->
                val params = layout.layoutParams as LinearLayout.LayoutParams
                params.weight = 1f
                layout.layoutParams = params
            }
        }
    }

    /**
     * The local session is cleared only when the server answers success true; a missing body or
     * field counts as false and shows an error, leaving the user logged in.
     */
    fun logout(userId: String) {
        val json = JsonObject().apply {
            addProperty("action", "logout")
            addProperty("user_id", userId)
        }
        Log.d("LogoutRequest", "Mengirim user_id: $userId")

        ApiClient.getRetrofit().create(ApiService::class.java).logout(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val success = response.body()?.get("success")?.asBoolean ?: false
                if (success) {
                    // Hapus session lokal sebelum redirect
                    getSharedPreferences("app_session", MODE_PRIVATE).edit {
                        clear()
                    }

                    // redirectToLogin clears the same preferences again, then starts login in a
                    // new task.
                    redirectToLogin(this@SessionActivity)
                } else {
                    showMessage(this@SessionActivity, message = "Logout dari server gagal")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                showMessage(this@SessionActivity, message = "Gagal logout: ${t.localizedMessage}")
            }


        })
    }

    /**
     * From Android 12 (API 31) both CONNECT and SCAN must be granted; below that, fine location is
     * the only check.
     */
    protected fun hasBluetoothPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Untuk Android 11 ke bawah pakai izin lokasi
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Renders every TableRow's TextViews as a grid on A4-sized pages and saves it to Downloads. An
     * empty table shows a message and creates no document.
     */
    protected fun exportTableToPdf(table: TableLayout, fileName: String) {
        if (table.childCount == 0) {
            showMessage(this, message = "Tidak ada data untuk diekspor")
            return
        }

        val pdfDocument = PdfDocument()
        // 595 x 842 is A4 in PostScript points. The 40-point margins used below come from startX
        // 20 on each side and the start and bottom limits of 40.
        val pageInfo = PageInfo.Builder(595, 842, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas

        val textPaint = Paint().apply {
            textSize = 12f
            color = Color.BLACK
        }

        val textBoldPaint = Paint().apply {
            textSize = 12f
            isFakeBoldText = true
            color = Color.BLACK
        }

        val dividerPaint = Paint().apply {
            color = Color.LTGRAY
            strokeWidth = 0.8f
        }

        val headerDividerPaint = Paint().apply {
            color = Color.DKGRAY
            strokeWidth = 1.5f
        }

        val headerBgPaint = Paint().apply {
            color = "#D0E7FF".toColorInt()
        }

        val rowBgPaint = Paint()

        var y = 40f
        val startX = 20f
        val cellPadding = 5f

        // --------------------------------------------------------------------
        // 🧠 Hitung lebar kolom otomatis agar sesuai isi tabel
        // --------------------------------------------------------------------
        val firstRow = table.getChildAt(0) as TableRow
        val colCount = firstRow.childCount
        val colWidths = FloatArray(colCount)
        val pageWidth = pageInfo.pageWidth - 40f

        for (col in 0 until colCount) {
            var maxWidth = 0f
            for (row in 0 until table.childCount) {
                val tr = table.getChildAt(row) as? TableRow ?: continue
                val cell = tr.getChildAt(col) as? TextView
                val text = cell?.text.toString()
                val textWidth = textPaint.measureText(text)
                maxWidth = max(maxWidth, textWidth)
            }
            // Each column is its widest text plus 5 points of padding on each side, capped at an
            // equal share of the 555-point usable width. Example: with 3 columns the cap is 185,
            // so a widest text of 60 gives 70 and one of 300 gives 185.
            colWidths[col] = min((maxWidth + cellPadding * 2), pageWidth / colCount)
        }

        // --------------------------------------------------------------------
        // 🧾 Gambar isi tabel PDF
        // --------------------------------------------------------------------
        for (row in 0 until table.childCount) {
            val tr = table.getChildAt(row) as? TableRow ?: continue
            var x = startX
            // Every row gets the same height whatever its text, and text is drawn on the baseline
            // y.
            val rowHeight = 25f

            // Warna latar header & baris bergantian
            if (row == 0) {
                // Header (baris pertama)
                canvas.drawRect(
                    x - 2f,
                    y - rowHeight + 10f,
                    x + colWidths.sum(),
                    y + rowHeight,
                    headerBgPaint
                )
            } else {
                // Baris biasa bergantian (warna abu muda selang-seling)
                rowBgPaint.color = if (row % 2 == 0)
                    "#F2F2F2".toColorInt()
                else Color.WHITE

                canvas.drawRect(
                    x - 2f,
                    y - rowHeight + 13f,
                    x + colWidths.sum(),
                    y + rowHeight,
                    rowBgPaint
                )
            }

            // Gambar setiap sel (TextView)
            for (col in 0 until tr.childCount) {
                val cell = tr.getChildAt(col) as? TextView
                val text = cell?.text.toString()
                // Each cell is cut to at most 50 characters before drawing.
                val safeText = text.take(50)
                val cellPaint = if (row == 0) textBoldPaint else textPaint
                canvas.drawText(safeText, x + 2f, y, cellPaint)

                // Garis vertikal antar kolom
                val lineX = x + colWidths[col]
                val lineColor = if (row == 0) headerDividerPaint else dividerPaint
                canvas.drawLine(lineX, y - rowHeight + 13f, lineX, y + rowHeight, lineColor)
                x += colWidths[col]
            }

            // Garis horizontal bawah tiap baris
            canvas.drawLine(
                startX,
                y + rowHeight,
                startX + colWidths.sum(),
                y + rowHeight,
                if (row == 0) headerDividerPaint else dividerPaint
            )

            y += rowHeight

            // Pindah halaman jika sudah penuh
            if (y + rowHeight > pageInfo.pageHeight - 40) {
                pdfDocument.finishPage(page)
                page = pdfDocument.startPage(pageInfo)
                canvas = page.canvas
                y = 40f
            }
        }

        // The last page is still open after the loop and must be finished before writeTo.
        pdfDocument.finishPage(page)

        // --------------------------------------------------------------------
        // 💾 Simpan PDF (dukung Android 10+ maupun lama)
        // --------------------------------------------------------------------
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val finalFileName = "${fileName}_$timeStamp.pdf"

        try {
            // From Android 10 (API 29) the file is added through MediaStore's Downloads
            // collection. Older versions write straight to the public Downloads directory, which
            // on those versions needs the storage write permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, finalFileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    contentValues
                ) ?: throw Exception("Gagal membuat file")
                contentResolver.openOutputStream(uri)?.use { output ->
                    pdfDocument.writeTo(output)
                }
            } else {
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    finalFileName
                )
                FileOutputStream(file).use { output ->
                    pdfDocument.writeTo(output)
                }
            }

            showMessage(this, status = SweetAlertDialog.SUCCESS_TYPE, "Sukses", "PDF berhasil disimpan di folder Download")
        } catch (e: Exception) {
            showMessage(this, message = "Gagal menyimpan PDF: ${e.message}" )
        } finally {
            // Closing in finally releases the document on success and on failure alike.
            pdfDocument.close()
        }
    }

    protected fun setupPrinterStatus(view: TextView) {
        // simpan ref global di PrinterManager
        PrinterManager.statusTextView = view

        // tap ke status → buka menu printer (pair / print uji)
        view.setOnClickListener {
            // Without a saved printer the tap opens the printer menu with "isFromSession" set;
            // with one it prints a sample.
            if (!PrinterManager.hasSavedPrinter(this)) {
                val intent = Intent(this, PrinterMenuActivity::class.java)
                intent.putExtra("isFromSession", true)
                startActivity(intent)
            } else {
                PrinterManager.printSample(this)
            }
        }

        // saat awal buka halaman → coba connect ke printer terakhir (kalau ada)
        if (hasBluetoothPermission()) {
            PrinterManager.connectSavedPrinter(this) {
                ok -> if (ok) PrinterManager.setStatusConnected()
                handlePrinterState(if (ok) PrinterConnected else PrinterError("Printer tidak dapat disambungkan"), false)
            }
        }
    }
    /**
     * An error always shows a dialog, a connection only when notifyConnected is true, and a
     * disconnection shows a warning. Any other state is ignored.
     */
    private fun handlePrinterState(state: PrinterState, notifyConnected: Boolean) {
        when (state) {
            is PrinterError -> {
                showMessage(this, SweetAlertDialog.ERROR_TYPE, "Kesalahan Printer", state.message)

            }
            PrinterConnected -> if (notifyConnected) {
                showMessage(this, SweetAlertDialog.SUCCESS_TYPE, "Printer Tersambung", "Printer berhasil tersambung")
            }
            PrinterDisconnected -> {
                showMessage(this, SweetAlertDialog.WARNING_TYPE, "Printer Terputus", "Printer telah terputus")
            }
            else -> {}
        }
    }

    protected fun getSession(): Map<String, Any?> {
        // Reads all preferences on every call, so values saved by other screens are picked up; the
        // map holds whatever types were stored.
        sessionData = getSharedPreferences("app_session", MODE_PRIVATE).all
        return sessionData
    }

    @Suppress("DEPRECATION")
    protected fun getMacAddress(): String {
        // Returns "" when the system gives no WifiManager or no connection info.
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wifi?.connectionInfo?.macAddress ?: ""
    }

    /**
     * Without a picture the header shows the placeholder. A true skipMemoryCache bypasses Glide's
     * memory cache, so a just-changed picture is loaded again.
     */
    protected fun loadProfileImage(view: ImageView, picture: String, skipMemoryCache: Boolean) {
        if (picture.isEmpty()) {
            view.setImageResource(R.drawable.ic_profile)
            return
        }
        // The placeholder also shows while Glide loads the image.
        Glide.with(this).load(picture).skipMemoryCache(skipMemoryCache).placeholder(R.drawable.ic_profile).into(view)
    }

    // Muat ulang data session ke field lokal
    protected fun loadSession() {
        val session = getSession()
        // The as String? casts turn a missing key into "", but a value stored as a different type
        // throws ClassCastException.
        userId = session["user_id"] as String? ?: ""
        wilayah = session["wilayah"] as String? ?: ""
        username = session["username"] as String? ?: ""
        namaLengkap = session["nama_lengkap"] as String? ?: ""
        picture = session["picture"] as String? ?: ""
    }


    // ====== Memuat badge notif ======
    private fun loadNotifBadge(isFlash: Boolean) {
        // With no badge view the method returns before scheduling the next run, so the refresh
        // loop stops.
        val badge = notifBadge ?: return
        // The badge refreshes itself every REFRESH_DELAY_MS until onDestroy removes the runnable.
        handler.postDelayed(notifBadgeRunnable, REFRESH_DELAY_MS)
        val json = JsonObject().apply {
            addProperty("action", "get_notif_flash")
        }

        // The request is asynchronous; updating the badge is left to NotifBadgeCallback, which
        // receives the badge view, this activity and isFlash.
        ApiClient.getRetrofit().create(ApiService::class.java).getNotifFlash(json)
            .enqueue(NotifBadgeCallback(badge, this, isFlash))
    }


    /**
     * A single stored instance is needed because handler.removeCallbacks in onDestroy matches by
     * identity; a new lambda there would remove nothing.
     */
    private val notifBadgeRunnable = Runnable { loadNotifBadge(true) }


}
