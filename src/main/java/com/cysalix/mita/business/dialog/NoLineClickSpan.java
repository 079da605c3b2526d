/*
 * A clickable span for agreement text that routes to the in-app web page with one of two fixed
 * agreement URLs, and keeps the text's link colour without an underline.
 */
package com.cysalix.mita.business.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * An agreement link without underline: type "1" opens the user service agreement, "2" the
 * privacy policy.
 */
public class NoLineClickSpan extends ClickableSpan {

    private final String type;

    public NoLineClickSpan(String type) {
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // "2".equals(type) is null-safe, so a null type, like any value other than "2", opens the
        // service agreement.
        String url = "2".equals(type)
                ? "https://m.site.example/app_agreement_user_privacy.htm"
                : "https://m.site.example/app_agreement_user_service.htm";
        // Navigates with the clicked view's context, so the web page starts from the screen that
        // holds the text.
        ARouter.getInstance().build("/other/h5").withString("url", url).navigation(widget.getContext());
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Keeps the paint's link colour; only the underline is switched off.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
