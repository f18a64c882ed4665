/*
 * Lists bundled font assets in a two-column grid and turns a chosen font into a theme package on
 * storage. The asset list is filled on a background thread into the same list object the adapter
 * shows. Tapping an item's download button stores its position. The permission callback in
 * lazyInit then reads that position into selectedFont and calls downloadFont. downloadFont copies
 * the font and a template archive, writes a filled-in description file, renders two previews
 * through makePreviewImage, and zips these four files into the archive off the main thread before
 * posting a result dialog back.
 */
package com.dallatro.iqoriw.aone.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.dallatro.iqoriw.aone.App
import com.dallatro.iqoriw.aone.R
import com.dallatro.iqoriw.aone.ViewIds
import com.dallatro.iqoriw.aone.activity.FontActivity
import com.dallatro.iqoriw.aone.base.BaseFragment
import com.dallatro.iqoriw.aone.adapter.FontAdapter
import com.dallatro.iqoriw.aone.entity.TypefaceModel
import com.dallatro.iqoriw.aone.util.AssetsUtils
import com.dallatro.iqoriw.aone.util.BitmapSaver
import com.dallatro.iqoriw.aone.util.FileUtils
import com.dallatro.iqoriw.aone.util.PermissionUtils
import java.io.File
import java.io.IOException
import org.zeroturnaround.zip.FileSource
import org.zeroturnaround.zip.ZipEntrySource
import org.zeroturnaround.zip.ZipUtil
import org.jetbrains.anko.startActivity

class FontFragment : BaseFragment() {
    /**
     * Position of the font chosen for download; -1 means none, and then the lazyInit permission
     * callback returns without doing anything.
     */
    private var checkedPos = -1
    /**
     * Asset paths of the form newfonts/<name>, filled by loadFontFiles and shared with the adapter
     * by reference.
     */
    private lateinit var fontFiles: List<String>
    /**
     * Asset path of the current font; it must be set before downloadFont or makePreviewImage run,
     * because both read it.
     */
    private lateinit var selectedFont: String

    private fun downloadFont() {
        Log.d("89757", "fontItem:  $selectedFont")
        // Worked example: selectedFont newfonts/abc.ttf gives fileAbsPath abc.ttf (the text after
        // the first slash) and fileName abc (the text before the first dot), so a.b.ttf would give
        // just a; a name with no dot makes substring throw.
        val fileAbsPath = selectedFont.substring(selectedFont.indexOf("/") + 1)
        Log.d("89757", "fileName:  $fileAbsPath")
        val fileName = fileAbsPath.substring(0, fileAbsPath.indexOf("."))
        Log.d("89757", "fileNameNoS:  $fileName")
        // For the example above, the font lands at <fontDir>/abc.ttf and the package at
        // <themeDir>/abc.hwt.
        val fontFile = File(App.getContext().getFontDir().toString() + "/$fileAbsPath")
        val hwtPath = App.getContext().getThemeDir().toString() + "/$fileName.hwt"
        // If both outputs exist, the font counts as already downloaded: the dialog reports the
        // path and nothing is regenerated.
        if (fontFile.exists() && File(hwtPath).exists()) {
            QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage("字体已下载，下载路径：" + fontFile.getAbsolutePath() + "，设置字体可在华为主题中找到字体并设置，如若主题中未找到下载字体，请退出华为主题并保证不在后台运行，再重新进入。")
                    .addAction(
                            "OK",
                            object : QMUIDialogAction.ActionListener {
                                override fun onClick(dialog: QMUIDialog, index: Int) {
                                    dialog.dismiss()
                                }
                            })
                    .show()
            return
        }
        showLoading("")

        // Copying, zip writing and image saving run on a plain thread so the main thread stays
        // free; UI work is posted back at the end.
        val downLoadFontTask = object : Runnable {
            override fun run() {
                FileUtils.copyAsset(selectedFont, fontFile.absolutePath)
                // Each run starts from a fresh copy of the template archive, and the entries below
                // are written into it.
                FileUtils.copyAsset("theme/default_font.hwt", hwtPath)
                val hwtFile = File(hwtPath)
                var descriptionXmlString =
                        AssetsUtils.getText(mContext, "theme/description.xml")
                // The literal placeholders fontName and appName in the template text are replaced,
                // case-sensitively, with the font's base name and the app name.
                descriptionXmlString = descriptionXmlString.replace("fontName", fileName, false)
                descriptionXmlString =
                        descriptionXmlString.replace("appName", getString(R.string.app_name), false)
                // The filled description goes to a fixed name in the font directory, so each
                // download overwrites the previous one.
                val descriptionFile = FileUtils.writeText(
                        App.getContext()
                                .getFontDir().toString() + "/description.xml", descriptionXmlString
                )
                // Both previews are rendered in the selected font: a 332x182 image saved via
                // saveSmall and a 980x1360 image saved via saveLarge.
                val previewJpg: File = makePreviewImage(332, 182, fileName, false)
                val preview: File = makePreviewImage(980, 1360, fileName, true)

                // The in-archive paths are fixed, so the font is always stored as
                // fonts/DroidSansChinese.ttf whatever its asset name.
                val entries = arrayOf<ZipEntrySource>(
                        FileSource("description.xml", descriptionFile),
                        FileSource("fonts/DroidSansChinese.ttf", fontFile),
                        FileSource("fonts/pic_font_default.jpg", previewJpg),
                        FileSource("preview/preview_fonts_0_50.png", preview)
                )

                Log.d("89757", "hwtFile:  $hwtFile")

                // Rewrites the archive at hwtPath, replacing entries that have the same paths and
                // adding the rest.
                ZipUtil.addOrReplaceEntries(hwtFile, entries)
                // hideLoading and the dialog touch views, so they run on the main looper;
                // deleteOnExit only marks the previews for removal when the VM exits.
                Handler(Looper.getMainLooper()).post {
                    hideLoading()
                    previewJpg.deleteOnExit()
                    preview.deleteOnExit()
                    QMUIDialog.MessageDialogBuilder(mContext)
                            .setMessage(
                                    "下载成功，下载路径：" + fontFile.getAbsolutePath() + "，设置字体可在华为主题中找到字体并设置，如若主题中未找到下载字体，请退出华为主题并保证不在后台运行，再重新进入。"
                            )
                            .addAction(
                                    "OK",
                                    object : QMUIDialogAction.ActionListener {
                                        override fun onClick(dialog: QMUIDialog, index: Int) {
                                            dialog.dismiss()
                                        }
                                    })
                            .show()
                }
            }
        }
        Thread(downLoadFontTask).start()
    }

