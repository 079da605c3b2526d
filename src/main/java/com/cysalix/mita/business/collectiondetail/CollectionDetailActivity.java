/*
 * Shows the detail screen for the collection item whose id arrives as the "id" intent extra.
 * CollectionDetailViewModel fetches the detail, and observers on its LiveData fill the views,
 * reveal the 3D button and start the model download. The transfer flow runs in steps: checkGive
 * answers through checkResult, which opens a phone-number dialog; checkMobileGive answers through
 * checkMobileResult, which opens /collection/transfer. The "use" action saves the item's resource
 * to the gallery once the storage permissions are held, downloading it first when no local copy
 * exists. Several click handlers read the cached detail from collectionLiveData, so they act only
 * after it has arrived.
 */
package com.cysalix.mita.business.collectiondetail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.collectiondetail.vm.CollectionDetailViewModel;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.dialog.SaveImgDialog;
import com.cysalix.mita.business.dialog.TransferCollectionDialog;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.download.CommonListener;
import com.cysalix.mita.download.DownloadManager;
import com.cysalix.mita.download.patch.PatchUtils;
import com.cysalix.mita.entity.CollectionInfo;
import com.cysalix.mita.util.MD5Helper;
import com.cysalix.mita.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.List;

import org.andresoviedo.util.android.ContentUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 收藏品详情
 */
