/*
 * Plain data holder for a banner: its id, title, text, image URL and link URL.
 */
package com.cysalix.mita.entity;

public class BannerBean {
    /**
     * id : 1
     * content :
     */

    public String id;
    public String content;
    public String imageUrl;
    public String linkUrl;
    public String title;
}
