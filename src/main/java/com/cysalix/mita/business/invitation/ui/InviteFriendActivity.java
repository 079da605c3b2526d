/*
 * Builds the invite-friend page: a QR code for the user's invite link, the user's mobile number,
 * and buttons to share, copy or save the invite card. The card view cl_img is captured into the
 * bitmap field the first time a share or save needs it and reused afterwards. Saving asks for
 * storage permission through EasyPermissions, whose result comes back via
 * onRequestPermissionsResult to onPermissionsGranted, which repeats the save.
 */
package com.cysalix.mita.business.invitation.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.socialize.UMShareAPI;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.store.UrlStore;
import com.cysalix.mita.util.BitmapUtils;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.QRCodeUtils;
import com.cysalix.mita.util.ShareUtils;
import com.cysalix.mita.util.ToastUtil;
import com.cysalix.mita.util.UmengUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/invitation/invitefriend")
public class InviteFriendActivity extends BaseDarkImmersiveActivity implements EasyPermissions.PermissionCallbacks {

    private ImageView rq_code;
    private TextView user;
    private ConstraintLayout cl_img;
    /**
     * Cached snapshot of the invite card; null until the first WeChat, QQ or save tap, after which
     * later taps reuse it even if the card changes.
     */
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        findViewById(R.id.common_back).setOnClickListener(view -> finish());
        rq_code = findViewById(R.id.rq_code);
        cl_img = findViewById(R.id.cl_img);
        user = findViewById(R.id.tv_user);
        findViewById(R.id.tv_history).setOnClickListener(view -> {
            ARouter.getInstance().build("/invitation/invitationrecord").navigation(this);
        });
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        // The QR content is the invite URL formatted with the logged-in user's id, drawn at 800 by
        // 800 in black on white with the app logo overlaid at the 0.2 ratio; if generation returns
        // null the image view keeps its layout default.
        Bitmap qrBitmap = QRCodeUtils.createQRCodeBitmap(String.format(UrlStore.QRCODE_URL, AccountManager.getInstance().getUser().id), 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, logo, 0.2F);
        if (qrBitmap != null) {
            rq_code.setImageBitmap(qrBitmap);
        }
        user.setText(String.format("源自: %s", AccountManager.getInstance().getUser().mobile));
        // 分享目标：0 微信，1 QQ，2 微博
        findViewById(R.id.share_wechat_icon).setOnClickListener(view -> {
            if (bitmap == null){
                bitmap = BitmapUtils.getViewBitmap(cl_img, 0, cl_img.getWidth(), cl_img.getHeight());
            }
            UmengUtils.getInstance().share(this, bitmap, 0);
        });
        findViewById(R.id.share_qq_icon).setOnClickListener(view -> {
            if (bitmap == null){
                bitmap = BitmapUtils.getViewBitmap(cl_img, 0, cl_img.getWidth(), cl_img.getHeight());
            }
            UmengUtils.getInstance().share(this, bitmap, 1);
        });
        findViewById(R.id.share_weibo_icon).setOnClickListener(view -> {
            // Weibo receives the invite link text rather than the card image.
            UmengUtils.getInstance().share(this, String.format(UrlStore.QRCODE_URL, AccountManager.getInstance().getUser().id), 2);
        });
        findViewById(R.id.share_link_icon).setOnClickListener(view -> {
            // Copies the same invite URL the QR code encodes and reports the result in a toast.
            boolean flag = ShareUtils.copyStr(String.format(UrlStore.QRCODE_URL, AccountManager.getInstance().getUser().id),this);
            if (flag){
                ToastUtil.showToastLong("复制成功");
            }else {
                ToastUtil.showToastLong("复制失败");
            }
        });
        findViewById(R.id.share_download_icon).setOnClickListener(view -> {
            saveImg();
        });

    }
    private final int READ_PERMISSION = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case READ_PERMISSION:
                try {
                    // Runs after saveImg has already captured bitmap; the file path is fixed, so
                    // once the image exists every later save only reports that it was already
                    // saved.
                    if (new File(getFilePath("saveurls")).exists()) {
                        ToastUtil.showToastLong("图片已经保存");
                        return;
                    }
                    BitmapUtils.saveBitmap(bitmap, getFilePath("saveurls"));
                    // The media scanner broadcast makes the new file appear in the gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + getFilePath("saveurls")));
                    sendBroadcast(intent);
                    ToastUtil.showToastLong("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastLong( "保存失败");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private void saveImg() {

        if (bitmap == null){
            bitmap = BitmapUtils.getViewBitmap(cl_img, 0, cl_img.getWidth(), cl_img.getHeight());
        }
        // Both read and write storage permissions are needed; if either is missing, the request is
        // made and the save continues in onPermissionsGranted.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            try {
                if (new File(getFilePath("saveurls")).exists()) {
                    ToastUtil.showToastLong("图片已经保存");
                    return;
                }
                BitmapUtils.saveBitmap(bitmap, getFilePath("saveurls"));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath("saveurls")));
                sendBroadcast(intent);
                ToastUtil.showToastLong( "保存成功");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastLong("保存失败");
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.save_permission), READ_PERMISSION, perms);
        }

    }
    /**
     * Builds a path under DCIM/Camera on external storage named by the MD5 of the argument plus
     * .jpg, so the same argument always gives the same file. If hashing throws, null is returned,
     * and the callers' new File(null) then throws inside their try, ending in the save-failed
     * toast.
     */
    private String getFilePath(String url) {
        String file = null;
        try {
            String name = MD5Helper.md5(url);
            file = name + ".jpg";
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share SDK receive results from the apps it opened for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
