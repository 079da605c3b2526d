/*
 * Shows an upgrade prompt whose confirm button reveals a progress area and fires a callback,
 * leaving the dialog open so the caller can push download percentages through setProgress.
 * onCreate binds the views and click handlers, so setInfo needs to run after the dialog has been
 * created, while setProgress tolerates being called earlier. Cancel runs its optional callback and
 * then dismisses.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseCenterDialog;

/**
 * 升级弹窗
 */
public class UpdataDialog extends BaseCenterDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView iknowView;
    private ProgressBar progressBar;
    private TextView txtProgressView;
    private ConstraintLayout progressView;
    /**
     * Both callbacks reuse the NoticDialog callback type; either may be null and is then skipped.
     */
    private NoticDialog.onConfirmClick onConfirmClick;
    private TextView cancelView;
    private NoticDialog.onConfirmClick onCancelClick;

    public UpdataDialog(Context context) {
        super(context);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.updata_notic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        iknowView = findViewById(R.id.common_iknow);
        cancelView = findViewById(R.id.common_cancle);
        txtProgressView = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress);
        progressView = findViewById(R.id.cl_progress);
        // Percentages from setProgress map directly onto the bar, so 42 fills it to 42 of 100.
        progressBar.setMax(100);
        iknowView.setOnClickListener(view -> {
            updata();
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClick != null) {
                    onCancelClick.onClick();
                }
                dismiss();
            }
        });
    }

    public void setInfo(String title, String content, boolean isEdit) {
        if (title != null) {
            titleView.setText(title);
        }
        if (content != null) {
            contentView.setText(content);
        }
        // The cancel button shows only when isEdit is true; otherwise no cancel button is offered.
        cancelView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    public void setOnConfirmClick(NoticDialog.onConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    public void setOnonCancelClick(NoticDialog.onConfirmClick onCancelClick) {
        this.onCancelClick = onCancelClick;
    }

    /**
     * Confirm does not dismiss, and the progress area stays visible for the caller's updates.
     */
    private void updata() {
        progressView.setVisibility(View.VISIBLE);
        if (onConfirmClick != null) {
            onConfirmClick.onClick();
        }
    }

    public void setProgress(int progress) {
        if (txtProgressView != null) {
            // For 42 the label reads 正在更新(42%).
            txtProgressView.setText(String.format("正在更新(%s)", progress + "%"));
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
