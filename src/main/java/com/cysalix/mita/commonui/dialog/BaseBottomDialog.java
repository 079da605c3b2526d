/*
 * Gives subclasses a bottom sheet: the layout is set from getLayoutResId, then the window is made
 * transparent, full width and pinned to the bottom.
 */
package com.cysalix.mita.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cysalix.mita.R;

/**
 * A full-width sheet at the bottom of the screen. Subclasses give the layout and bind their views
 * after super.onCreate.
 */
public abstract class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        // Every bottom sheet uses the shared CommonDialog theme.
        super(context, R.style.CommonDialog);
    }

    /**
     * Called once, in onCreate, so the layout can't change after the dialog is first created.
     */
    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before the window is changed; a subclass that binds views after
        // super.onCreate finds them already inflated.
        setContentView(getLayoutResId());
        Window window = getWindow();
        // A transparent window background leaves the layout's own background as the only visible
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, with the height set by the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
