/*
 * Checks small helpers by what they return or leave behind: a byte reader over an input stream, a
 * logger for profile-install results, a copier from a stream into a file, and two sequences over a
 * view tree. DispatchingCallback is built with a leading 0 and a different second argument in each
 * role: an input stream, a ProfileInstallReceiver or an LruArrayPool. Each test therefore
 * exercises a separate behaviour of it. Robolectric supplies the Android views, the captured logs
 * and the app cache directory.
 */
package app.callbacks

import android.content.BroadcastReceiver
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.profileinstaller.ProfileInstallReceiver
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.example.waspointwifi.app
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import viewtree.ChildViewSequence
import viewtree.ViewTreeSequence
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    /**
     * Turns the Int arguments into bytes, so a value such as 0xFF is stored as the byte -1 and
     * must come back unsigned from the reader.
     */
    private fun reader(vararg bytes: Int) = DispatchingCallback(0, ByteArrayInputStream(ByteArray(bytes.size) { bytes[it].toByte() }))

    @Test
    fun byteReaderReadsBigEndianAndStopsAtTheEnd() {
        val r = reader(0x12, 0x34, 0xFF)
        // The first two bytes combine big-endian: 0x12 shifted up eight bits plus 0x34 gives
        // 0x1234.
        assertEquals(0x1234, r.readUnsignedShort())
        assertEquals(255.toShort(), r.readUnsignedByte())
        // Once every byte has been used, a further read must fail with EOFException rather than
        // return a value.
        assertTrue(runCatching { r.readUnsignedByte() }.exceptionOrNull() is EOFException)

        val buffer = ByteArray(8)
        // A short stream gives back only what it had, here 3 of the 8 bytes asked for. On an empty
        // stream, a zero-length request returns 0 while a request for 8 throws, as the next two
        // lines check.
        assertEquals(3, reader(1, 2, 3).read(buffer, 8))
        assertEquals(0, reader().read(buffer, 0))
        assertTrue(runCatching { reader().read(buffer, 8) }.exceptionOrNull() is EOFException)
    }

    @Test
    fun skipCountsOnlyWhatWasThere() {
        // skip returns the count actually passed over: 4 of the 10 asked for, and 0 for a negative
        // count.
        assertEquals(4L, reader(1, 2, 3, 4).skip(10))
        assertEquals(0L, reader(1).skip(-1))
        val r = reader(1, 2, 3)
        assertEquals(2L, r.skip(2))
        // After skipping two bytes the reader stands on the third one, whose value is 3.
        assertEquals(3.toShort(), r.readUnsignedByte())
    }

    @Test
    fun profileInstallResultsAreLoggedAndSetOnTheReceiver() {
        val receiver = ProfileInstallReceiver()
        // Gives the receiver a pending result, because setting a BroadcastReceiver's result code
        // writes into that pending result.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 2, true, false, null, 0, 0))
        val log = DispatchingCallback(0, receiver)
        log.onResultReceived(1, null)
        assertEquals(1, receiver.resultCode)
        log.onResultReceived(7, RuntimeException("io"))
        assertEquals(7, receiver.resultCode)
        log.onResultReceived(9, null)
        log.logCompressedProfile()
        // Collecting each log as a pair of level and message checks order, severity and text
        // together. Code 9 is expected to log an empty message at debug level.
        val logs = ShadowLog.getLogsForTag("ProfileInstaller").map { it.type to it.msg }
        assertEquals(
            listOf(Log.DEBUG to "RESULT_INSTALL_SUCCESS", Log.ERROR to "RESULT_IO_EXCEPTION", Log.DEBUG to "", Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED"),
            logs
        )
    }

    @Test
    fun streamIsCopiedIntoTheFile() {
        val copy = DispatchingCallback(0, LruArrayPool())
        // 70000 bytes cycling through 0..250 make a shifted, repeated or lost block show up in the
        // byte-for-byte comparison.
        val data = ByteArray(70000) { (it % 251).toByte() }
        val file = File(app().cacheDir, "copy.bin")
        assertTrue(copy.encode(ByteArrayInputStream(data), file, Options()))
        assertArrayEquals(data, file.readBytes())
        // The cache directory itself can't be opened as a file for writing, so encode must report
        // false.
        assertFalse(copy.encode(ByteArrayInputStream(data), app().cacheDir, Options()))
    }

    @Test
    fun viewTreeIsWalkedInPreOrder() {
        val root = LinearLayout(app()).apply { tag = "root" }
        val inner = LinearLayout(app()).apply { tag = "inner" }
        inner.addView(TextView(app()).apply { tag = "c" })
        root.addView(TextView(app()).apply { tag = "a" })
        root.addView(inner)
        root.addView(TextView(app()).apply { tag = "d" })
        // Pre-order means a parent comes before its children, so inner's child c comes before the
        // later sibling d. ChildViewSequence yields the same walk without the root.
        assertEquals(listOf("root", "a", "inner", "c", "d"), ViewTreeSequence(root).map { it.tag }.toList())
        assertEquals(listOf("a", "inner", "c", "d"), ChildViewSequence(root).map { it.tag }.toList())
    }
}
