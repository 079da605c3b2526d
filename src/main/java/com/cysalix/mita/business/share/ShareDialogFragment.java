/*
 * Shows a full-screen share dialog with a card made of an image, a title, a fixed line of text and
 * a bundled QR code. Its buttons send the app's fixed share URL through UmengUtils, copy that URL
 * to the clipboard, or capture the card view as a bitmap and write it as a JPEG into the camera
 * folder of external storage. Saving checks storage permissions first. When they are missing, it
 * requests them with code 1, and EasyPermissions routes the grant back to onPermissionsGranted,
 * which repeats the same save. Results of share activities are passed on to UMShareAPI.
 */
package com.cysalix.mita.business.share;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.UMShareAPI;
import com.cysalix.mita.R;
import com.cysalix.mita.store.UrlStore;
import com.cysalix.mita.util.BitmapUtils;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.ShareUtils;
import com.cysalix.mita.util.ToastUtil;
import com.cysalix.mita.util.UmengUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 分享
 */
public class ShareDialogFragment extends DialogFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Filled from the arguments in onCreate; url is the image shown on the card, not the link
     * being shared, and name is the card's title.
     */
    public String url, name;

    ConstraintLayout constraintLayout;
    TextView nameView, contentView;
    ImageView qrCodeView;
    SimpleDraweeView simpleDraweeView;
    /**
     * Captured from the card view on the first save and reused afterwards, so later saves write
     * that first capture even if the view has changed since.
     */
    Bitmap bitmap;

    /**
     * The title is stored under the key name, which onCreate reads back into the name field.
     */
    public static ShareDialogFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        ShareDialogFragment fragment = new ShareDialogFragment();
        args.putString("url", url);
        args.putString("name", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments assumes they exist, which holds when the fragment is built through
        // newInstance.
        url = getArguments().getString("url");
        name = getArguments().getString("name");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.getAttributes();
        // 去掉dialog默认的padding,使其铺满屏幕
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both width and height match the parent, so the dialog fills the screen; it is set
        // in onStart because the dialog window exists by then.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout shows, and
        // DialogTopAnim supplies the window animations.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogTopAnim);
        return inflater.inflate(R.layout.activity_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        constraintLayout = view.findViewById(R.id.screenshot);
        nameView = view.findViewById(R.id.name);
        contentView = view.findViewById(R.id.content);
        qrCodeView = view.findViewById(R.id.qr_code);

        // The three share buttons pass the same fixed URL and differ only in the index 0, 1 or 2
        // given to UmengUtils.share.
        view.findViewById(R.id.share_wechat_icon).setOnClickListener(v -> {
            UmengUtils.getInstance().share(getActivity(), UrlStore.SHARE_URL, 0);
        });
        view.findViewById(R.id.share_qq_icon).setOnClickListener(v -> {
            UmengUtils.getInstance().share(getActivity(), UrlStore.SHARE_URL, 1);
        });
        view.findViewById(R.id.share_weibo_icon).setOnClickListener(v -> {
            UmengUtils.getInstance().share(getActivity(), UrlStore.SHARE_URL, 2);
        });
        // Copies the fixed share link, not the image url, and the toast reports whether
        // ShareUtils.copyStr returned true.
        view.findViewById(R.id.share_link_icon).setOnClickListener(v -> {
            if (ShareUtils.copyStr(UrlStore.SHARE_URL, requireActivity())) {
                ToastUtil.showToastLong("复制成功");
            } else {
                ToastUtil.showToastLong("复制失败");
            }
        });
        view.findViewById(R.id.share_download_icon).setOnClickListener(v -> {
            saveImg();
        });

        simpleDraweeView = view.findViewById(R.id.share_img);
        // An empty or null url falls back to the bundled share logo; otherwise the image is loaded
        // from that URL.
        if (TextUtils.isEmpty(url)) {
            simpleDraweeView.setImageResource(R.mipmap.share_logo);
        } else {
            simpleDraweeView.setImageURI(url);
        }

        // The title uses the same fallback: a fixed app name when name is empty.
        if (TextUtils.isEmpty(name)) {
            nameView.setText("觅塔");
        } else {
            nameView.setText(name);
        }
        contentView.setText("发现非凡的数字藏品，就在觅塔");
        qrCodeView.setImageResource(R.drawable.share_qrcode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI for the share flows started from this dialog.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 1 is the one saveImg requests with, and saveImg captured bitmap before making that
        // request, so the same image is written now.
        if (requestCode == 1) {
            try {
                BitmapUtils.saveBitmap(bitmap, getFilePath("saveurls"));

                // The media scanner broadcast with a file URI lets the new file show up in gallery
                // apps.
                Intent intent_update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent_update.setData(Uri.parse("file://" + getFilePath("saveurls")));
                requireActivity().sendBroadcast(intent_update);

                ToastUtil.showToastLong("保存成功");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastLong("保存失败");
            }
        }
    }

    private void saveImg() {
        if (bitmap == null) {
            // The capture uses the view's current width and height with a transparent background.
            bitmap = BitmapUtils.getViewBitmap(constraintLayout, Color.TRANSPARENT, constraintLayout.getWidth(), constraintLayout.getHeight());
        }

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Both read and write storage permission must already be held to save at once; otherwise
        // the save waits for the permission callback.
        if (EasyPermissions.hasPermissions(requireContext(), perms)) {
            try {
                BitmapUtils.saveBitmap(bitmap, getFilePath("saveurls"));
                Intent intent_update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent_update.setData(Uri.parse("file://" + getFilePath("saveurls")));
                requireActivity().sendBroadcast(intent_update);
                ToastUtil.showToastLong("保存成功");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastLong("保存失败");
            }
        } else {
            EasyPermissions.requestPermissions(ShareDialogFragment.this, getString(R.string.read_write_permission), 1, perms);
        }
    }

    /**
     * The argument is only hashed: the file name is its MD5 plus .jpg under DCIM/Camera, so the
     * constant key used by both save paths always gives one path and each save overwrites the
     * last. Returns null if hashing throws.
     */
    private String getFilePath(String url) {
        try {
            String hash = MD5Helper.md5(url);
            String filename = hash + '.' + "jpg";
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On denial nothing is saved and the dialog stays as it is.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
