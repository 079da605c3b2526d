/*
 * Tests the About screen, opened from the mine tab's about card. The first test checks the version
 * label, checks that the rating card starts a market view intent for the package, and checks that
 * an up-to-date result only toasts and opens no dialog. The second test advertises a newer version
 * on the server and follows the download through the update dialog: storage permission, a
 * DownloadManager request for files/mita.apk, progress read after a content change, and the
 * completion broadcast that closes the dialog with a toast.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.UpdataDialog;
import com.cysalix.mita.business.main.mine.MainMineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * About: version, rating, update check both ways and the download.
 */
public class AboutTest extends MineTestBase {

    private Activity openAbout() throws Exception {
        // click returns a controller for the activity the card started, and get gives that
        // activity.
        return click(openMineTab(USER1, MainMineFragment.class).requireView().findViewById(R.id.mine_about_card)).get();
    }

    @Test
    public void versionRatingAndUpToDate() throws Exception {
        Activity about = openAbout();
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tv_versionname)).getText().toString());

        about.findViewById(R.id.about_comment_card).performClick();
        Intent market = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.cysalix.mita"), market.getData());

        // The dialog count is recorded so the up-to-date case can prove that no dialog was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        about.findViewById(R.id.about_update_card).performClick();
        idleUntil(() -> toasted("当前为最新版本"), 5000);
        assertTrue(toasted("当前为最新版本"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newerVersionDownloadsAfterStoragePermission() throws Exception {
        // Raising the server's version above the v1.0.0 the app shows makes the update check offer
        // an update.
        server.state().appVersion.appVersion = "1.1.0";
        Activity about = openAbout();
        about.findViewById(R.id.about_update_card).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.common_cancle).getVisibility());

        dialog.findViewById(R.id.common_iknow).performClick();
        // Confirming switches the dialog to its progress layout before the permission is granted.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cl_progress).getVisibility());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Index 1 of the last permission request must be write storage.
        assertEquals(storage[1], shadowOf(about).getLastRequestedPermission().requestedPermissions[1]);
        grant(storage);
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission result is delivered by hand with request code 1, after the grant and the
        // install permission are set. The assertions below show this starts exactly one download.
        about.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        DownloadManager manager = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Cursor all = manager.query(new DownloadManager.Query());
        all.moveToFirst();
        // The id read from the query cursor is the key used to fetch the enqueued request.
        long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
        all.close();
        DownloadManager.Request request = downloads.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(Uri.parse(server.baseUrl() + "files/mita.apk"), shadowRequest.getUri());

        // A change of the downloads makes the dialog poll the progress (Robolectric's download
        // cursor answers the byte counts only through getLong, so they read as 0 here).
        TextView progress = dialog.findViewById(R.id.tv_progress);
        // No progress text is shown until the downloads change.
        assertEquals("", progress.getText().toString());
        // A change on the downloads URI makes the dialog read the progress.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        idleUntil(() -> progress.getText().toString().equals("正在更新(0%)"), 5000);
        assertEquals("正在更新(0%)", progress.getText().toString());

        // Done: nothing here installs packages, so the app says how to install.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id; with the status set to successful, the
        // dialog closes and shows the install hint.
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleUntil(() -> !dialog.isShowing(), 5000);
        assertFalse(dialog.isShowing());
        assertTrue(toasted("下载完成，请点击下拉列表的通知手动安装"));
    }
}
