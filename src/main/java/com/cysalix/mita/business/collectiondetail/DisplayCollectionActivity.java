/*
 * Shows the display image of the collection item whose id arrives in the intent.
 * DisplayCollectionViewModel.getDisplayImg loads the URL, and the image is drawn center-cropped
 * whenever displayLiveData updates. Saving needs the storage permissions first, requested with
 * code 1 and resumed in onPermissionsGranted. The image is then downloaded into DCIM/Camera under
 * a name hashed from the URL, and a media scan is broadcast for it.
 */
package com.cysalix.mita.business.collectiondetail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.vm.DisplayCollectionViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.download.DownloadManager;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.ToastUtil;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Opened from the detail screen's display area with the item id passed as the "id" extra.
 */
@Route(path = "/collection/display")
public class DisplayCollectionActivity extends BaseDarkImmersiveActivity implements EasyPermissions.PermissionCallbacks {

    private DisplayCollectionViewModel mViewModel;
    private SimpleDraweeView simpleDraweeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_collection);

        String id = getIntent().getStringExtra("id");
        mViewModel = new ViewModelProvider(this).get(DisplayCollectionViewModel.class);
        // The fetch starts before the observer is registered. LiveData delivers its latest value
        // when the observer becomes active, so an early result is not lost.
        mViewModel.getDisplayImg(id);

        simpleDraweeView = findViewById(R.id.display_collection_img);

        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        findViewById(R.id.save_img).setOnClickListener(v -> saveImg());
        mViewModel.displayLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The scale type is set again on every update, before the new URL is loaded.
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                simpleDraweeView.setImageURI(s);
            }
        });
        mViewModel.errorMsgLiveData.observe(this, s -> ToastUtil.showToastLong(DisplayCollectionActivity.this, s));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1) {
            downloadPic();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private void saveImg() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is matched in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            downloadPic();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.read_write_permission),
                    1,
                    perms);
        }
    }

    private void downloadPic() {
        // Does nothing until the display URL has been delivered.
        String imageUrl = mViewModel.displayLiveData.getValue();
        if (!TextUtils.isEmpty(imageUrl)) {

            // The same URL always maps to the same file name, so an image saved earlier only
            // produces the "already saved" toast, with no new download or scan.
            if (new File(getFilePath(imageUrl)).exists()) {

                ToastUtil.showToast("图片已保存");

                return;
            }
            new DownloadManager().download(this, imageUrl, getFilePath(imageUrl), null, new DownloadManager.IDownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String filePath) {

                }

                @Override
                public void onDownloadSuccess(String downloadUrl, String filePath) {
                    try {

                        // The scan path is rebuilt from imageUrl and equals the destination passed
                        // to download above.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(imageUrl))));


                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDownloadError(String downloadUrl, String filePath) {

                }

                @Override
                public void onDownloadProgress(String downloadUrl, String filePath, long currentOffset, long totalLength) {
                    // A progress report where currentOffset equals totalLength also triggers the
                    // scan, just as success does.
                    if (currentOffset == totalLength) {
                        try {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(imageUrl))));

                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDownloadCancel(String downloadUrl, String filePath) {

                }
            });
        }
    }

    /**
     * Always uses a .jpg name, <md5 of url>.jpg under DCIM/Camera in external storage, whatever
     * the URL ends with. It returns null if hashing throws.
     */
    private String getFilePath(String url) {
        try {
            String fileName = ".jpg";
            fileName = MD5Helper.md5(url) + fileName;
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
