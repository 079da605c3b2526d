/*
 * Carries the HTML text that the recommendation header displays.
 */
package com.cysalix.mita.business.recommenddetail.viewholder;

public class RecommendHeaderBean {

    public String content;

    public RecommendHeaderBean(String content) {
        this.content = content;
    }
}
