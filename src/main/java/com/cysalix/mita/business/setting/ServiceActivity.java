/*
 * Shows a customer-service QR code taken from the global config, and a long press saves it to the
 * device gallery. Saving needs both storage permissions through EasyPermissions. If they are
 * granted, a save dialog opens at once. Otherwise they are requested with code 1, and
 * onPermissionsGranted opens the same kind of dialog. The saved image is a bitmap drawn from the
 * on-screen view. It goes to DCIM/Camera under external storage, named by the MD5 of the QR URL,
 * so saving the same URL again finds the file and only reports success.
 */
package com.cysalix.mita.business.setting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SaveImgToLocalDialog;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.store.GlobalConfigStore;
import com.cysalix.mita.util.BitmapUtils;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.ToastUtil;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/mine/service")
public class ServiceActivity extends BaseDarkImmersiveActivity implements EasyPermissions.PermissionCallbacks {

    SimpleDraweeView qrCode;
    /**
     * fileName is rewritten as a side effect of every getFilePath call. serviceQRUrl holds either
     * the configured URL or the fallback name; both only serve as the key hashed into the file
     * name.
     */
    String fileName, serviceQRUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        qrCode = findViewById(R.id.service_qrcode);
        findViewById(R.id.common_back).setOnClickListener(view -> finish());
        // The config value is fetched and stored in the same condition. When it is empty, the view
        // gets no image and serviceQRUrl falls back to a fixed name, so getFilePath still has a
        // string to hash.
        if (!TextUtils.isEmpty(serviceQRUrl = GlobalConfigStore.getInstance().getServiceQRUrl())) {
            qrCode.setImageURI(serviceQRUrl);
        } else {
            serviceQRUrl = "test.jpg";
        }

        qrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveQrCode();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private void saveQrCode() {
        // hasPermissions is true only if both permissions are granted; if either is missing, both
        // are requested together.
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            SaveImgToLocalDialog saveDialog = new SaveImgToLocalDialog(this);
            saveDialog.show();
            saveDialog.setSaveOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file already named by this URL's hash counts as saved. A media scan
                    // broadcast is still sent so the gallery indexes it.
                    if (new File(getFilePath(serviceQRUrl)).exists()) {
                        try {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(serviceQRUrl))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showToastLong("图片已保存成功");
                    } else {
                        Bitmap bitmap = BitmapUtils.getViewBitmap(qrCode, 0, qrCode.getWidth(), qrCode.getHeight());
                        // saveBitmap returning 1 is treated as success; any other value shows the
                        // failure toast.
                        if (1 == BitmapUtils.saveBitmap(bitmap, getFilePath(serviceQRUrl))) {
                            try {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(serviceQRUrl))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.showToastLong("保存成功");
                        } else {
                            ToastUtil.showToastLong("保存失败");
                        }
                    }
                }
            });
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.read_write_permission), 1, perms);
        }
    }

    private String getFilePath(String url) {
        String filePath = null;
        try {
            // The same URL always hashes to the same name, which is what lets the existence checks
            // recognise an earlier save.
            fileName = MD5Helper.md5(url) + ".jpg";
            Log.e("tag", "fileName=" + fileName);
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName; // 图片保存路径
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets EasyPermissions call back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only the request made with code 1 in saveQrCode() is handled here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This dialog differs from the one in saveQrCode. An existing file only shows the toast
        // with no scan broadcast, while a new save is also inserted into MediaStore before the
        // broadcast.
        if (requestCode == 1) {
            SaveImgToLocalDialog saveDialog = new SaveImgToLocalDialog(this);
            saveDialog.show();
            saveDialog.setSaveOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (new File(getFilePath(serviceQRUrl)).exists()) {
                        ToastUtil.showToastLong("图片已保存成功");
                    } else {
                        Bitmap bitmap = BitmapUtils.getViewBitmap(qrCode, 0, qrCode.getWidth(), qrCode.getHeight());
                        if (1 == BitmapUtils.saveBitmap(bitmap, getFilePath(serviceQRUrl))) {
                            try {
                                // The title passed here is fileName, which the getFilePath call in
                                // this same statement has just set from the URL hash.
                                MediaStore.Images.Media.insertImage(getContentResolver(), getFilePath(serviceQRUrl),
                                        fileName, null);
                                // 最后通知图库更新
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(serviceQRUrl))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.showToastLong("保存成功");
                        } else {
                            ToastUtil.showToastLong("保存失败");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
