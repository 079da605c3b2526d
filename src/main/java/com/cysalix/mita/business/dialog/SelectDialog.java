/*
 * A centered two-button prompt with a title and a message. Both setInfo overloads write straight
 * into views looked up in onCreate, so they must be called after show(). The confirm button
 * receives the caller's listener directly, while the cancel button runs its stored listener and
 * then always dismisses.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseCenterDialog;

public class SelectDialog extends BaseCenterDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView cancel;
    private TextView determine;
    /**
     * Listener run by the cancel button before dismissal; only the six-argument setInfo sets it.
     */
    private View.OnClickListener cancelOnclick;

    public SelectDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_selsect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.titleView = findViewById(R.id.dialog_title);
        this.contentView = findViewById(R.id.dialog_content);
        this.cancel = findViewById(R.id.cancel);
        this.determine = findViewById(R.id.determine);
        cancel.setOnClickListener(v -> {
            if(cancelOnclick != null){
                cancelOnclick.onClick(v);
            }
            dismiss();
        });


    }


    /**
     * A null title or content keeps the existing text. The confirm listener replaces any earlier
     * one and does not dismiss by itself, so the dialog stays open unless the listener closes it.
     */
    public void setInfo(String title, String content, View.OnClickListener clickListener) {
        if (title != null) {
            this.titleView.setText(title);
        }
        if (content != null) {
            this.contentView.setText(content);

        }
        determine.setOnClickListener(clickListener);
    }

    /**
     * Null strings keep the current texts. Passing a null cancel listener clears an earlier one,
     * so cancel then only dismisses.
     */
    public void setInfo(String title, String content, String cancels, String confirm, View.OnClickListener clickListener, View.OnClickListener cancalClickListener) {
        if (title != null) {
            this.titleView.setText(title);
        }
        if (content != null) {
            this.contentView.setText(content);
        }
        if (cancels != null) {
            cancel.setText(cancels);
        }
        if (confirm != null) {
            determine.setText(confirm);
        }
        this.cancelOnclick = cancalClickListener;

        determine.setOnClickListener(clickListener);

    }
}
