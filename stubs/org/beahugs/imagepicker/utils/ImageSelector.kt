// Stand-in for the image picker library, which no registry serves: lists the shared Pictures
// folder and returns the tapped image, cropped when asked.
package org.beahugs.imagepicker.utils

import android.app.*
import android.content.Intent
import android.graphics.*
import android.os.*
import android.view.View
import android.widget.*
import java.io.File

object ImageSelector {
    fun builder() = Builder()

    class Builder {
        private val intent = Intent()

        // These setters ignore their argument in this stub, unlike the library's builder, which
        // records them to configure the picker's camera entry, single mode, preview, selection
        // limit and file type.
        fun useCamera(useCamera: Boolean) = this
        fun setCrop(crop: Boolean) = apply { intent.putExtra("crop", crop) }
        fun setCropRatio(ratio: Float) = apply { intent.putExtra("ratio", ratio) }
        fun setSingle(single: Boolean) = this
        fun canPreview(canPreview: Boolean) = this
        fun setMaxSelectCount(count: Int) = this
        fun setFileType(type: Int) = this
        fun start(activity: Activity, requestCode: Int) =
            activity.startActivityForResult(intent.setClass(activity, ImageSelectorActivity::class.java), requestCode)
    }
}

class ImageSelectorActivity : ListActivity() {
    private val images by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, images.map { it.name })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        var path = images[position].path
        if (intent.getBooleanExtra("crop", false)) {
            // The largest centred part with that height over width.
            val bitmap = BitmapFactory.decodeFile(path)
            val ratio = intent.getFloatExtra("ratio", 1f)
            val width = minOf(bitmap.width.toFloat(), bitmap.height / ratio).toInt()
            val height = minOf(bitmap.height.toFloat(), width * ratio).toInt()
            val file = File(externalCacheDir, "crop.png")
            file.outputStream().use {
                Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            path = file.path
        }
        setResult(RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(path)))
        finish()
    }
}
