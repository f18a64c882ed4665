/*
 * Shows a preview of one bundled font and lets the user either save the preview text as an image
 * or package the font into a theme archive. initViews wires the buttons, starts a background scan
 * of the "newfonts" asset folder and asks for storage permission. The first two buttons set action
 * and call startAction, and handleAction reads action to choose between saving and installing.
 * installFont copies the font and a template .hwt into the font and theme directories, fills in
 * description.xml, renders two preview images with renderPreview and adds all four files to the
 * .hwt zip on a worker thread, then reports back on the main looper. checkedPos comes from the
 * launching intent and indexes fontNames, so the scan must have filled fontNames before an install
 * can pick its font.
 */
package com.dallatro.iqoriw.aone.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.dallatro.iqoriw.aone.App
import com.dallatro.iqoriw.aone.R
import com.dallatro.iqoriw.aone.ViewIds
import com.dallatro.iqoriw.aone.base.BaseActivity
import com.dallatro.iqoriw.aone.util.AssetsUtils
import com.dallatro.iqoriw.aone.util.BitmapSaver
import com.dallatro.iqoriw.aone.util.FileUtils
import com.dallatro.iqoriw.aone.util.MessageUtils

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import java.io.File
import java.io.IOException

import org.zeroturnaround.zip.FileSource
import org.zeroturnaround.zip.ZipEntrySource
import org.zeroturnaround.zip.ZipUtil

