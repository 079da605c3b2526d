/*
 * A bottom sheet that asks for a mobile number to transfer a collection to. Confirm passes the
 * field's text to the listener's onFinish, and cancel reports onError with an empty string. In
 * both cases the sheet closes afterwards.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseBottomDialog;
import com.cysalix.mita.download.CommonListener;

public class TransferCollectionDialog extends BaseBottomDialog {

    private EditText transferMobile;
    private TextView mConform;
    private TextView mCancel;
    private CommonListener<String> mCommonListener;

    public TransferCollectionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_tranfer_collection;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transferMobile = findViewById(R.id.et_transfer_mobile);
        mConform = findViewById(R.id.common_conform);
        mCancel = findViewById(R.id.common_cancel);

        mConform.setOnClickListener(v -> {
            // The text is passed exactly as typed, with no trimming or format check, so an empty
            // field reaches onFinish as an empty string.
            String mobileString = transferMobile.getText().toString();
            if (mCommonListener != null) {
                mCommonListener.onFinish(mobileString);
            }
            dismiss();
        });

        mCancel.setOnClickListener(v -> {

            if (mCommonListener != null) {
                mCommonListener.onError("");
            }
            dismiss();
        });
    }

    /**
     * Replaces any earlier listener; with none set, both buttons only dismiss the sheet.
     */
    public void setConformDialog(CommonListener<String> commonListener) {
        mCommonListener = commonListener;
    }
}
