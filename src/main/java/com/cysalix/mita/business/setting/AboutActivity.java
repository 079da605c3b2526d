/*
 * Shows the about screen with a hard-coded version label. The back button closes the screen, one
 * card opens the app's store listing, and the other asks UpdateUtils to check for an update. A
 * badge shows when UpdateUtils reports that an update exists. UpdateUtils is created in onCreate,
 * and activity results and permission results are forwarded to it.
 */
package com.cysalix.mita.business.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.UpdateUtils;

@Route(path = "/mine/about")
public class AboutActivity extends BaseDarkImmersiveActivity {

    UpdateUtils updateUtils;
    TextView updateBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        updateUtils = new UpdateUtils(this);

        findViewById(R.id.common_back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.about_comment_card).setOnClickListener(__ -> goComment());
        findViewById(R.id.about_update_card).setOnClickListener(__ -> checkUpdate());
        ((TextView) findViewById(R.id.tv_versionname)).setText("v1.0.0");

        updateBadge = findViewById(R.id.read);
        // The badge is set only here in onCreate, so it keeps this state while the screen stays
        // open, even if a later check finds an update.
        updateBadge.setVisibility(updateUtils.isUpdate() ? View.VISIBLE : View.GONE);
    }

    private boolean goComment() {
        // The market scheme is opened by whatever installed app handles it. If none does,
        // startActivity throws, the catch returns false, and the click lambda discards that
        // result, so the tap silently does nothing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void checkUpdate() {
        updateUtils.checkUpdate(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This guard skips forwarding when updateUtils has not been assigned yet.
        if (updateUtils != null) {
            updateUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage permission UpdateUtils asks for before the download comes back here.
        updateUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
