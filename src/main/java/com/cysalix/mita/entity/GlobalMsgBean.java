/*
 * Wraps a system message for display, keeping its title as the comment text and its open URL, plus
 * a running flag that callers switch with setRuning.
 */
package com.cysalix.mita.entity;

public class GlobalMsgBean extends SystemInfo {

    private String comment;
    private String openUrl;
    private boolean isRuning;

    /**
     * Only title and openUrl are copied; openUrl goes into this class's private field, so the
     * inherited public openUrl and the other SystemInfo fields of the new object stay at their
     * defaults.
     */
    public GlobalMsgBean(SystemInfo systemInfo) {
        this.comment = systemInfo.title;
        openUrl = systemInfo.openUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isRuning() {
        return isRuning;
    }

    public void setRuning(boolean runing) {
        isRuning = runing;
    }
}
