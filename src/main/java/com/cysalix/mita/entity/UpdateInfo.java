/*
 * App update description read from JSON. Gson accepts either spelling of the download URL key, and
 * either needForceUpdate or forced for the force flag.
 */
package com.cysalix.mita.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {

    /**
     * appVersion : 1.4.0
     * clientType : 1
     * content : 1.优化了平台使用体验
     2.修复了部分安卓手机卸载安卓时的bug
     * forced : false
     * id : 299
     * title : 发现最新版本,是否前往更新?
     * upgradeTime :
     */

    public String appVersion;
    public String bundleId;
    public int clientType;
    public String content;
    @SerializedName(value = "downloadUrl", alternate = "downloadURL")
    public String downloadURL;
    @SerializedName(value = "needForceUpdate", alternate = "forced")
    public boolean forced;
    public String id;
    public String title;
    public String upgradeTime;

    private int buildBuildVersion;  //构建版本号, 取appVersion去掉所有.的数字值

    /**
     * Strips every dot and parses the rest; for example, "1.4.0" becomes "140" and then 140. The
     * result is cached in buildBuildVersion, which is returned unchanged (0 before any parse) when
     * appVersion is empty. A non-digit character makes parseInt throw NumberFormatException.
     */
    public int getBuildBuildVersion() {
        if (!TextUtils.isEmpty(appVersion))
            return buildBuildVersion = Integer.parseInt(appVersion.replace(".", ""));
        return buildBuildVersion;
    }
}
