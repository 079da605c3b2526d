/*
 * Checks the customer service screen. It shows a QR image in a SimpleDraweeView, and a long press
 * saves that image through SaveImgToLocalDialog. The first long press asks for storage permission,
 * and the test delivers the grant by hand before confirming the dialog. The saved file is named by
 * the md5 of QR_URL under DCIM/Camera. A second save gives a different toast. The failure test
 * turns DCIM/Camera into a plain file, so the save cannot write there.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SaveImgToLocalDialog;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.util.MD5Helper;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Customer service: the QR image from the shipped config, long press to save.
 */
public class ServiceTest extends MineTestBase {

    /**
     * The order matters: index 1, write storage, is what the permission request check compares.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Its md5 names the saved file, so it must equal the image URI the screen loads.
     */
    private static final String QR_URL = "android.resource://com.cysalix.mita/drawable/service_qrcode";

    private Activity openService() throws Exception {
        return click(openMineTab(USER1, MainMineFragment.class).requireView().findViewById(R.id.mine_service_card)).get();
    }

    @Test
    public void qrShowsAndLongPressSavesAfterPermission() throws Exception {
        Activity service = openService();
        SimpleDraweeView qr = service.findViewById(R.id.service_qrcode);
        assertTrue(qr.hasController());

        qr.performLongClick();
        assertEquals(STORAGE[1], shadowOf(service).getLastRequestedPermission().requestedPermissions[1]);
        grant(STORAGE);
        // The permission result is passed straight to the activity with request code 1, so the
        // test relies on the screen asking with that code.
        service.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        save();
        assertTrue(toasted("保存成功"));
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + MD5Helper.md5(QR_URL) + ".jpg");
        assertTrue(saved.length() > 0);

        // The file now exists, so the second save gives the already-saved toast.
        qr.performLongClick();
        save();
        assertTrue(toasted("图片已保存成功"));
    }

    @Test
    public void failedSaveSaysSo() throws Exception {
        // A file where the camera folder should be: nothing can be written there.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // A regular file named Camera sits where the folder would be, so the save cannot create
        // its file there.
        dcim.mkdirs();
        new File(dcim, "Camera").createNewFile();
        // Permissions are granted before the screen opens, so the long press goes straight to the
        // save dialog.
        grant(STORAGE);
        Activity service = openService();
        service.findViewById(R.id.service_qrcode).performLongClick();
        save();
        assertTrue(toasted("保存失败"));
    }

    /**
     * Confirms the latest save dialog and requires that it is dismissed after the click.
     */
    private static void save() {
        SaveImgToLocalDialog dialog = (SaveImgToLocalDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
    }
}
