/*
 * Lists launchable installed apps in a remote-navigable list and, when one is clicked, exports it
 * as a file and uploads the first result to obtain a share code shown in a toast. Control runs
 * from loadData, which fills the adapter, to a click, then getDataAndObbSize, then export, then
 * the upload callback. Before exporting, a background size task checks for data and obb content,
 * and a selection dialog sets export flags on the items only if there is any. One ProgressDialog
 * field is shared by show, dismiss and the progress callback.
 */
package com.jalrevio.runtime.helper.apk_extract

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jalrevio.runtime.databinding.ApkExtractorBinding
import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.install.PackageUtil
import com.jalrevio.runtime.helper.upload.ApkCodeUploadManager
import com.github.raltalor.apkextractor.items.AppItem
import com.github.raltalor.apkextractor.items.FileItem
import com.github.raltalor.apkextractor.tasks.ExportTask
import com.github.raltalor.apkextractor.tasks.DataObbSizeTask
import com.owen.tvrecyclerview.widget.TvRecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.yc.zhushou.R

class ApkExtractorActivity : AppCompatActivity() {

    lateinit var binding: ApkExtractorBinding
    /**
     * Holds the app list; it is empty until loadData's coroutine assigns appInfoList on the main
     * thread, so clicks before then have nothing to export.
     */
    val adapter = AppAdapter()
    /**
     * Kept so the dialog's own export callback can dismiss it before export starts.
     */
    var exportSelectDialog: ExportSelectDialog? = null
    /**
     * Only the most recent dialog from show is referenced here, so dismiss closes just that one.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ApkExtractorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    private fun initView() {

        binding.recyclerView.adapter = adapter

        // Recolours the name label as focus moves: grey while an item is pre-selected, white once
        // it is selected.
        binding.recyclerView.setOnItemListener(object : TvRecyclerView.OnItemListener {
            override fun onItemPreSelected(
                parent: TvRecyclerView?,
                itemView: View?,
                position: Int
            ) {
                itemView?.findViewById<TextView>(R.id.tv_name)
                    ?.setTextColor(Color.parseColor("#9BA9B7"))
            }

            override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {
                itemView?.findViewById<TextView>(R.id.tv_name)
                    ?.setTextColor(Color.WHITE)
            }

            // Exports exactly one app per click, wrapped in a one-element list; the element is
            // null when appInfoList is null.
            override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {

                Logger.e("onItemClick ：position = $position | item = [ ${adapter.appInfoList?.get(position)} ]")

                Logger.e("开始执行apk导出---")

                getDataAndObbSize(mutableListOf(adapter.appInfoList?.get(position)))
            }
        })

        loadData()
    }

    private fun loadData() {
        show("正在加载......")
        // Loads apps on the IO dispatcher and switches to Main only to touch views and the
        // adapter.
        CoroutineScope(Dispatchers.IO).launch {

            // When getAllAppsLauncher returns null, the safe call skips the mapping and the
            // adapter receives a null list.
            PackageUtil.getAllAppsLauncher(applicationContext, true, true, true)
                ?.map { AppItem(applicationContext, it) }
                .let { list ->

                    withContext(Dispatchers.Main) {
                        // Dismisses the loading dialog before the list is shown, on both a
                        // non-null and a null result.
                        dismiss()
                        adapter.appInfoList = list
                    }
                }
        }
    }

    // Exports directly when there is no data/obb to include, otherwise asks which parts to export
    private fun getDataAndObbSize(obtain_list: List<AppItem?>?) {
        // The callback splits the result into apps having data and apps having obb, plus a
        // combined size total.
        DataObbSizeTask(obtain_list, object : DataObbSizeTask.Callback {
            override fun onDataObbSizeGet(
                data_obtain_list: List<AppItem>?,
                obb_obtain_list: List<AppItem>?,
                detail_map: Map<AppItem, DataObbSizeTask.DataObbSize>?,
                data_obb_size_info: DataObbSizeTask.DataObbSize?
            ) {
                // A missing size total is logged as 0 bytes, but it still leads to the selection
                // dialog below.
                Logger.e("检测到的 data 文件大小：Data(${Formatter.formatFileSize(applicationContext, data_obb_size_info?.dataBytes ?: 0L)})")
                Logger.e("检测到的 obb 文件大小：Obb(${Formatter.formatFileSize(applicationContext, data_obb_size_info?.obbBytes ?: 0L)})")

                // Exports at once only when size info exists and both sizes are 0; a null size
                // info still opens the dialog.
                if (data_obb_size_info != null && data_obb_size_info.dataBytes == 0L && data_obb_size_info.obbBytes == 0L) export(obtain_list)
                else {
                    // Each builder lambda supplies one value: the context, the size info, and the
                    // action run on confirm.
                    exportSelectDialog = ExportSelectDialog.build {
                        setContext { this@ApkExtractorActivity }
                        setDataObbSizeInfo { data_obb_size_info }
                        // Receives one boolean per part; with both false, no flags are set and the
                        // apps are exported without data or obb.
                        setExport { exportData, exportObb ->
                            exportSelectDialog?.dismiss()

                            // The flags are set on data_obtain_list and obb_obtain_list items
                            // only for the parts chosen; export still receives the full
                            // obtain_list.
                            if (exportData && !data_obtain_list.isNullOrEmpty()) data_obtain_list.forEach { it.exportData = true }
                            if (exportObb && !obb_obtain_list.isNullOrEmpty()) obb_obtain_list.forEach { it.exportObb = true }
                            export(obtain_list)
                        }
                    }
                    exportSelectDialog?.show()
                }
            }

        }).start()
    }

    // Exports the apps, then uploads the first result to get a share code
    private fun export(obtain_list: List<AppItem?>?) {

        // A one-element list holding null passes this check, because only a null or empty list
        // returns early.
        if (obtain_list.isNullOrEmpty()) return
        ExportTask(applicationContext, obtain_list, object : ExportTask.Listener {
            override fun onExportAppItemStarted(
                position: Int,
                item: AppItem,
                count: Int,
                writePath: String?
            ) {
                // Runs at the start of every exported item, so each item opens a new progress
                // dialog.
                show("正在导出......")
                Logger.e("开始导出 -- [item = $item | 路径 ：$writePath]")
                Toast.makeText(this@ApkExtractorActivity, "开始导出.....", Toast.LENGTH_SHORT).show()
            }

            override fun onExportSpeedUpdated(speed: Long) {
                Logger.e("导出速度 speed = [ ${Formatter.formatFileSize(applicationContext, speed)}/s ]")
            }

            override fun onExportProgressUpdated(current: Long, total: Long, writePath: String?) {
                // The share is a double, then truncated; for example, current 512 and total 1024
                // give 50, and 1023 of 1024 gives 99.
                val percent = (current.toDouble() / total.toDouble() * 100).toInt()
                Logger.e("应用导出进度 percent = $percent")
                // Progress is set on a 0 to 100 scale, which matches the percent computed above.
                dialog?.max = 100
                dialog?.progress = percent
            }

            override fun onExportTaskFinished(
                resultList: List<FileItem>?,
                errorMessage: String?
            ) {
                Logger.e("export 执行完毕!")
                // Closes the progress dialog before the result is checked, so it closes on success
                // and on error.
                dismiss()
                // Both a null and an empty error message count as success.
                if (errorMessage.isNullOrEmpty()) {
                    Logger.e("成功导出！")

                    // If resultList is null, packageName.toString() gives the text "null", so a
                    // code is still built before the !! operators below throw.
                    Toast.makeText(
                        this@ApkExtractorActivity,
                        "导出成功，生成口令...",
                        Toast.LENGTH_SHORT
                    ).show()

                    // Only the first result is used; code is its package name, then "huan", then the
                    // millisecond clock, and is passed twice.
                    val code = resultList?.get(0)?.packageName.toString() + "huan" + System.currentTimeMillis()
                    // The !! operators throw NullPointerException when resultList, name or path is
                    // null.
                    ApkCodeUploadManager.upload(
                        resultList?.get(0)?.name!!,
                        resultList!![0].path!!,
                        resultList[0].name,
                        code, code,
                    ) { shareInfo ->

                        val shareCode = shareInfo?.shareCode
                        // Failure is reported both when shareInfo is null and when it carries an
                        // empty or null code.
                        if (shareCode.isNullOrEmpty()) Toast.makeText(
                            this@ApkExtractorActivity,
                            "生成口令失败",
                            Toast.LENGTH_SHORT
                        ).show()
                        else Toast.makeText(
                            this@ApkExtractorActivity,
                            "成功生成口令: $shareCode",
                            Toast.LENGTH_LONG
                        ).show()

                    }


                } else {
                    Logger.e("导出异常 error_message = $errorMessage")
                    Toast.makeText(this@ApkExtractorActivity, "导出异常：$errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    private fun show(msg: String) {
        // Replaces the stored reference without closing the dialog it held, so only the newest
        // dialog stays reachable for dismiss.
        dialog = ProgressDialog.show(this, "", msg)
    }

    private fun dismiss() {
        dialog?.dismiss()
    }
}
