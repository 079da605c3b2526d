/*
 * A bottom sheet offering save and cancel actions. Save runs the listener set through
 * setSaveOnclick, passing the tapped view, and then closes the sheet; cancel only closes it.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseBottomDialog;

public class SaveImgToLocalDialog extends BaseBottomDialog {

    private TextView save_view;
    private TextView cancle_view;
    private View.OnClickListener saveOnclick;

    public SaveImgToLocalDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_save_img;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        save_view = findViewById(R.id.save);
        cancle_view = findViewById(R.id.common_cancel);
        // The listener runs before dismiss(); if none was set, save simply closes the sheet.
        save_view.setOnClickListener(v -> {
            if (saveOnclick != null) {
                saveOnclick.onClick(v);
            }
            dismiss();
        });
        cancle_view.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * This can be called after show(), because the listener is read only when save is tapped.
     */
    public void setSaveOnclick(View.OnClickListener saveOnclick) {
        this.saveOnclick = saveOnclick;
    }
}
