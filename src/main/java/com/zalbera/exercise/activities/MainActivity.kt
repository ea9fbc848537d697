/*
 * Hosts three fragments in a ViewPager with a sliding tab bar, opens settings from an icon, and
 * makes sure storage permission is granted. A long press on the header image opens an image picker
 * with request code 4. onActivityResult copies the chosen image to a fixed file under the app's
 * external "Image" directory and shows it. onCreate reads that same file, so the chosen background
 * is shown again on each start. onRequestPermissionsResult shows the dialog again for as long as
 * the permission is still missing.
 */
package com.zalbera.exercise.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalbera.exercise.R
import com.zalbera.exercise.activities.settings.SettingsActivity
import com.zalbera.exercise.fragment.HistoryFragment
import com.zalbera.exercise.fragment.MyPagerAdapter
import com.zalbera.exercise.fragment.StudyFragment
import com.zalbera.exercise.fragment.TestFragment
import com.zalbera.exercise.manager.DatabaseManager
import com.zalbera.exercise.manager.SettingManager
import com.zalbera.exercise.objects.PermissionRequester
import com.zalbera.exercise.objects.Preferences
import com.zalbera.exercise.objects.Themer
import com.zalbera.exercise.objects.Unities
import org.beahugs.imagepicker.utils.ImageSelector
import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * Holds the most recently decoded header image; onCreate and onActivityResult both replace it
     * from the same file.
     */
    private var bitmap: Bitmap? = null
    /**
     * Paired by index with titles: the adapter and the tab layout both get titles, so the two
     * lists must stay the same length and order.
     */
    private val fragments: ArrayList<Fragment> = arrayListOf(StudyFragment(), TestFragment(), HistoryFragment())
    private val titles = arrayOf("刷题", "模拟", "错题")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so any theme it applies can still affect the inflated
        // layout.
        Themer.setTheme(this, window)
        setContentView(R.layout.activity_main)
        // A transparent status bar with a fullscreen layout flag lets the content draw behind the
        // status bar.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<ViewPager>(R.id.ViewPager).run {
            adapter = MyPagerAdapter(
                supportFragmentManager,
                fragments,
                titles
            )

        }
        // Bound after the adapter is set, so the tabs are built from the pager's three pages and
        // the titles array.
        findViewById<SlidingTabLayout>(R.id.TabLayout)
            .setViewPager(findViewById(R.id.ViewPager), titles)
        findViewById<ImageView>(R.id.setting).setOnClickListener {
            startActivity(
                Intent(
                    this@MainActivity,
                    SettingsActivity::class.java
                ).putExtra("ActivityName", "设置")
            )
        }

        // Both managers are set up before the settings read below; reading PROFESSOR_MODE first
        // would use an uninitialized SettingManager.
        SettingManager.init(this)
        DatabaseManager.init(this)
        // The default is false, so the button is shown only when the setting is stored as true;
        // otherwise it keeps its layout visibility.
        if (SettingManager.getValue(Preferences.PROFESSOR_MODE.name, false)) {
            findViewById<FloatingActionButton>(R.id.floatingActionButton).visibility = View.VISIBLE
        }
        // Shown only when storage permission is missing; when it is already granted, startup
        // continues without a dialog.
        if (!PermissionRequester.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MaterialDialog(this).apply {
                title(text = "存储权限")
                val message = "本程序的‘导入题库’、‘选择刷题背景图’、‘选择自定义字体’等功能需要存储权限，为了减少" +
                        "代码量将动态申请改为启动申请，请放心允许否则将无法运行！"
                val spannableString = SpannableString(message)
                //设置部分文字颜色
                // These offsets are character indices into message. Editing the text shifts the
                // highlighted ranges, and an end past the message length makes setSpan throw.
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 22, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                message(text = spannableString)
                positiveButton(text = "OK") {
                    // The result of this request comes back in onRequestPermissionsResult, which
                    // checks the permission again.
                    PermissionRequester.request(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                // With both flags off, the dialog can only be left through OK, so the user always
                // reaches the permission request.
                cancelable(false)
                cancelOnTouchOutside(false)
                show()
            }
        }
        findViewById<ImageView>(R.id.app_head).setOnLongClickListener {
            MaterialDialog(this).show {
                // The list has a single entry, so index is always 0.
                listItems(items = listOf("更换背景图片")) { _, index, _ ->
                    when (index) {
                        // The crop ratio comes from getCropRatio, and single selection and the
                        // count limit come from intent extras, with defaults of true and 9;
                        // request code 4 must match the branch in onActivityResult.
                        0 -> {
                            //图片选择
                            ImageSelector.builder()
                                .useCamera(false) // 设置是否使用拍照
                                .setCrop(true) // 设置是否使用图片剪切功能。
                                .setCropRatio(getCropRatio()) // 设置剪切比例
                                .setSingle(
                                    intent.getBooleanExtra("setSingle", true)
                                ) //设置是否单选
                                .canPreview(true) //是否可以预览图片
                                .setMaxSelectCount(intent.getIntExtra("setMaxSelectCount", 9)) // 图片的最大选择数量
                                .setFileType(
                                    0
                                ) // 设置要选择的文件类型
                                .start(this@MainActivity, 4) // 打开相册
                        }
                    }
                }
            }
            // Returning true consumes the long press, so no normal click follows it.
            true
        }
        val file = File("${getExternalFilesDir("Image")}/app_head_ground.img")
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.path)
            findViewById<ImageView>(R.id.app_head).setImageBitmap(bitmap)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reached only for the picker started from the header long press.
            4 -> {//选择图片
                //返回已选择的图片数据
                val list = data?.getStringArrayListExtra(
                    "select_result"
                )
                //单选功能才有效
                val path = list?.get(0)
                // path is null when the picker returned no data or no list; only the first
                // selected entry is used.
                if (path != null) {
                    // The image is copied to the fixed path and then decoded from that copy, so
                    // this screen and a later onCreate both read the same file.
                    Unities.copyFile(
                        path, "${getExternalFilesDir("Image")}/app_head_ground.img",
                        false
                    )
                    val file = File("${getExternalFilesDir("Image")}/app_head_ground.img")
                    // Checks that the copy exists before decoding, so a failed copy leaves the
                    // current header as it is.
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.path)
                        findViewById<ImageView>(R.id.app_head).setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the live permission state instead of grantResults; while it is still denied, the
        // user gets another non-cancelable request.
        if (!PermissionRequester.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MaterialDialog(this).apply {
                title(text = "存储权限")
                customView(R.layout.permission_request_dialog_again)
                positiveButton(text = "OK") {
                    PermissionRequester.request(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                cancelable(false)
                cancelOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * Returns height divided by screen width. For example, a screen 1080 pixels wide gives 540 /
     * 1080 = 0.5 with the default height.
     */
    private fun getCropRatio(height: Int = 540): Float {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return height / metrics.widthPixels.toFloat()
    }
}
