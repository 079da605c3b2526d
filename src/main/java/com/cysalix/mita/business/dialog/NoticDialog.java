/*
 * A centered notice dialog with a title, a body text and one acknowledge button. It must be shown
 * first so that onCreate can look up its views. After that, setInfo fills in plain text, or
 * setInfos fills in a fixed account-cancellation notice with styled spans. Pressing the button
 * runs the optional confirm callback and then dismisses the dialog.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseCenterDialog;

public class NoticDialog extends BaseCenterDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView iknowView;

    /**
     * Optional callback that runs when the acknowledge button is pressed; it may stay null.
     */
    private onConfirmClick onConfirmClick;

    public NoticDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_notic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.titleView = findViewById(R.id.dialog_title);
        this.contentView = findViewById(R.id.dialog_content);
        this.iknowView = findViewById(R.id.common_iknow);
        // The callback runs first and dismiss() second; with a null callback the button just
        // closes the dialog.
        iknowView.setOnClickListener(v -> {
            if (onConfirmClick != null) {
                onConfirmClick.onClick();
            }
            dismiss();
        });
    }

    /**
     * Null arguments leave the current text unchanged. Before onCreate the view fields are null,
     * so calls made before show() are silently ignored.
     */
    public void setInfo(String title, String content) {
        if (title != null && titleView != null) {
            this.titleView.setText(title);
        }
        if (content != null && contentView != null) {
            this.contentView.setText(content);

        }
    }

    /**
     * Only type "1" is handled. Any other non-empty type, or an empty one, leaves the body
     * unchanged while the title is still applied.
     */
    public void setInfos(String title, String type) {
        if (title != null && titleView != null) {
            this.titleView.setText(title);
        }
        if (!TextUtils.isEmpty(type) && contentView != null) {
            if ("1".equals(type)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("在您开始注销流程时，请确保您已知下列注意事项：账号注销是不可逆的操作，一旦注销成功，则个人资料、头像、购买记录等数据都会清空且不可重新获取，您将无法再以该账号登录和使用本软件的服务。即使您使用相同的手机号再次注册，您无法继续通过本软件访问原账号内的数字藏品，如您需要通过其他方式访问数字藏品的，请联系官方客服进行验证和获取协助。为了保障您的合法权益，我们设置了7日的冷静期，如果您在成功申请注销账号后的7日内再次登录的，即视为您撤回注销申请；若7日内未登录，则该账号将完成注销。具体内容可见《星禾软件账号注销协议》。");
                // 245 and 257 are fixed character offsets into the text appended above, and the
                // click span, white foreground and transparent background all share that range.
                // Editing the text means recomputing both numbers, and an offset past the text's
                // length makes setSpan throw.
                builder.setSpan(new NoLineClickSpan("1"), 245, 257, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 245, 257, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new BackgroundColorSpan(0x00000000), 245, 257, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod routes taps on the text to its clickable spans; without it,
                // spans in the content receive no clicks.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(builder);
            }
        }
    }

    public void setOnConfirmClick(onConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    public interface onConfirmClick {
        void onClick();
    }
}
