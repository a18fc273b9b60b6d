/*
 * Inflates the export dialog's layout with no parent and holds its LinearLayout root, the export
 * button and the Data and Obb check boxes. Each view is looked up once by id.
 */
package com.jalrevio.runtime.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.yc.zhushou.R;

/** View binding of res/layout/dialog_export_select.xml, written as view binding would generate it. */
public final class DialogExportSelectBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnExport;

    @NonNull
    public final CheckBox cbData;

    @NonNull
    public final CheckBox cbObb;

    private DialogExportSelectBinding(@NonNull LinearLayout rootView, @NonNull Button btnExport,
            @NonNull CheckBox cbData, @NonNull CheckBox cbObb) {
        this.rootView = rootView;
        this.btnExport = btnExport;
        this.cbData = cbData;
        this.cbObb = cbObb;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogExportSelectBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_export_select, null, false);
        // The root cast and all three ids must match the layout; a missing id leaves that field
        // null.
        return new DialogExportSelectBinding((LinearLayout) root, root.findViewById(R.id.btn_export),
                root.findViewById(R.id.cb_data), root.findViewById(R.id.cb_obb));
    }
}
