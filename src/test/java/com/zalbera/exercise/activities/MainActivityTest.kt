/*
 * Robolectric tests that drive MainActivity from outside: each test grants or withholds the
 * storage-write permission, builds the activity through its lifecycle, and inspects views and the
 * latest dialog. Settings and header changes are checked by starting a fresh MainActivity, so they
 * test saved state rather than state in memory. The helpers share no state, but dialog() reads
 * whichever dialog was shown last, so the order of calls matters.
 */
package com.zalbera.exercise.activities

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.graphics.*
import android.os.Environment.*
import android.text.Spanned
import android.view.View
import android.widget.*
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.zalbera.exercise.R
import com.zalbera.exercise.activities.settings.SettingsActivity
import org.beahugs.imagepicker.utils.ImageSelectorActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Grants through the application shadow, so activities built afterwards see the permission;
     * without it the first start shows the permission dialog.
     */
    private fun grant() = shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
    /**
     * setup() runs create, start, post-create, resume and visible, so the layout exists before any
     * assertion.
     */
    private fun start() = buildActivity(MainActivity::class.java).setup().get()
    /**
     * Throws when no dialog has been shown yet or the latest one is of another type.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun fab(activity: MainActivity) = activity.findViewById<View>(R.id.floatingActionButton).visibility
    private fun header(activity: MainActivity) = activity.findViewById<ImageView>(R.id.app_head).drawable

    /** The README's start command: also saves the screen to target/screen.png. */
    @Test
    fun startShowsThreeTabs() {
        grant()
        val screen = start().window.decorView
        val tabs = screen.findViewById<SlidingTabLayout>(R.id.TabLayout)
        assertEquals(listOf("刷题", "模拟", "错题"), (0..2).map { tabs.getTitleView(it).text })
        // The bitmap takes the decor view's laid-out size, which depends on the layout pass from
        // setup().
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The target folder must already exist under the working directory, because outputStream
        // does not create parent folders.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun settingsSwitchSetsProfessorModeForNextStart() {
        grant()
        val activity = start()
        activity.findViewById<View>(R.id.setting).performClick()
        // Robolectric does not launch started activities, so the intent that MainActivity started
        // is fed into a separately built SettingsActivity.
        val settings = buildActivity(SettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("设置", settings.findViewById<TextView>(R.id.title).text)
        val professor = settings.findViewById<View>(R.id.professor_mode)
        // Each click flips the switch, whose listener writes PROFESSOR_MODE at once; a fresh
        // MainActivity then shows the floating button when the flag is on and hides it when it is
        // off.
        professor.performClick()
        assertEquals(View.VISIBLE, fab(start()))
        professor.performClick()
        assertEquals(View.GONE, fab(start()))
    }

    @Test
    fun permissionIsAskedForUntilGranted() {
        val activity = start()
        // Nothing is granted in this test, so the first start shows a dialog that cannot be
        // cancelled.
        assertFalse(dialog().cancelable)
        val message = dialog().findViewById<TextView>(R.id.md_text_message).text as Spanned
        // Expects three spans in the message, ending at offsets 9, 19 and 29; 99 is only an upper
        // bound past the end of the text.
        assertEquals(listOf(9, 19, 29), message.getSpans(0, 99, Any::class.java).map { message.getSpanEnd(it) })
        dialog().findViewById<View>(R.id.md_button_positive).performClick()
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.single())
        // -1 is PERMISSION_DENIED, and the denial must lead to a dialog offering to ask again.
        activity.onRequestPermissionsResult(1, asked, intArrayOf(-1))
        assertNotNull(dialog().findViewById(R.id.permission_request_again))
        grant()
        // 0 is PERMISSION_GRANTED; after it, the later start shows no dialog, so only the first
        // request and the ask-again dialog are counted.
        activity.onRequestPermissionsResult(1, asked, intArrayOf(0))
        start()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun pickedHeaderIsShownAndReloadedWhileCancelChangesNothing() {
        grant()
        // Puts one 400x300 PNG in the public Pictures folder, which the picker lists.
        File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES).apply { mkdirs() }, "a.png").outputStream()
            .use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = start()
        activity.findViewById<View>(R.id.app_head).performLongClick()
        (dialog().getListAdapter() as PlainListDialogAdapter).itemClicked(0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Result code 0 is RESULT_CANCELED with no data, so the header must stay empty.
        shadowOf(activity).receiveResult(pick.intent, 0, null)
        assertNull(header(activity))
        val picker = buildActivity(ImageSelectorActivity::class.java, pick.intent).setup().get()
        shadowOf(picker.listView).performItemClick(0)
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val shown = header(activity)
        // The crop ratio is 540 over the screen width. With widthPixels 320 that ratio is 1.6875,
        // the 400x300 image is cropped to 177 wide by 298 high, and 298/177 ≈ 1.684 falls within
        // the 0.02 tolerance.
        assertEquals(540f / activity.resources.displayMetrics.widthPixels, shown.intrinsicHeight / shown.intrinsicWidth.toFloat(), 0.02f)
        // A fresh start loads the header with the same width, which proves the picked image was
        // saved.
        assertEquals(shown.intrinsicWidth, header(start()).intrinsicWidth)
    }
}
