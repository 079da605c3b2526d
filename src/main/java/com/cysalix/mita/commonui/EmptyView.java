/*
 * Builds a vertical, centred stack of image, message and button in code, with no layout file.
 * showEmptyBtn fills all three in one call; a null button text hides the button, so the same view
 * serves plain empty states and ones with an action.
 */
package com.cysalix.mita.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.cysalix.mita.R;

/**
 * Empty, logged-out or error state of a list: an image, a message and an optional button.
 */
public class EmptyView extends LinearLayout {

    public interface IEmptyBtnClickListener {
        void onClickEmptyBtn();
    }

    /**
     * Created once in the constructor and reused by every showEmptyBtn call, which replaces their
     * contents.
     */
    private final ImageView image;
    private final TextView message;
    private final TextView button;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        message = new TextView(context);
        message.setTextColor(getResources().getColor(R.color.color_999));
        message.setGravity(Gravity.CENTER);
        button = new TextView(context);
        // Gives the generated button the resource id empty_btn, so it can be found by id like an
        // inflated view.
        button.setId(R.id.empty_btn);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundResource(R.drawable.btn_gradient_pink_circle);
        button.setGravity(Gravity.CENTER);
        // Padding is 10dp vertically and 30dp horizontally; at density 2 that is 20px and 60px.
        int padding = (int) (getResources().getDisplayMetrics().density * 10);
        button.setPadding(padding * 3, padding, padding * 3, padding);
        addView(image);
        addView(message);
        addView(button);
    }

    public void showEmptyBtn(@DrawableRes int icon, String msg) {
        // Two-argument form: no button text and no listener, so the button is hidden.
        showEmptyBtn(icon, null, msg, null);
    }

    public void showEmptyBtn(@DrawableRes int icon, String btnText, String msg, IEmptyBtnClickListener listener) {
        image.setImageResource(icon);
        message.setText(msg);
        button.setText(btnText);
        // GONE rather than INVISIBLE, so a hidden button takes no room and the image and message
        // stay centred.
        button.setVisibility(btnText == null ? View.GONE : View.VISIBLE);
        // The listener is replaced on every call; a null listener leaves a shown button that does
        // nothing when tapped.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickEmptyBtn();
            }
        });
    }
}
