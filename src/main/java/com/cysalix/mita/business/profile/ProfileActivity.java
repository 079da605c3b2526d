/*
 * Shows the signed-in user's avatar, nickname and hash, and lets the user copy the hash, open the
 * nickname editor or replace the avatar. The views are filled only from AccountManager's user
 * LiveData, so an edit reaches the screen once the view model republishes the user. Replacing the
 * avatar goes through a permission check, a chooser dialog, a PhotoUtils capture or pick,
 * onActivityResult forwarding and onPhotoResult. It then starts an upload in ProfileViewModel,
 * whose outcome arrives on modifyAvaterResult.
 */
package com.cysalix.mita.business.profile;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yalantis.ucrop.util.PhotoUtils;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.profile.vm.ProfileViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/mine/personal")
public class ProfileActivity extends BaseDarkImmersiveActivity implements PhotoUtils.OnPhotoResultListener, EasyPermissions.PermissionCallbacks{
    private ProfileViewModel mViewModel;
    private SimpleDraweeView profileAvatar;
    private TextView profileNickname;
    private TextView profileMemHash;
    private TextView profileMobile;
    PhotoUtils photoUtils;
    /**
     * Order matters here: both click handlers treat index 0 as the camera and any other index as
     * the gallery.
     */
    String[] avatarSources = new String[]{"拍照", "相册"};
    int REQUEST_CODE_PHOTO = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.mViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        profileAvatar = findViewById(R.id.profile_avatar);
        profileNickname = findViewById(R.id.profile_nickname);
        profileMemHash = findViewById(R.id.profile_memHash);
        // PhotoUtils gets this activity as its listener, so captured or picked files come back
        // through onPhotoResult.
        this.photoUtils = new PhotoUtils(this);
        // The hash is copied only when the view holds text. Returning true consumes the long press
        // so no normal click follows it.
        profileMemHash.setOnLongClickListener(view -> {
            if (!TextUtils.isEmpty(profileMemHash.getText().toString())) {
                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("hash", profileMemHash.getText().toString()));
                ToastUtil.showToastLong(this, R.string.toast_copy_success);
            }
            return true;
        });
        findViewById(R.id.common_back).setOnClickListener(view -> finish());
        findViewById(R.id.profile_nickname_panel).setOnClickListener(view -> {
            ARouter.getInstance().build("/mine/personal/nickname").navigation(this);
        });
        findViewById(R.id.profile_avatar_panel).setOnClickListener(view -> useFile());

        // The observer is tied to the activity lifecycle, so user records posted by
        // ProfileViewModel after a nickname or avatar change refresh these views. Null emissions
        // are ignored.
        AccountManager.getInstance().userInfoLiveData.observe(this, userInfo -> {
            if (userInfo != null) {
                profileAvatar.setImageURI(userInfo.avatar);
                profileNickname.setText(userInfo.nickName);
                profileMemHash.setText(userInfo.memHash);
            }
        });
        // This re-enables the avatar panel that onPhotoResult disabled, so the panel stays locked
        // for the whole upload-then-modify sequence. On failure, second carries the server or
        // exception message that is shown.
        mViewModel.modifyAvaterResult.observe(this, booleanStringPair -> {
            findViewById(R.id.profile_avatar_panel).setEnabled(true);
            if (booleanStringPair.first) {
                ToastUtil.showToastLong(this, "修改成功");
            } else {
                ToastUtil.showToastLong(this, booleanStringPair.second);
            }
        });
    }

    @Override
    public void onPhotoResult(File file) {
        // Disabling the panel before the upload keeps a second pick from starting a parallel
        // upload until the result observer turns it back on.
        findViewById(R.id.profile_avatar_panel).setEnabled(false);
        mViewModel.uploadHeadImg(file);
        // The local file is shown at once as a preview. The server avatar replaces it when the
        // user LiveData emits the updated record.
        profileAvatar.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    @Override
    public void onPhotoCancel() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding PhotoUtils never sees the camera or gallery result, and
        // onPhotoResult is never called.
        this.photoUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    private void useFile() {
        // All three permissions must be held together. If any is missing, the request goes out
        // with code 1, which onPermissionsGranted checks before it shows the same chooser.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            new AlertDialog.Builder(this).setTitle("更换头像").setItems(avatarSources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        photoUtils.takePicture(ProfileActivity.this);
                    } else {
                        photoUtils.selectPicture(ProfileActivity.this);
                    }
                }
            }).create().show();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.read_write_camera_permission), 1, permissions);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the raw result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // useFile requests with code 1, so the chooser opens only when the grant answers the
        // avatar request.
        if (requestCode == 1) {
            new AlertDialog.Builder(this).setTitle("更换头像").setItems(avatarSources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        photoUtils.takePicture(ProfileActivity.this);
                    } else {
                        photoUtils.selectPicture(ProfileActivity.this);
                    }
                }
            }).create().show();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
