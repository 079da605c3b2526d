/*
 * Route path strings, one per screen, kept as compile-time constants so every caller names a
 * destination by the same value. Each path has at least two segments, and the first segment groups
 * related screens: other, main, collection, transfer, invitation, login, mine, detail, create,
 * order and collectiondetail. Some constants carry a short Chinese note describing the screen.
 */
package com.cysalix.mita.router;

public class RouterConstant {

    public static final String ROUTER_PATH_WEB_VIEW = "/other/h5";

    public static final String ROUTER_PATH_MAIN_HOME = "/main/home";

    public static final String ROUTER_PATH_DISPLAY_COLLECTION = "/collection/display";

    public static final String ROUTER_PATH_TRANSFER_COLLECTION = "/collection/transfer";

    public static final String ROUTER_PATH_TRANSFER_AIRDROP = "/collection/transfera/airdrop";

    public static final String ROUTER_PATH_TRANSFER_LIST = "/transfer/list";

    /**
     * Unlike the other paths, the last segment is in mixed case, so any lookup with this value has
     * to use it exactly as written.
     */
    public static final String ROUTER_PATH_MODEL_LIST = "/transfer/ModelActivity";

    public static final String ROUTER_PATH_INVITATION_RECORD = "/invitation/invitationrecord";

    public static final String ROUTER_PATH_INVITED_FRIEND = "/invitation/invitefriend";

    //一键登录
    public static final String ROUTER_PATH_ONE_KEY_LOGIN = "/login/onekey";

    public static final String ROUTER_PATH_PHONE_LOGIN = "/login/phone";

    public static final String ROUTER_PATH_PERSONAL_NICKNAME = "/mine/personal/nickname";

    public static final String ROUTER_PATH_PERSONAL_CENTER = "/mine/personal";

    public static final String ROUTER_PATH_SETTING = "/mine/setting";

    /**
     * Parent of the authorized and mobile paths, which extend it by one segment.
     */
    public static final String ROUTER_PATH_ACCOUNT = "/mine/account";

    public static final String ROUTER_PATH_SYSTEM_MESSAGE = "/mine/message";

    public static final String ROUTER_PATH_ABOUT = "/mine/about";

    public static final String ROUTER_PATH_SERVICE = "/mine/service";

    //交易详情
    public static final String ROUTER_PATH_ORDER_DETAIL = "/detail/order";

    //推荐详情
    public static final String ROUTER_PATH_RECOMMEND_DETAIL = "/detail/recommend";

    //创建订单
    public static final String ROUTER_PATH_CREATE_ORDER = "/create/order";

    //订单支付成功
    public static final String ROUTER_PATH_PAY_SUCCESS = "/order/paysuccess";

    public static final String ROUTER_PATH_ORDER_LIST = "/order/list";

    //分享给好友
    public static final String ROUTER_PATH_SHARE = "/mine/share";

    //解除授权码
    public static final String ROUTER_PATH_ACCOUNT_AUTHORIZED = "/mine/account/authorized";

    /**
     * Shares the /mine/account prefix with the account and authorized paths, yet each is a full,
     * distinct string.
     */
    public static final String ROUTER_PATH_ACCOUNT_MOBILE = "/mine/account/mobile";

    //账号注销
    public static final String ROUTER_PATH_ACCOUNT_UNREGISTER = "/mine/unregister";

    /**
     * Sits in the /detail group with the order, recommend and collection detail paths.
     */
    public static final String ROUTER_PATH_PRODUCT_DETAIL = "/detail/product";

    //宝贝详情开启
    public static final String ROUTER_PATH_COLLERCTIONDETAIL_OPEN = "/collectiondetail/open";

    //精灵详情
    public static final String ROUTER_PATH_COLLECTION_DETAIL = "/detail/collection";


}
