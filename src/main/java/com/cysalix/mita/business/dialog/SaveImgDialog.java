/*
 * A centered dialog that shows one remote image and lets a long press save it to the device
 * gallery. setInfo loads the URL into the image view with Glide and remembers it. A long press
 * opens a SaveImgToLocalDialog whose save action derives a file path from that URL. It writes the
 * view's bitmap there unless the file already exists, then asks the media scanner to index the
 * file. The back button runs the optional callback and closes the dialog.
 */
package com.cysalix.mita.business.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cysalix.mita.R;
import com.cysalix.mita.commonui.dialog.BaseCenterDialog;
import com.cysalix.mita.util.BitmapUtils;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.ToastUtil;

import java.io.File;

public class SaveImgDialog extends BaseCenterDialog {

    private ImageView back;
    private ImageView img;
    private TextView save;
    /**
     * URL of the image last passed to setInfo. It is the key for the saved file's name, so
     * repeated saves of the same URL target the same file.
     */
    String imageUrl;

    private onConfirmClick onConfirmClick;

    public SaveImgDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_certificate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.back = findViewById(R.id.iv_back);
        this.img = findViewById(R.id.iv_img);
        this.save = findViewById(R.id.tv_save);
        // The callback runs first and dismiss() second; with no callback set, the button just
        // closes the dialog.
        back.setOnClickListener(v -> {
            if (onConfirmClick != null) {
                onConfirmClick.onClick();
            }
            dismiss();
        });

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SaveImgToLocalDialog dialog = new SaveImgToLocalDialog(getContext());
                dialog.show();
                dialog.setSaveOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The path depends only on imageUrl, so the later getFilePath calls used
                        // for the broadcast yield this same path.
                        String filePath = getFilePath(imageUrl);
                        File file = new File(filePath);
                        // An existing file means this URL was saved before, so only the scan
                        // broadcast and the success toast are repeated.
                        if (file.exists()) {
                            try {
                                //保存图片后发送广播通知更新数据库
                                Uri uri = Uri.parse("file://" + getFilePath(imageUrl));
                                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.showToastLong("保存成功");
                        } else {
                            // The bitmap is built from the ImageView at its current width and
                            // height, so the saved image is what the view holds rather than a
                            // fresh download of imageUrl.
                            int result = BitmapUtils.saveBitmap(BitmapUtils.getViewBitmap(img,
                                    0, img.getWidth(), img.getHeight()), getFilePath(imageUrl));
                            // A result of 1 counts as success; any other value shows the failure
                            // toast and sends no broadcast.
                            if (1 == result) {
                                try {
                                    //保存图片后发送广播通知更新数据库
                                    Uri uri = Uri.parse("file://" + getFilePath(imageUrl));
                                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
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
                // Returning true consumes the long press, so the view does not also deliver a
                // click.
                return true;
            }
        });
    }

    /**
     * Does nothing before show() or for an empty URL. imageUrl is set only when loading
     * starts, so it always matches the displayed image.
     */
    public void setInfo(String url) {
        if (img != null && !TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8))).into(img);
            imageUrl = url;
        }

    }


    public void setOnConfirmClick(onConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    public interface onConfirmClick {
        void onClick();
    }

    /**
     * The path is the MD5 of the key plus ".jpg" under DCIM/Camera on external storage; for
     * example, key "u" gives <external>/DCIM/Camera/<md5 of u>.jpg. Any exception is logged and
     * null is returned.
     */
    private String getFilePath(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(MD5Helper.md5(key));
            String md5FileName = sb.append(".jpg").toString();
            String picFile = Environment.getExternalStorageDirectory().getPath();
            return picFile + "/DCIM/Camera/" + md5FileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
