/*
 * Checks the server for a newer build and, if there is one, shows a non-cancelable update dialog
 * whose confirm button downloads and installs the APK. Confirm runs through a storage-permission
 * request, and on Android O and later through the unknown-sources settings screen, before getFile
 * queues the file with the system DownloadManager. A ContentObserver on the downloads provider
 * starts 500 ms polling that posts byte counts to downLoadHandler, which feeds the listener or the
 * dialog's progress bar. A receiver catches completion, closes the progress machinery and launches
 * the installer. The host Activity must forward onRequestPermissionsResult and onActivityResult
 * here, and must call ondestory when it is torn down.
 */
package com.cysalix.mita.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysalix.mita.BuildConfig;
import com.cysalix.mita.R;
import com.cysalix.mita.api.GlobalService;
import com.cysalix.mita.business.dialog.NoticDialog;
import com.cysalix.mita.business.dialog.UpdataDialog;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.UpdateInfo;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateUtils implements EasyPermissions.PermissionCallbacks {
    private DownloadChangeObserver downloadObserver;
    private BroadcastReceiver downLoadBroadcast;
    private Activity actvity;
    private long downloadId;
    private String downloadUrl;
    /**
     * Message code used both when posting progress and when handling it.
     */
    public final int HANDLE_DOWNLOAD = 1;
    /**
     * Reported to the listener as the final progress value once the download completes.
     */
    public static final float UNBIND_SERVICE = 1.0f;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so UpdateUtils must be
     * created on a thread that has one, normally the main thread.
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With a listener, progress is a fraction and is sent only when the total is known
            // (arg2 > 0), which avoids dividing by zero. Without a listener, it becomes a
            // percentage on the dialog, e.g. 2,500,000 of 10,000,000 bytes gives 0.25 and then 25.
            if (onProgressListener != null && HANDLE_DOWNLOAD == msg.what) {
                if (msg.arg1 >= 0 && msg.arg2 > 0)
                    onProgressListener.onProgress((float) msg.arg1 / msg.arg2);
            } else {
                if (HANDLE_DOWNLOAD == msg.what && m_progressDlg != null) {
                    m_progressDlg.setProgress((int) (((float) msg.arg1 / msg.arg2) * 100));
                }
            }
        }
    };
    private ScheduledExecutorService scheduledExecutorService;
    private DownloadManager downloadManager;
    private String title;
    private OnProgressListener onProgressListener;
    private UpdataDialog m_progressDlg;
    private boolean isUpdate;
    private boolean isFirstUpdate = true;//针对强制更新和提示更新，只弹一次

    private boolean isForce = true;//针对强制更新和提示更新，只弹一次

    public UpdateUtils(Activity actvity) {
        this.actvity = actvity;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void checkUpdate(boolean isToast) {
        // Trace: both flags start true, so the first check always runs. A non-forced update sets
        // isForce false, and cancelling it sets isFirstUpdate false, so every later call returns
        // here. A forced update keeps isForce true and is checked again each time.
        if(!isForce&&!isFirstUpdate) return;
        Map<String, String> param = new HashMap<>();
        param.put("_api_key", "YOUR_API_KEY");
        param.put("appKey", "YOUR_APP_KEY");
        param.put("buildBuildVersion", BuildConfig.buildBuildVersion + "");
        RetrofitStore.getDefault().create(GlobalService.class).checkUpdateInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptyObserver<Result<UpdateInfo>>() {
            @Override
            public void onNext(Result<UpdateInfo> objectResult) {
                super.onNext(objectResult);
                if (objectResult == null
                        || !objectResult.isSuccess()
                        || objectResult.data == null
                        || objectResult.data.getBuildBuildVersion() <= BuildConfig.buildBuildVersion) {
                    // No newer build, a failed result or missing data all end here; the message
                    // appears only for user-initiated checks.
                    if (isToast) {
                        ToastUtil.showToastLong("当前为最新版本");
                    }
                } else {
                    // Each newer-build response builds a new dialog, which replaces the reference
                    // the handler and close() use.
                    m_progressDlg = new UpdataDialog(actvity);
                    m_progressDlg.setCancelable(false);
                    m_progressDlg.show();
                    isUpdate = true;
                    // Blank content and title fall back to defaults; the third setInfo argument is
                    // true only for non-forced updates.
                    if (TextUtils.isEmpty(objectResult.data.content)) {
                        objectResult.data.content = "请更新应用内容区域";
                    }
                    String dialogTitle = TextUtils.isEmpty(objectResult.data.title) ? "提示" : objectResult.data.title;
                    isForce = objectResult.data.forced;
                    m_progressDlg.setInfo(dialogTitle, objectResult.data.content,!objectResult.data.forced);
                    m_progressDlg.setOnConfirmClick(new NoticDialog.onConfirmClick() {
                        @Override
                        public void onClick() {
                            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            boolean hasPermissions = EasyPermissions.hasPermissions(actvity, perms);
                            try {
                                // The parsed URI is kept in a field so the permission and settings
                                // callbacks can resume the download without the server response.
                                uri = Uri.parse(objectResult.data.downloadURL);
                                if (uri != null) {
                                    if (hasPermissions) {
                                        checkFile(uri, "mita.apk", "10");
                                    } else {
                                        // Request code 1 is matched in onPermissionsGranted, which
                                        // then calls checkFile with the stored URI.
                                        EasyPermissions.requestPermissions(actvity, actvity.getResources().getString(R.string.read_write_permission),
                                                1, perms);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while parsing or starting the download dismisses the
                                // update dialog and shows an error toast.
                                e.printStackTrace();
                                m_progressDlg.dismiss();
                                ToastUtil.showToast("错误");
                            }
                        }
                    });

                    m_progressDlg.setOnonCancelClick(new NoticDialog.onConfirmClick() {
                        @Override
                        public void onClick() {
                            // Marks the prompt as already declined, which together with isForce
                            // decides the early return in checkUpdate.
                            isFirstUpdate =false;

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network errors go only to the base observer; no message is shown, even when
                // isToast is true.
                super.onError(e);
            }
        });
    }

    Uri uri;

    public void checkFile(Uri uri, String title, String size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without install permission, the download does not start. The dialog sends the user
            // to the settings screen with request code 3, and onActivityResult calls checkFile
            // again, which repeats this check.
            if (!actvity.getPackageManager().canRequestPackageInstalls()) {
                NoticDialog dialog = new NoticDialog(actvity);
                dialog.show();
                dialog.setInfo("提示", "请开启安装未知应用权限");
                dialog.setOnConfirmClick(new NoticDialog.onConfirmClick() {
                    @Override
                    public void onClick() {
                        Uri packageURI = Uri.parse("package:" + actvity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        actvity.startActivityForResult(intent, 3);

                    }
                });
            } else {
                try {
                    getFile(uri, title, size);
                } catch (Throwable e) {
                    e.printStackTrace();
                    m_progressDlg.dismiss();
                    ToastUtil.showToast("错误");
                }
            }
        } else {
            try {
                getFile(uri, title, size);
            } catch (Throwable e) {
                e.printStackTrace();
                m_progressDlg.dismiss();
                ToastUtil.showToast("错误");
            }
        }

    }

    /**
     * 通过系统下载器下载安装包，返回下载任务id
     */
    public long getFile(Uri uri, String title, String size) throws Throwable {
        try {
            this.title = title;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // A second confirm, or a retry after the settings screen, replaces the earlier
            // download's observer, receiver and progress timer, so those are released first.
            unregisterContentObserver();
            unregisterBroadcast();
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
            }
            // The observer's constructor creates a new scheduler, so the old one must be shut down
            // before this line, or its polling task would keep running.
            downloadObserver = new DownloadChangeObserver();
            registerContentObserver();

            // Either Wi-Fi or mobile data may be used, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            //下载目录
            File file = new File(actvity.getExternalFilesDir(null), title);
            // Any earlier APK with the same name is removed, so the download lands at exactly the
            // path the pre-O install branch rebuilds from title.
            if (file.exists()) {
                file.delete();
            }
            Uri uris = Uri.fromFile(file);
            request.setDestinationUri(uris);
            request.setTitle(title);
            request.setDescription("下载完后请点击打开");
            request.setMimeType("application/vnd.android.package-archive");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
            }
            request.setVisibleInDownloadsUi(true);
            // The receiver is registered before enqueueing so the completion broadcast for this id
            // cannot arrive unheard.
            registerBroadcast();
            downloadManager = (DownloadManager) actvity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Stored for the polling query and for matching the completion broadcast.
            downloadId = downloadManager.enqueue(request);
            return downloadId;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 注册下载广播接受者
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downLoadBroadcast = new DownLoadBroadcast();
        actvity.registerReceiver(downLoadBroadcast, intentFilter);
    }

    private class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            // Passing the handler makes the system deliver onChange on the handler's thread.
            super(downLoadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change starts polling every 500 ms from now on; the shutdown check is needed
            // because scheduling on a shut-down executor throws RejectedExecutionException.
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 500,
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * 更新下载进度
     */
    private void updateProgress() {
        int[] bytesAndStatus = getBytesAndStatus(downloadId);

        // Bytes so far and total size go in arg1 and arg2; the status goes as the message object.
        downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }

    /**
     * 根据返回值，判断下载状态和进度
     *
     * @param downloadId
     * @return int[] bytesAndStatus ONE, TWO,THREE 分别为已经下载的字节数，总字节数和下载状态
     */
    private int[] getBytesAndStatus(long downloadId) {
        // Defaults are returned when no row matches; the listener branch ignores them because arg1
        // is negative.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1) {
            // Resumes the confirm flow with the URI stored before the permission prompt.
            checkFile(uri, "mita.apk", "10");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions routes the result to the two callbacks above only if the host Activity
        // forwards its result here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private class DownLoadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id reads as -1, which the check below rejects, as it does any download
            // other than the one this instance queued.
            long downLoadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Uri uri = null;

            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    if (downloadId == downLoadId && downLoadId != -1
                            && downloadManager != null) {
                        try {
                            uri = downloadManager
                                    .getUriForDownloadedFile(downloadId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops polling, drops pending progress messages and dismisses the dialog
                        // before the installer takes over.
                        close();

                        Intent install = new Intent(Intent.ACTION_VIEW);
                        if (uri != null) {
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From O on, the content URI from DownloadManager is used with a read
                            // grant. Below O, a file URI is rebuilt from the external files dir
                            // and title, adding ".apk" when missing: "mita" becomes "mita.apk",
                            // while "mita.apk" stays as it is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                install.setDataAndType(uri,
                                        "application/vnd.android.package-archive");
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                install.addCategory(Intent.CATEGORY_DEFAULT);
                                if (!title.contains(".apk")) {
                                    title += ".apk";
                                }
                                install.setDataAndType(Uri.fromFile(new File(actvity.getExternalFilesDir(null).getPath(),title)),
                                        "application/vnd.android.package-archive");
                            }
                            // When no installer resolves, the user is told to install from the
                            // download notification and the Activity stays open; otherwise it
                            // finishes after launching the installer.
                            if (install.resolveActivity(actvity.getPackageManager()) != null) {
                                actvity.startActivity(install);
                                actvity.finish();
                            } else {
                                Toast.makeText(actvity.getApplicationContext(), "下载完成，请点击下拉列表的通知手动安装", Toast.LENGTH_SHORT).show();

                            }
                        }

                        // The listener gets 1.0 even when the file URI could not be obtained.
                        if (onProgressListener != null)
                            onProgressListener.onProgress(UNBIND_SERVICE);
                    }
                    break;
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    break;
            }
        }
    }

    /**
     * Listener接口，进度刷新接口对象
     */
    public interface OnProgressListener {
        void onProgress(float progress);
    }

    public void setOnProgressListener(
            OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }


    /**
     * Leaves the receiver and observer registered; ondestory releases those as well.
     */
    private void close() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        if (downLoadHandler != null) {
            downLoadHandler.removeCallbacksAndMessages(null);
        }
        if (m_progressDlg != null && m_progressDlg.isShowing()) {
            m_progressDlg.dismiss();
        }

    }

    private void unregisterBroadcast() {
        if (downLoadBroadcast != null) {
            actvity.unregisterReceiver(downLoadBroadcast);
            // Cleared so repeated calls skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is not registered.
            downLoadBroadcast = null;
        }
    }

    private void registerContentObserver() {
        if (downloadObserver != null) {
            // Watches the downloads provider without descendants; any change there triggers
            // onChange and with it progress polling.
            actvity.getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"), false,
                    downloadObserver);
        }
    }

    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            if (actvity.getContentResolver() != null) {
                actvity.getContentResolver().unregisterContentObserver(downloadObserver);
            }
        }
    }

    /**
     * Call from the host's onDestroy. The Activity reference is dropped, so methods that use it
     * must not run afterwards.
     */
    public void ondestory() {
        close();
        unregisterBroadcast();
        unregisterContentObserver();
        if (actvity != null) {
            actvity = null;
        }
    }

    public void getFileStr(long down_id) {
        DownloadManager dm = (DownloadManager) actvity
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query()
                .setFilterById(down_id));
        if (c != null) {

            if (c.moveToFirst()) {
                c.getString(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                c.getString(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            }
            c.close();
        }
    }

    private void update(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        actvity.startActivity(intent);
        actvity.finish();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 comes back from the unknown-sources settings screen; checkFile checks the
        // permission again and shows the prompt again if it is still off.
        if (requestCode == 3) {
            if (uri != null)
                checkFile(uri, "mita.apk", "10");
        }
    }
}
