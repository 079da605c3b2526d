/*
 * A centered consent dialog that explains the service agreement and privacy policy, with both
 * titles styled as spans in two text views. onCreate finds the views and wires the agree button to
 * the optional callback followed by dismissal. It also wires the disagree button to open a
 * SelectDialog, which either closes itself and returns here or ends the process with
 * System.exit(0). settextTitle does the span work for any text view and can also be called from
 * outside.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseCenterDialog;

public class PrivateInfoDialog extends BaseCenterDialog {

    private TextView titleView, common_noagree;
    private TextView contentView;
    private TextView dialog_content_title;
    private TextView dialog_content_bot;
    private TextView iknowView;

    /**
     * Optional callback invoked when the agree button is pressed, before this dialog closes.
     */
    private onConfirmClick onConfirmClick;

    public PrivateInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_private_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.titleView = findViewById(R.id.dialog_title);
        this.contentView = findViewById(R.id.dialog_content);
        this.dialog_content_title = findViewById(R.id.dialog_content_title);
        this.dialog_content_bot = findViewById(R.id.dialog_content_bot);
        this.iknowView = findViewById(R.id.common_iknow);
        this.common_noagree = findViewById(R.id.common_noagree);
        iknowView.setOnClickListener(v -> {
            if (onConfirmClick != null) {
                onConfirmClick.onClick();
            }
            dismiss();
        });
        // Each of these two strings contains both bracketed titles, which settextTitle needs in
        // order to place its spans.
        settextTitle("感谢您信任并使用星禾！为了更好地保护您的权益，同时遵守相关法律法规和/或监管要求，我们将通过《星禾用户服务协议》与《星禾隐私权政策》向您说明我们如何收集、存储、使用、保护及对外提供您的信息：", dialog_content_title);
        settextTitle("点击查阅《星禾用户服务协议》及《星禾隐私权政策》", dialog_content_bot);
        common_noagree.setOnClickListener(v -> {
            // A new SelectDialog is built on every press. show() must come before setInfo because
            // SelectDialog finds its views in onCreate and setInfo writes to them directly.
            SelectDialog selectDialog = new SelectDialog(getContext());
            selectDialog.show();
            // In this overload the first listener belongs to the confirm button and only closes
            // the prompt, leaving this dialog open. The second belongs to the cancel button and
            // terminates the process.
            selectDialog.setInfo("提示","您需要同意用户服务协议与隐私权政策，我们才能继续为你提供服务", "退出应用", "再次查看",  new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.exit(0);
                        }
                    });

        });

    }

    public void setOnConfirmClick(onConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    /**
     * 协议元素
     */
    public void settextTitle(String text, TextView dialog_content) {

        SpannableStringBuilder userBuilder = new SpannableStringBuilder();
        userBuilder.append(text);
        // indexOf returns only the first occurrence. If a title is missing it returns -1 and the
        // setSpan calls below throw, so the text must contain both titles.
        int serviceIndex = text.indexOf("《星禾用户服务协议》");
        int privacyIndex = text.indexOf("《星禾隐私权政策》");
        NoLineClickSpan serviceSpan = new NoLineClickSpan("1");
        // 10 and 9 are the character lengths of the two searched titles, brackets included, so
        // each span ends right after its closing bracket.
        userBuilder.setSpan(serviceSpan, serviceIndex, serviceIndex + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoLineClickSpan privacySpan = new NoLineClickSpan("2");
        userBuilder.setSpan(privacySpan, privacyIndex, privacyIndex + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each title gets the same colour and a transparent background over exactly its click-span
        // range.
        userBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#958CE7")), serviceIndex, serviceIndex + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(new BackgroundColorSpan(0x00000000), serviceIndex, serviceIndex + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#958CE7")), privacyIndex, privacyIndex + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userBuilder.setSpan(new BackgroundColorSpan(0x00000000), privacyIndex, privacyIndex + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the title spans would not be delivered to them.
        dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_content.setText(userBuilder);
    }

    public interface onConfirmClick {
        void onClick();
    }
}