@Route(path = "/detail/collection")
public class CollectionDetailActivity extends BaseDarkImmersiveActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Created in initObservers, which also fetches the detail, so every recreation fetches it again.
     */
    private CollectionDetailViewModel mViewModel;

    /**
     * collectionImg shows the cover image; img_lable shows the business label image, set only when
     * busLabelUrl is non-empty.
     */
    private SimpleDraweeView collectionImg,img_lable;
    private TextView collectionName;
    private TextView collectionNumber;
    private TextView collectionCollector;
    private TextView collectionCreator;
    private TextView collectionTime;
    private TextView collectionHash;

    /**
     * Phone number last confirmed in the transfer dialog. It is stored before checkMobileGive runs
     * so that the checkMobileResult observer can hand it to the transfer screen.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);

        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        // Opening the 3D viewer needs two things: a model name, which is set only when a detail
        // with a model3dUrl has arrived, and the unpacked .obj on disk. Otherwise a toast is shown
        // and nothing opens.
        findViewById(R.id.iv_3d).setOnClickListener(v -> {
            if (TextUtils.isEmpty(model3dName)) {
                ToastUtil.showToastLong("文件不存在");
                return;
            }
            File file = getModelFile();
            if (!file.exists()) {
                ToastUtil.showToastLong("文件加载中。。");

                return;
            }


            // Points ContentUtils at the folder that holds the .obj, which is files/models.
            ContentUtils.setCurrentDir(file.getParentFile());
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            URI.create(uri.toString());


            // collectionLiveData is read here without a null check. Reaching this line needs
            // model3dName, and only the detail observer sets it, so a detail has already been
            // delivered. immersiveMode is passed as the string "false", not as a boolean.
            ARouter.getInstance().build("/transfer/ModelActivity")
                    .withString("uri", uri.toString())
                    .withString("immersiveMode", "false")
                    .withString("name", mViewModel.collectionLiveData.getValue().productName)
                    .withString("public", mViewModel.collectionLiveData.getValue().makeProvideName)
                    .navigation();


        });

        collectionImg = findViewById(R.id.collection_img);
        img_lable = findViewById(R.id.img_lable);
        collectionName = findViewById(R.id.collection_name);
        collectionNumber = findViewById(R.id.collection_number);
        collectionCollector = findViewById(R.id.product_collector);
        collectionCreator = findViewById(R.id.product_creator);
        // collectionTime is bound to product_content and shows info.time. collectionHash is bound
        // to product_introduction and shows hashValue.
        collectionTime = findViewById(R.id.product_content);
        collectionHash = findViewById(R.id.product_introduction);

        // This same id feeds the display screen, checkGive, conformTransfer and the detail fetch
        // in initObservers.
        String id = getIntent().getStringExtra("id");
        findViewById(R.id.collection_display_container).setOnClickListener(v ->
                ARouter.getInstance()
                        .build("/collection/display")
                        .withString("id", id)
                        .navigation(this)

        );

        // The answer does not come back here; it arrives through the checkResult observer.
        findViewById(R.id.collection_send_container).setOnClickListener(v ->
                mViewModel.checkGive(id)

        );

        findViewById(R.id.collection_use_container).setOnClickListener(v ->
                use()
        );

        // Until the detail has arrived there is no certificate to show.
        findViewById(R.id.collection_cert_container).setOnClickListener(v -> {
            CollectionInfo info = mViewModel.collectionLiveData.getValue();
            if (info != null) {
                cert(info.certUrl);
            }
        });
        // Runs after every view field is assigned, because the observers write into those fields.
        initObservers(id);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void initObservers(final String id) {
        // The 3D button stays hidden until a detail carrying a model URL arrives. Once shown, it
        // is never hidden again.
        findViewById(R.id.iv_3d).setVisibility(View.GONE);
        mViewModel = new ViewModelProvider(this).get(CollectionDetailViewModel.class);
        mViewModel.getDetail(id);
        mViewModel.collectionLiveData.observe(this, collectionInfo -> {

            if (!TextUtils.isEmpty(collectionInfo.busLabelUrl)){
                img_lable.setImageURI(collectionInfo.busLabelUrl);
            }

            if (collectionInfo != null && !TextUtils.isEmpty(collectionInfo.model3dUrl)) {
                // Takes the text between the last "/" and the last ".". For example,
                // ".../m/robot.zip" gives "robot". The zip is unpacked into files/models and
                // getModelFile looks for robot.obj there, so the archive's .obj must share the
                // zip's base name.
                model3dName = collectionInfo.model3dUrl.substring(collectionInfo.model3dUrl.lastIndexOf("/") + 1, collectionInfo.model3dUrl.lastIndexOf("."));

                findViewById(R.id.iv_3d).setVisibility(View.VISIBLE);
            }

            // Runs on every update. downloadModel returns early on an empty URL or when the model
            // is already unpacked.
            downloadModel(collectionInfo.model3dUrl);
            // The remaining views are overwritten on every detail update.
            collectionImg.setImageURI(collectionInfo.productCoverUrl);
            collectionName.setText(collectionInfo.productName);
            collectionNumber.setText(collectionInfo.number);
            collectionCollector.setText(collectionInfo.userNickName);
            collectionCreator.setText(collectionInfo.makeProvideName);
            collectionTime.setText(collectionInfo.time);
            collectionHash.setText(collectionInfo.hashValue);
        });

        mViewModel.errorMsgLiveData.observe(this, s -> ToastUtil.showToastLong(CollectionDetailActivity.this, s));

        // result.first is true when the number passes the check. In that case the whole
        // CollectionInfo is sent as a parcelable together with the stored mobile. When false,
        // result.second is shown as a toast.
        mViewModel.checkMobileResult.observe(this, result -> {
            if (result.first) {
                ARouter.getInstance()
                        .build("/collection/transfer")
                        .withParcelable("collection", mViewModel.collectionLiveData.getValue())
                        .withString("mobile", mobile)
                        .navigation();

            } else {
                ToastUtil.showToastLong(result.second);
            }
        });

        mViewModel.checkResult.observe(this, result -> {
            // On success the phone-number dialog opens. On failure a NoticDialog explains why the
            // item cannot be transferred yet, and result.second is not used.
            if (result.first) {
                //点击确认转让
                //显示弹框，输入手机号
                conformTransfer(id);

            } else {
                NoticDialog dialog = new NoticDialog(this);
                dialog.show();
                dialog.setInfo("温馨提示", "本数字藏品尚未满足可以转赠的条件。\n\n您至少需要持有该数字藏品达到90天后，才可将其转赠给满十四周岁的实名用户。\n\n我们不支持任何形式的有偿转赠，请警惕欺诈风险。一旦发现异常行为，我们会对相关账户采取限制措施。");
            }
        });
    }

    /**
     * Base name of model3dUrl. It stays null until a detail with a model URL arrives, and
     * getModelFile uses it to locate the unpacked .obj.
     */
    private String model3dName;

    /**
     * Shows the certificate image in a SaveImgDialog. It is called only with a certUrl taken from
     * a loaded detail.
     */
    private void cert(String certUrl) {

        SaveImgDialog dialog = new SaveImgDialog(this);
        dialog.show();
        dialog.setInfo(certUrl);
    }

    private void use() {
        // Request code 1 is the one that onPermissionsGranted checks before resuming downloadPic.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            downloadPic();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.read_write_permission),
                    1,
                    perms);
        }
    }

    /**
     * Returns quietly if the detail has not loaded yet.
     */
    private void downloadPic() {
        CollectionInfo collectionInfo = mViewModel.collectionLiveData.getValue();
        if (collectionInfo == null){
            return;
        }
        // resourceUrl may point to an image or to an mp4 video.
        final String resourceUrl = collectionInfo.resourceUrl;
        if (TextUtils.isEmpty(resourceUrl)) {
            ToastUtil.showToast("资源文件不存在");
            return;
        }
        // A local copy is found by the hashed name from getFilePath. An image is inserted into
        // MediaStore, while a video is only announced to the media scanner. Both get the saved
        // toast.
        if (new File(getFilePath(resourceUrl)).exists()) {
            try {
                // The "mp4" test is a substring match on the whole URL, so any URL containing
                // "mp4" anywhere is treated as a video.
                if (!resourceUrl.contains("mp4")) {
                    MediaStore.Images.Media.insertImage(getContentResolver(), getFilePath(resourceUrl), "Mita", null);
                }

                ToastUtil.showToastLong("已保存至相册");
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getFilePath(resourceUrl))));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return;

        }
        // The file is written to the same path that the existence check above looked at, so a
        // later tap finds it and skips the download.
        new DownloadManager().download(this, resourceUrl, getFilePath(resourceUrl), null, new DownloadManager.IDownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String filePath) {
                ToastUtil.showToastLong("开始下载");
            }

            @Override
            public void onDownloadSuccess(String downloadUrl, String filePath) {
                // Adds the finished file to the gallery and scans it, with no toast; the saved
                // toast comes from the progress path.
                try {
                    Log.e("DownloadManager", "onDownloadSuccess");
                    if (!resourceUrl.contains("mp4")) {
                        MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "Mita", null);
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadError(String downloadUrl, String filePath) {
                Log.e("DownloadManager", "onDownloadError");
            }

            @Override
            public void onDownloadProgress(String downloadUrl, String filePath, long currentOffset, long totalLength) {
                Log.e("DownloadManager", "onDownloadProgress=" + currentOffset + "/" + totalLength);
                // A progress report where currentOffset equals totalLength counts as completion.
                // The file is added to the gallery and the saved toast is shown.
                if (currentOffset == totalLength) {
                    try {
                        Log.e("DownloadManager", "onDownloadSuccess");
                        if (!resourceUrl.contains("mp4")) {
                            MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "Mita", null);
                        }

                        ToastUtil.showToastLong("已保存至相册");
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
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


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 1, the one use() sends, resumes the save.
        if (requestCode == 1) {
            downloadPic();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Builds the local path from an MD5 of the URL plus an extension chosen by substring, checked
     * in this order: "mp4" gives <md5>.mp4 in DCIM/Camera, "zip" gives <md5>.zip in files/models,
     * and anything else gives <md5>.jpg in DCIM/Camera. A URL containing both "mp4" and "zip"
     * therefore counts as mp4. The method returns null if hashing throws.
     */
    private String getFilePath(String url) {
        try {
            String fileName = "";
            if (url.contains("mp4")) {
                fileName = ".mp4";
                fileName = MD5Helper.md5(url) + fileName;
            } else if (url.contains("zip")) {
                fileName = ".zip";
                fileName = MD5Helper.md5(url) + fileName;
                return getFilesDir() + "/models/" + fileName;

            } else {
                fileName = ".jpg";
                fileName = MD5Helper.md5(url) + fileName;

            }
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void conformTransfer(final String id) {
        final TransferCollectionDialog transferCollectionDialog = new TransferCollectionDialog(this);
        transferCollectionDialog.setConformDialog(new CommonListener<String>() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onFinish(String value) {
                // An empty entry shows the hint and leaves the dialog open. A non-empty entry is
                // sent for checking and closes the dialog.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToastLong(CollectionDetailActivity.this, R.string.input_hint_transfer_mobile);
                } else {
                    // Stored before the request, because the checkMobileResult observer reads it
                    // when the answer arrives.
                    mobile = value;
                    mViewModel.checkMobileGive(id, value);
                    transferCollectionDialog.dismiss();
                }
            }
        });

        transferCollectionDialog.show();
    }


    /** The unpacked model: model3dName's .obj under files/models, where downloadModel unzips to. */
    private File getModelFile() {
        // For a model named "robot" this is files/models/robot.obj.
        return new File(getFilesDir() + "/models/", model3dName + ".obj");
    }

    private void downloadModel(String model3dUrl) {
        // collections without a 3D model have no url to fetch
        if (TextUtils.isEmpty(model3dUrl)) {
            return;
        }

        // The model counts as fetched once its .obj is unpacked. A zip left by an interrupted
        // download or a failed unzip is fetched and unpacked again.
        if (getModelFile().exists()) {
            return;

        }
        // The zip goes to files/models/<md5>.zip by way of getFilePath, because the URL contains
        // "zip".
        new DownloadManager().download(this, model3dUrl, getFilePath(model3dUrl), null, new DownloadManager.IDownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String filePath) {

            }

            @Override
            public void onDownloadSuccess(String downloadUrl, String filePath) {
                try {
                    Log.e("DownloadManager", "onDownloadSuccess");

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadError(String downloadUrl, String filePath) {
                Log.e("DownloadManager", "onDownloadError");
            }

            @Override
            public void onDownloadProgress(String downloadUrl, String filePath, long currentOffset, long totalLength) {
                Log.e("DownloadManager", "onDownloadProgress=" + currentOffset + "/" + totalLength);
                // Unpacking happens here, when progress reaches the full length; onDownloadSuccess
                // only logs.
                if (currentOffset == totalLength) {
                    try {
                        PatchUtils.unzip(new File(filePath), getFilesDir() + "/models");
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
