/*
 * Tests the collection detail screen and the display screen it leads to, as opened from the owner
 * account's collection tab and fed by the test server's state. It checks the fields, the
 * certificate dialog and its long-press save, and downloading the resource after storage is
 * granted. It also checks unpacking a model archive to launch the 3D viewer, and saving the
 * display image. Saved files are found by the MD5 of their source URL and compared by length with
 * the server's files. ShadowGallery records what the app adds to the gallery.
 */
package com.cysalix.mita.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.cysalix.mita.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.business.collectiondetail.CollectionDetailActivity;
import com.cysalix.mita.business.collectiondetail.DisplayCollectionActivity;
import com.cysalix.mita.business.dialog.SaveImgDialog;
import com.cysalix.mita.business.dialog.SaveImgToLocalDialog;
import com.cysalix.mita.util.MD5Helper;

import org.andresoviedo.util.android.ModelActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The collection detail (fields, certificate, saving the resource, the 3D model) and the
 * display image.
 */
@Config(shadows = ShadowGallery.class)
public class CollectionDetailTest extends CollectionsBase {

    /**
     * These are both storage permissions in the order the app asks for them; grantStorage answers
     * with this same array.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The detail of 寒江雪 as the tab opens it, once loaded. */
    static ActivityController<CollectionDetailActivity> detail() throws Exception {
        row(collectionTab(OWNER), R.id.collection_name_number, "寒江雪").performClick();
        // open rebuilds the screen from the started intent, so the detail receives the extras the
        // row put on it.
        ActivityController<CollectionDetailActivity> controller = open(nextStartedActivity());
        idleUntil(() -> "寒江雪".equals(text(controller.get(), R.id.collection_name)), 10000);
        return controller;
    }

    /** Grants storage as the user would when the app asks for it. */
    static void grantStorage(Activity a) {
        // The permissions are first granted in the shadow application, so the app's own later
        // check passes. The callback with request code 1 then stands in for the system dialog
        // returning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    static File camera(String url) throws Exception {
        // Saved images go to DCIM/Camera, named by the MD5 of their URL plus .jpg, so a test can
        // find the file for any URL it reads from state.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + MD5Helper.md5(url) + ".jpg");
    }

    @Test
    public void detailShowsFieldsAndSavesCertificate() throws Exception {
        row(collectionTab(OWNER), R.id.collection_name_number, "寒江雪").performClick();
        Intent intent = nextStartedActivity();
        CollectionDetailActivity detail;
        // The server answers only after this block: the certificate is tapped before the detail
        // has arrived, and nothing opens.
        synchronized (state()) {
            // The screen is created and the certificate tapped while the lock is held, so both
            // happen before the server can reply.
            detail = CollectionsBase.<CollectionDetailActivity>open(intent).get();
            detail.findViewById(R.id.collection_cert_container).performClick();
            // Another dialog, or none at all, is acceptable here; only the certificate dialog must
            // be absent.
            assertFalse(ShadowDialog.getLatestDialog() instanceof SaveImgDialog);
        }
        idleUntil(() -> "寒江雪".equals(text(detail, R.id.collection_name)), 10000);
        assertEquals("12/1000", text(detail, R.id.collection_number));
        assertEquals("藏家小林", text(detail, R.id.product_collector));
        assertEquals("青岚工作室", text(detail, R.id.product_creator));
        // The content field shows the item's time value, read from the server state rather than
        // fixed in the test.
        assertEquals(state().item("5001").time, text(detail, R.id.product_content));
        assertEquals("0x3f9a1c7e5b2d4f6a8c0e1b3d5f7a9c2e4b6d8f0a", text(detail, R.id.product_introduction));

        detail.findViewById(R.id.collection_cert_container).performClick();
        Dialog cert = ShadowDialog.getLatestDialog();
        assertTrue(cert instanceof SaveImgDialog);
        // The long press is only tried once the image view has been laid out with a nonzero width.
        idleUntil(() -> cert.findViewById(R.id.iv_img).getWidth() > 0, 5000);
        cert.findViewById(R.id.iv_img).performLongClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof SaveImgToLocalDialog);
        // Saving from the long-press dialog writes the certificate under the name camera()
        // derives, then closes that dialog.
        save.findViewById(R.id.save).performClick();
        assertTrue(toasted("保存成功"));
        assertFalse(save.isShowing());
        assertTrue(camera(state().item("5001").certUrl).isFile());
        cert.findViewById(R.id.iv_back).performClick();
        assertFalse(cert.isShowing());
    }

    @Test
    public void resourceIsDownloadedToGalleryAfterPermission() throws Exception {
        CollectionDetailActivity detail = detail().get();
        detail.findViewById(R.id.collection_use_container).performClick();
        // Tapping use first requests storage, with read storage as the first permission named.
        assertEquals(STORAGE[0], shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        File saved = camera(state().product("110").resourceUrl);
        // The file is absent before the grant, so the file checked below must come from it.
        assertFalse(saved.exists());

        grantStorage(detail);
        assertTrue(toasted("已保存至相册"));
        assertTrue(ShadowGallery.inserted.contains(saved.getPath()));
        // The length matching the server's source file shows the whole file was written.
        assertEquals(new File("stubs/server/files/cover2.png").length(), saved.length());
    }

    @Test
    public void modelZipIsUnpackedAndOpensTheViewer() throws Exception {
        CollectionDetailActivity detail = detail().get();
        View model = detail.findViewById(R.id.iv_3d);
        assertEquals(View.VISIBLE, model.getVisibility());
        // The archive is unpacked into models/ under the app's files dir; the test waits up to 10
        // s for the .obj to appear.
        File obj = new File(detail.getFilesDir(), "models/hanjiangxue.obj");
        idleUntil(obj::isFile, 10000);
        assertTrue(obj.isFile());

        model.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ModelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file://" + obj.getAbsolutePath(), intent.getStringExtra("uri"));
        ModelActivity viewer = CollectionsBase.<ModelActivity>open(intent).get();
        // The viewer's visible texts are, in order, the name, the creator, the model URI and its
        // folder.
        assertEquals("[寒江雪, 青岚工作室, file://" + obj.getAbsolutePath() + ", " + obj.getParent() + "]",
                texts(viewer.getWindow().getDecorView()).toString());
    }

    @Test
    public void displayShowsTheImageAndSavesIt() throws Exception {
        detail().get().findViewById(R.id.collection_display_container).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(DisplayCollectionActivity.class.getName(), intent.getComponent().getClassName());
        DisplayCollectionActivity display = CollectionsBase.<DisplayCollectionActivity>open(intent).get();
        File saved = camera(state().item("5001").showUrl);
        SimpleDraweeView image = display.findViewById(R.id.display_collection_img);
        // Saving is only tried after the image view has been given a controller.
        idleUntil(() -> image.getController() != null, 10000);

        // The first tap asks for storage, and the grant starts the download; the file is waited
        // for because it is written after the callback returns.
        display.findViewById(R.id.save_img).performClick();
        grantStorage(display);
        idleUntil(saved::isFile, 10000);
        assertEquals(new File("stubs/server/files/show1.png").length(), saved.length());
        // A second tap, with the permission held and the file present, must produce this toast.
        display.findViewById(R.id.save_img).performClick();
        assertTrue(toasted("图片已保存"));
    }
}