class FontActivity: BaseActivity() {
    /**
     * Default text for the centre view, restored by the apply button whenever the input box is
     * empty.
     */
    val previewText = "怒发冲冠，凭栏处、潇潇雨歇。抬望眼、仰天长啸，壮怀激烈。三十功名尘与土，八千里路云和月。莫等闲、白了少年头，空悲切。靖康耻，犹未雪。臣子恨，何时灭。驾长车踏破，贺兰山缺。壮志饥餐胡虏肉，笑谈渴饮匈奴血。待从头、收拾旧山河，朝天阙。"
    /**
     * Set only by the permission callback; both branches of handleAction check it and ask for
     * permission again when it is false.
     */
    var storagePermitted: Boolean = false
    /**
     * 0 means save the centre text as an image; any other value means install the font at
     * checkedPos.
     */
    var action: Int = 0
    /**
     * Assigned in handleAction just before installFont, and read by renderPreview on the worker
     * thread, so neither may run before that assignment.
     */
    private  lateinit var fontItem: String
    /**
     * Stays -1 until loadFontNames reads the "checkPos" intent extra on the UI thread.
     */
    var checkedPos: Int = -1
    /**
     * Holds asset paths of the form "newfonts/<name>", appended from a background thread.
     */
    private var fontNames = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_font
    }

    override fun initViews() {
        val topbar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topbar.setTitle("预览")
        topbar.setBackgroundAlpha(0)
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        loadFontNames()

        val btnFirst = findViewById<QMUIAlphaImageButton>(ViewIds.btnFirst)
        btnFirst.setOnClickListener {
            this.action = 0
            startAction()
        }
        val btnSecond = findViewById<QMUIAlphaImageButton>(ViewIds.btnSecond)
        btnSecond.setOnClickListener {
            this.action = 1
            startAction()
        }
        val btnApply = findViewById<QMUIAlphaImageButton>(ViewIds.btnApply)
        btnApply.setOnClickListener {
            val centerText = findViewById<TextView>(ViewIds.tv_centext)
            val text = findViewById<EditText>(ViewIds.ed_input).text
            if (text.isNullOrEmpty()) {
                centerText.text = previewText
            } else {
                centerText.text = text
            }
        }
        val btnClear = findViewById<ImageView>(ViewIds.btnClear)
        btnClear.setOnClickListener {
            findViewById<EditText>(ViewIds.ed_input).setText("")
        }
        requestStoragePermission()
        setupContainers(findViewById<FrameLayout>(ViewIds.frameLeft), findViewById<FrameLayout>(ViewIds.frameRight))
    }

    // action 0 saves the preview text as an image, any other action installs the checked font
    override fun handleAction(){
        if (this.action == 0) {
            if (storagePermitted) {
                val centerText = findViewById<TextView>(ViewIds.tv_centext)
                Log.i("sssss", "init: " + centerText.text.length)
                // The saved bitmap is taken from the centre text view, so it shows whatever text
                // and typeface the view holds at that moment.
                BitmapSaver.saveSmall(activity, BitmapSaver.viewToBitmap(findViewById<TextView>(ViewIds.tv_centext)))
                MessageUtils.show("保存成功")
                return
            } else {
                return requestStoragePermission()
            }
        }
        if(storagePermitted) {
            // Picks the font by the position passed in through the intent; this needs the
            // background scan to have added at least checkedPos + 1 entries.
            fontItem = fontNames[checkedPos]
            installFont()
        } else {
            requestStoragePermission()
        }
    }

    private fun installFont() {
        Log.d("89757", "fontItem:  $fontItem" )
        // Example: "newfonts/Kai.ttf" gives fileName "Kai.ttf" and then fileNameNoS "Kai", which
        // names both the .hwt file and the text drawn in the previews.
        val fileName = fontItem.substring(fontItem.indexOf("/")+1)
        Log.d("89757", "fileName:  $fileName" )
        val fileNameNoS = fileName.substring(0, fileName.indexOf("."))
        Log.d("89757", "fileNameNoS:  $fileNameNoS" )

        val destFontFile = File(App.getContext().getFontDir().toString() + "/" + fileName)
        val destHwtFile = App.getContext().getThemeDir().toString() + "/" + fileNameNoS + ".hwt"

        // When both the font and its .hwt already exist, nothing is regenerated and only the
        // existing path is shown.
        if(destFontFile.exists() && File(destHwtFile).exists()) {
            QMUIDialog.MessageDialogBuilder(mContext)
                .setMessage("字体已下载，下载路径：" + destFontFile.absolutePath + "，设置字体可在华为主题中找到字体并设置，如若主题中未找到下载字体，请退出华为主题并保证不在后台运行，再重新进入。")
                .addAction("OK", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
                .show()
            return
        }
        /**************************** start processing ***********************/
        this.showLoading("")

        val task = Runnable {
            /**
             * copy the font file and create a dest .hwt file from the given template
             */
            FileUtils.copyAsset(fontItem, destFontFile.absolutePath)
            // The template archive is copied first so that the entries added below extend it.
            FileUtils.copyAsset("theme/default_font.hwt", destHwtFile);
            val hwtFile = File(destHwtFile)


            /**
             * read the description.xml's content and replace the placeholders
             */
            var originalContent = AssetsUtils.getText(mContext, "theme/description.xml");
            // Every occurrence of "fontName" and then of "appName" in the template text is
            // replaced.
            var modifiedContent = originalContent.replace("fontName", fileNameNoS);
            modifiedContent = modifiedContent.replace("appName", getString(R.string.app_name));
            // description.xml always goes to the same path in the font directory, so each install
            // overwrites the previous one.
            val descriptionFile = FileUtils.writeText(App.getContext().getFontDir().toString() + "/description.xml", modifiedContent);

            /**
             * render the font preview images
             */
            val smallPicFile = renderPreview(332, 182, fileNameNoS, false)
            val largePicFile = renderPreview(980, 1360, fileNameNoS, true)

            /**
             * add the file to .hwt
             */
            val entries: Array<ZipEntrySource> = arrayOf(
                FileSource("description.xml", descriptionFile),
                FileSource("fonts/DroidSansChinese.ttf", destFontFile),
                FileSource("fonts/pic_font_default.jpg",smallPicFile),
                FileSource("preview/preview_fonts_0_50.png",largePicFile),
            )

            /**
             * add the file to .hwt
             */
            Log.d("89757", "hwtFile:  $hwtFile" )
            // Entries whose names already exist in the copied template are replaced, and the rest
            // are added. The font is always stored under the same entry name, whatever its own
            // file name is.
            ZipUtil.addOrReplaceEntries(hwtFile, entries)

            // hideLoading and the dialog touch views, so they are posted to the main thread.
            Handler(Looper.getMainLooper()).post {
                this.hideLoading()
                // deleteOnExit only schedules removal for when the process exits; the images stay
                // on disk until then.
                smallPicFile.deleteOnExit()
                largePicFile.deleteOnExit()
                QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage("下载成功，下载路径：" + destFontFile.absolutePath + "，设置字体可在华为主题中找到字体并设置，如若主题中未找到下载字体，请退出华为主题并保证不在后台运行，再重新进入。")
                    .addAction("OK", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
                    .show()
            }
        }

        Thread(task).start()
    }

    /**
     * @param width width of preview bitmap
     * @param height height of preview bitmap
     * @param text text content to be rendered
     * @param isPng whether to save through BitmapSaver.saveLarge instead of BitmapSaver.saveSmall
     * @return the saved preview file
     */
    private fun renderPreview(width: Int, height: Int, text: String, isPng: Boolean): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Fills the whole bitmap white before any text is drawn in black.
        canvas.drawColor(Color.WHITE)


        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setColor(Color.BLACK)
        paint.setTextSize(16f);
        // Uses the same asset as the font being installed, so the previews show that font.
        paint.setTypeface(Typeface.createFromAsset(mContext.assets, fontItem));

        // draw app name starting at the horizontal middle, near the top
        canvas.drawText(getString(R.string.app_name), width/2f, 16f, paint)

        // draw the given text below it
        canvas.drawText(text, width/2F, 48F, paint)

        // The File is built from the path string that BitmapSaver returns.
        return if (isPng) {
            File(BitmapSaver.saveLarge(mContext, bitmap))
        } else {
            File(BitmapSaver.saveSmall(mContext, bitmap))
        }
    }

    private fun requestStoragePermission() {
        // Both storage permissions are asked for in a single request, and the result only sets
        // storagePermitted.
        XXPermissions.with(this)
            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // A partial grant is treated the same as a denial.
                    if (allGranted) {
                        storagePermitted = true
                    } else {
                        storagePermitted = false
                        Toast.makeText(this@FontActivity, "获取权限失败，保存下载无法使用！",
                            Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDenied(permissions: List<String>, permanentlyDenied: Boolean) {
                    if (permanentlyDenied) {
                        Toast.makeText(this@FontActivity, "获取权限失败，保存下载使用！", Toast.LENGTH_SHORT).show()
                        // After a permanent denial, the settings page for these permissions is
                        // opened so the user can grant them by hand.
                        XXPermissions.startPermissionActivity(this@FontActivity, permissions)
                    } else {
                        Toast.makeText(this@FontActivity, "获取权限失败，保存下载使用！", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun loadFontNames() {
        // Each call starts from a fresh list, so a repeated call does not duplicate entries.
        fontNames = ArrayList<String>()
        val task = Runnable {
            try {
                // Lists the file names under the "newfonts" asset folder; each name is prefixed
                // below so it can be opened with createFromAsset.
                val list = activity?.assets?.list("newfonts") as Array<String>
                if (list != null) {
                    for (s in list) {
                        fontNames.add("newfonts/"+s)
                    }
                }
                // View updates have to run on the UI thread, and checkedPos is read only after the
                // list is built.
                runOnUiThread {
                    checkedPos = intent.getIntExtra("checkPos", -1)
                    Log.d("89757", "pos:  $checkedPos" )
                    // Applies the chosen font to the centre view and resets its text to
                    // previewText.
                    val tf = Typeface.createFromAsset(activity.assets, fontNames[checkedPos])
                    val centerText = findViewById<TextView>(ViewIds.tv_centext)
                    centerText.setTypeface(tf)
                    findViewById<TextView>(ViewIds.tv_centext).text = previewText
                    // The label shows the full asset path, such as "newfonts/Kai.ttf".
                    findViewById<TextView>(ViewIds.tv_facetype).setText(fontNames[checkedPos])
                }
            } catch (e: IOException) {
                // An IOException from listing the assets is only printed, and the UI update above
                // is then skipped.
                e.printStackTrace()
            }
        }
        Thread(task).start()
    }
}
