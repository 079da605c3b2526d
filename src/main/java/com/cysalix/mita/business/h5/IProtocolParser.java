/*
 * Contract for a web view handler that intercepts URLs and drives the file picker, from opening it
 * to returning the chosen file URIs.
 */
package com.cysalix.mita.business.h5;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public interface IProtocolParser {

    /**
     * 协议拦截
     */
    boolean interceptUrl(WebView webView, String url);

    /**
     * 选择本地图片的响应
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, String[] acceptTypes, int mode);

    /**
     * 选择图片后的回调
     */
    void onFileChooserCallback(Uri[] result);


}
