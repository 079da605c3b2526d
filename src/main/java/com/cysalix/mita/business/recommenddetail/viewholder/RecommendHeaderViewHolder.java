/*
 * Shows the recommendation's HTML content in a WebView as the list header. Each bind rewrites
 * image tags to fit the view width. It then loads the markup directly as a UTF-8 HTML document
 * with no base URL.
 */
package com.cysalix.mita.business.recommenddetail.viewholder;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.cysalix.mita.R;
import com.cysalix.mita.commonui.adapter.JMultiTypeHFLAdapter;
import com.cysalix.mita.commonui.adapter.JViewHolder;

public class RecommendHeaderViewHolder extends JViewHolder<RecommendHeaderBean> {

    public WebView mWebView;

    public RecommendHeaderViewHolder(View itemView) {
        super(itemView);

        mWebView = itemView.findViewById(R.id.recommend_header_webview);
        // A transparent background lets the row's own background show behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings();
    }

    @Override
    public void bindViewHolder(RecommendHeaderBean bean, JMultiTypeHFLAdapter.ViewHolderDelegate<RecommendHeaderBean> delegate) {
        super.bindViewHolder(bean, delegate);

        String html = bean.content;
        // With null content nothing is loaded, so a reused holder keeps showing its previous page.
        if (html != null) {
            // Keep images within the view width
            html = html.replace("<img", "<img style=\"max-width:100%;height:auto\"");
            // loadData would read the text as URL-encoded, so "#" and "%" would cut or garble it.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
