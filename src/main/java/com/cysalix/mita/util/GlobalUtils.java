package com.cysalix.mita.util;

import com.cysalix.mita.entity.GlobalMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide notice messages waiting to be shown and whether their animation runs.
 */
public class GlobalUtils {

    private static final GlobalUtils INSTANCE = new GlobalUtils();

    private final List<GlobalMsgBean> msgList = new ArrayList<>();

    public static GlobalUtils getInstance() {
        return INSTANCE;
    }

    public void endAnimation() {
        for (GlobalMsgBean msg : msgList) {
            msg.setRuning(false);
        }
    }

    public void clearMsg() {
        msgList.clear();
    }
}
