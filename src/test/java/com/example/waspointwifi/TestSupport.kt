package com.example.waspointwifi

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.graphics.pdf.PdfDocument
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A fake of the app's server for tests: answers each JSON request by its "action" (and the upload
 * by "upload") with the reply set in [replies], "{}" when none; actions in [failing] drop the
 * connection so the app's onFailure runs. Starting it points the app's Retrofit at it.
 */
class FakeServer {
    val replies = ConcurrentHashMap<String, String>()
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val requests = CopyOnWriteArrayList<JsonObject>()
    val uploads = CopyOnWriteArrayList<String>()
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                val action = if (request.path!!.endsWith("upload")) {
                    uploads.add(body)
                    "upload"
                } else {
                    val json = JsonParser.parseString(body).asJsonObject
                    requests.add(json)
                    json["action"].asString
                }
                if (action in failing) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                return MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(replies[action] ?: "{}")
            }
        }
        server.start()
        System.setProperty("waspoint.api.url", server.url("/").toString())
    }

    /** The newest request of that action, or null. */
    fun last(action: String): JsonObject? = requests.lastOrNull { it["action"].asString == action }

    fun shutdown() = server.shutdown()
}

/** Runs the main looper until cond holds: Retrofit hands its replies to it from OkHttp's threads. */
fun awaitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "not reached in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun app(): Application = RuntimeEnvironment.getApplication()

fun storeSession(userId: String = "1", wilayah: String = "INDUK", username: String = "admin", nama: String = "Administrator") {
    app().getSharedPreferences("app_session", 0).edit().putString("user_id", userId).putString("wilayah", wilayah)
        .putString("username", username).putString("nama_lengkap", nama).putString("picture", "").commit()
}

/** Grants the app's permissions and turns Bluetooth and GPS on, so onResume asks nothing. */
fun prepareDevice() {
    shadowOf(app()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION
    )
    shadowOf(app().getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    shadowOf(app().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
}

/** Pairs one Bluetooth device of the printer (imaging) class, the only bonded device. */
fun pairPrinter(): BluetoothDevice {
    val printer = ShadowBluetoothDevice.newInstance("22:22:22:22:22:22")
    shadowOf(printer).setName("RPP02")
    shadowOf(printer).setBluetoothClass(
        ReflectionHelpers.callConstructor(BluetoothClass::class.java, ClassParameter.from(Int::class.javaPrimitiveType, 0x0680))
    )
    shadowOf(app().getSystemService(BluetoothManager::class.java).adapter).setBondedDevices(setOf(printer))
    return printer
}

/** What reached the device's RFCOMM socket (the shadow gives every device the same socket). */
fun printedOn(device: BluetoothDevice): String {
    val sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
    return String(ByteArray(sink.available()).also { sink.read(it) })
}

/** "title: content" of the newest SweetAlert dialog, or "" when none was shown. */
fun latestDialogText(): String {
    val dialog = ShadowDialog.getLatestDialog() as? SweetAlertDialog ?: return ""
    return "${dialog.titleText}: ${dialog.contentText}"
}

/** Robolectric has no PdfDocument natives: this one takes pages and writes a PDF header. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @Implementation fun nativeCreateDocument() = 1L
    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF".toByteArray())
    companion object {
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int) = 1L
    }
}

/** Robolectric's WebView loads nothing: this one keeps the HTML it is given and reports it loaded. */
@Implements(WebView::class)
class ShadowLoadedWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        lastHtml = data
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    companion object {
        var lastHtml: String? = null
    }
}
