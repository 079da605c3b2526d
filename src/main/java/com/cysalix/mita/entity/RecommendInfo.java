package com.cysalix.mita.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Recommendation block that groups products by productGroupId.
 */
public class RecommendInfo {

    /**
     * id : 1
     * content : 内容
     * descript : 描述
     * imgUrl : 图片
     * productGroupId : 组id
     * productIdList : ["商品ID"]
     * title : 标题
     */

    public String id;
    public String content;
    /**
     * The JSON key is spelled "descript".
     */
    @SerializedName("descript")
    public String description;
    public String imgUrl;
    public String productGroupId;
    public String[] productIdList;
    public String title;
}
