/*
 * Hosts a WebView that keeps http, https and javascript: URLs in the page and hands every other
 * scheme to an external app through ACTION_VIEW. It forwards the page's file-upload requests to
 * the system chooser and returns the picked URIs in onActivityResult. When an orderId extra is
 * given, a PayStateViewModel is created, and every onResume after the first asks for the order's
 * status; a PAID status opens the order detail and closes this page. The WebView is destroyed in
 * onDestroy.
 */
package com.cysalix.mita.business.h5;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.h5.vm.PayStateViewModel;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.util.ToastUtil;

/**
 * Web page for agreements, notices, banners and payment. Links of other apps (pay apps) open
 * those apps; with an orderId extra, each return to the page asks whether the order is paid and
 * opens its detail once it is.
 */
@Route(path = "/other/h5")
public class WebActivity extends BaseLightImmersiveActivity implements IProtocolParser {

    /**
     * Request code that ties onActivityResult back to the file chooser started by
     * onShowFileChooser.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;

    private WebView webView;
    private String orderId;
    private PayStateViewModel payStateViewModel;
    /**
     * Pending upload callback from the WebView; it is held until the chooser returns, then cleared
     * once it has been answered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * False until the first onResume, so the resume that follows onCreate does not query the order
     * status.
     */
    private boolean shown;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes WebFunctionProvider to page scripts under the name "android"; this needs
        // JavaScript enabled, which is why it is switched on above.
        webView.addJavascriptInterface(new WebFunctionProvider(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The decision is made in interceptUrl: false lets the WebView load the URL
                // itself, and true means this activity has handled it.
                return interceptUrl(view, request.getUrl().toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return WebActivity.this.onShowFileChooser(view, callback, params.getAcceptTypes(), params.getMode());
            }
        });

        orderId = getIntent().getStringExtra("orderId");
        if (!TextUtils.isEmpty(orderId)) {
            // The view model and its observers exist only when an orderId is present; onResume
            // relies on payStateViewModel being null otherwise.
            payStateViewModel = new ViewModelProvider(this).get(PayStateViewModel.class);
            payStateViewModel.stateLivedata.observe(this, state -> {
                // Checks for null before comparing with STATUS_PAID; after a paid status the
                // detail page opens with the same id and this page finishes.
                if (state != null && state == OrderInfo.STATUS_PAID) {
                    ARouter.getInstance().build("/detail/order").withString("id", orderId).navigation(this);
                    finish();
                }
            });
            payStateViewModel.errorMsgLiveData.observe(this, msg -> ToastUtil.showToastLong(this, msg));
        }
        // A missing url extra leaves the WebView blank rather than loading anything.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pay app opens over this page; coming back to it is when the payment may be done.
        if (shown && payStateViewModel != null) {
            payStateViewModel.getStatus(orderId);
        }
        shown = true;
    }

    @Override
    public boolean interceptUrl(WebView webView, String url) {
        // Only these three prefixes are loaded in place; a scheme such as a pay app's link falls
        // through to an ACTION_VIEW intent.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No installed app handles the scheme, so a long toast is shown, and true is still
            // returned so the WebView does not try to load it.
            ToastUtil.showToastLong(this, "未安装可以打开该链接的应用");
        }
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, String[] acceptTypes, int mode) {
        // Returning true below obliges the activity to answer this callback later;
        // onFileChooserCallback does so once the chooser result arrives.
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]) ? acceptTypes[0] : "*/*";
        intent.setType(type);
        // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
        return true;
    }

    @Override
    public void onFileChooserCallback(Uri[] result) {
        // The callback is answered at most once; it is set to null afterwards, so a second result
        // is ignored.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // parseResult gives null when the user cancels, and that null is still passed on, so
            // the WebView learns the request is finished.
            onFileChooserCallback(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