    /**
     * This only stores the position; the download is started separately, through the lazyInit
     * permission callback.
     */
    fun setCheckedPos(position: Int) {
        this.checkedPos = position
    }

    /**
     * 生成图片
     */
    private fun makePreviewImage(width: Int, height: Int, text: String, isPng: Boolean): File {
        // Creates an ARGB_8888 bitmap of the requested size, filled white, and draws black
        // anti-aliased 16px text on it in the selected font.
        val bitmap = Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val paint = Paint()
        paint.isAntiAlias = true //设置抗锯齿
        paint.color = Color.BLACK //设置text颜色
        paint.textSize = 16f //设置text大小
        val assets = mContext.assets
        paint.setTypeface(
                Typeface.createFromAsset(
                        assets,
                        selectedFont
                )
        )

        // Both lines start at half the width (166.0 for width 332) with the paint's default
        // alignment; y values 16 and 48 are baselines, with the app name above the font's base
        // name.
        canvas.drawText(getString(R.string.app_name), (width / 2.0).toFloat(), 16f, paint)
        canvas.drawText(text, (width / 2.0).toFloat(), 48f, paint)

        // isPng picks BitmapSaver.saveLarge, otherwise saveSmall; the returned path is wrapped in
        // a File for the zip step.
        val imagePath =
                if (isPng) BitmapSaver.saveLarge(mContext, bitmap) else BitmapSaver.saveSmall(mContext, bitmap)

        return File(imagePath)
    }

    private fun loadFontFiles() {
        // A new empty list is assigned at once, so fontFiles is initialized before initViews hands
        // it to the adapter; the thread then appends to that same instance.
        fontFiles = ArrayList<String>()
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    val fonts = activity?.assets?.list("newfonts") as Array<String>
                    // The newfonts/ prefix makes each entry a full asset path that copyAsset and
                    // Typeface.createFromAsset can use.
                    for (font in fonts) {
                        (fontFiles as ArrayList<String>).add("newfonts/$font")
                    }
                } catch (e: IOException) {
                    // On IOException the list keeps whatever was added before the failure.
                    e.printStackTrace()
                }
            }
        })
        thread.start()
    }

    override fun getLayoutId(): Int = R.layout.fragment_font

    override fun lazyInit() {
        // The request waits until the top bar has been laid out, then 500 ms more.
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topbar).post {
            requireView().findViewById<QMUITopBarLayout>(ViewIds.topbar).postDelayed({
                // Asks for the all-files storage permission; only once it is granted does the
                // stored position pick the font and start the download.
                PermissionUtils.request(
                        requireActivity(),
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                if (checkedPos < 0) return
                                selectedFont = fontFiles[checkedPos]
                                downloadFont()
                            }
                        },
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }, 500)
        }
    }

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("字体")
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topbar).setBackgroundAlpha(0)
        // Must run before the adapter is created, because the adapter receives the fontFiles list
        // that loadFontFiles assigns.
        loadFontFiles()

        val adapter = FontAdapter(TypefaceModel.getfacetype(), fontFiles)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_font).layoutManager =
                GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_font).adapter = adapter
        // Only these two child views report clicks, and both go through the same
        // storage-permission request first.
        adapter.addChildClickViewIds(R.id.tv_zdy, R.id.tv_xz)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                PermissionUtils.request(
                        requireActivity(),
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                when (view.id) {
                                    R.id.tv_xz -> {
                                        // Stores the tapped position, which the lazyInit
                                        // permission callback reads to pick selectedFont.
                                        setCheckedPos(position)
                                        reload()
                                    }

                                    R.id.tv_zdy -> {
                                        // Passes the tapped position to FontActivity under the
                                        // extra key checkPos.
                                        requireActivity().startActivity<FontActivity>("checkPos" to position)
                                    }
                                }
                            }
                        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        })
    }

    /**
     * Returns -1 unless setCheckedPos has stored a position.
     */
    fun getCheckedPos(): Int {
        return this.checkedPos
    }
}
