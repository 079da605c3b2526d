/*
 * Declares the account endpoints: sending verification codes, code and operator login that return
 * a String result, logout, reading and editing the profile, identity verification, account
 * deletion, changing the mobile number and the invite record. Most calls post a string map as the
 * request body, while sendVerifyCode sends form-encoded fields instead.
 */
package com.cysalix.mita.api;

import com.cysalix.mita.business.invitation.vm.InviteRecordBean;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.UserInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Login calls return their String payload inside Result; other mutating calls carry no typed
 * payload.
 */
public interface UserService {

    //获取验证码
    @POST("mobile/sendvercode")
    @FormUrlEncoded
    Observable<Result<Object>> sendVerifyCode(@FieldMap Map<String,String> params);

    //手机验证码登录
    @POST("login/mobile/code/v2")
    Observable<Result<String>> verifyCodeLogin(@Body Map<String, String> params);

    //本机号码一键登录
    @POST("login/operator")
    Observable<Result<String>> verifyOperatorLogin(@Body Map<String, String> params);

    //用户登出
    @POST("user/logout")
    Observable<Result<Object>> logout();

    //获取用户信息
    @GET("user/info/v2")
    Observable<Result<UserInfo>> getUserInfo();

    //修改昵称
    @POST("user/modify/nickname/v2")
    Observable<Result<Object>> modifyNickName(@Body Map<String, String> params);

    //修改头像
    @POST("user/modify/avatar")
    Observable<Result<Object>> modifyAvatar(@Body Map<String, String> params);

    //实名认证申请
    @POST("user/identity/apply")
    Observable<Result<Object>> identityAuthorize(@Body Map<String, String> params);

    //注销账号
    @POST("mobile/sendvercode/logoff")
    Observable<Result<Object>> sendLogoffVerifyCode();

    /**
     * The account deletion request; its code is sent separately through sendLogoffVerifyCode,
     * which takes no parameters.
     */
    @POST("user/logoff/v2")
    Observable<Result<Object>> logoff(@Body Map<String, String> params);

    //修改手机号
    @POST("mobile/sendvercode/changemobile/v2")
    Observable<Result<Object>> updateMobileVerifyCode(@Body Map<String, String> params);

    /**
     * Posts to the change-mobile code path with no body, unlike updateMobileVerifyCode on the v2
     * path, which sends a map.
     */
    @POST("mobile/sendvercode/changemobile")
    Observable<Result<Object>> changeMobile();

    /**
     * Separate endpoints handle the old number and the new number, each with its own body map.
     */
    @POST("user/modify/mobile/old/v2")
    Observable<Result<Object>> changeMobileForOld(@Body Map<String, String> params);

    @POST("user/modify/mobile/new/v2")
    Observable<Result<Object>> changeMobileForNew(@Body Map<String, String> params);

    //邀请记录
    @GET("user/invite/record")
    Observable<Result<InviteRecordBean>> inviteRecord();



}
