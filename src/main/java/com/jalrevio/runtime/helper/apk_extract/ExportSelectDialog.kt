/*
 * Shows a cancelable, translucent dialog where the user picks whether to export data and obb
 * contents alongside an app. A Builder collects the context, size info and an export callback
 * through lambdas. build() hands the builder to the secondary constructor, which labels each
 * checkbox with its formatted size and wires the export button. The builder's context must be set
 * before build(), because the primary constructor reads that lateinit field.
 */
package com.jalrevio.runtime.helper.apk_extract

import android.app.Dialog
import android.content.Context
import android.text.format.Formatter
import com.jalrevio.runtime.databinding.DialogExportSelectBinding
import com.github.raltalor.apkextractor.tasks.DataObbSizeTask
import eskit.sdk.support.ui.a_2
import net.yc.zhushou.R

/**
 *  Description: 导出选择确认关闭弹窗
 *
 */


class ExportSelectDialog  private constructor(context: Context) : Dialog(context, R.style.Theme_Runtime_Translucent){

    /**
     * Field initializers run before the init block, so the binding already exists when
     * setContentView uses its root.
     */
    var binding = DialogExportSelectBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        setCancelable(true)
        //点击周围是否消失
        setCanceledOnTouchOutside(true)
        // When the window is null, the safe calls skip the resize and the dialog keeps its default
        // size.
        val wl = window?.attributes
        wl?.width = a_2.a(getContext(), 600F)
        wl?.height = a_2.a(getContext(), 300F)
        window?.attributes = wl
    }

    constructor(builder: Builder) : this(builder.context) {
        binding.cbData.text = "Data(${Formatter.formatFileSize(context,builder.info?.dataBytes?:0L)})"
        // Missing size info counts as 0 bytes, so the box is disabled; for example, obbBytes 0
        // leaves only Data selectable.
        binding.cbData.isEnabled = (builder.info?.dataBytes?:0L
        ) > 0

        binding.cbObb.text = "Obb(${Formatter.formatFileSize(context,builder.info?.obbBytes?:0L)})"
        binding.cbObb.isEnabled = (builder.info?.obbBytes?:0L
        ) > 0

        binding.btnExport.setOnClickListener {
            // Passes the data box state first and the obb box state second; the dialog stays open
            // after the click.
            builder.export?.invoke(binding.cbData.isChecked,binding.cbObb.isChecked)
        }
    }

    class Builder private  constructor(){
        lateinit var context: Context
        var title: String? = null
        var message: String? = null
        var export: ((Boolean, Boolean) -> Unit)? = null
        var info: DataObbSizeTask.DataObbSize? = null

        /**
         * Runs the configuration lambda on the new builder, so setters called inside it fill its
         * fields.
         */
        constructor(init:Builder.() -> Unit):this(){
            this.init()
        }

        fun setContext(init: Builder.() -> Context) = apply {
            this.context = init()
        }

        fun setTitle(init: Builder.() -> String) = apply {
            this.title = init()
        }

        fun setMessage(init: Builder.() -> String) = apply {
            this.message = init()
        }

        fun setDataObbSizeInfo(init: Builder.() -> DataObbSizeTask.DataObbSize?) = apply {
            this.info = init()
        }

        fun setExport(init: ((Boolean,Boolean) -> Unit)?) = apply {
            this.export = init
        }
        fun build():ExportSelectDialog = ExportSelectDialog(this)
    }

    companion object {
        /**
         * Builds in one step; the init lambda has to call setContext.
         */
        fun build(init:Builder.() -> Unit) = Builder(init).build()
    }
}
