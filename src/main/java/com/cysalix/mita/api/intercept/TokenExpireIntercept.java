package com.cysalix.mita.api.intercept;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.cysalix.mita.api.ErrorCode;
import com.cysalix.mita.business.login.AccountManager;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求拦截器 对token失效进行监测
 */
public class TokenExpireIntercept implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        //得到请求返回
        Response response = chain.proceed(chain.request());

        // bytes() reads the whole body into memory and closes it, which is why a new body is built
        // at the end.
        byte[] bodyBytes = response.body().bytes();
        String bodyText;

        if (bodyBytes != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            bodyText = new String(bodyBytes);

            //做token失效code校验
            JsonElement jsonElement;
            try {
                jsonElement = JsonParser.parseString(bodyText);
            } catch (JsonParseException e) {
                // A body that is not JSON, such as a gateway's HTML error page, carries no code.
                jsonElement = JsonNull.INSTANCE;
            }
            // Only JSON objects with a "code" value are checked. Anything else passes through
            // unchanged, for the caller to fail on.
            if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("code") instanceof JsonPrimitive) {
                JsonObject obj = jsonElement.getAsJsonObject();
                //获取code
                int code = obj.get("code").getAsInt();
                // For these codes, logout runs on the io scheduler rather than the network thread.
                // The status is forced to 200 so callers still receive the body and can read the
                // code.
                if (
                                code == ErrorCode.CODE_TOKEN_EXPIRE ||      //路由: Jwt token失效，需要重新获取
                                code == ErrorCode.CODE_USER_LOGIN ||        //token校验用户不一致，需要重新获取
                                code == ErrorCode.CODE_ACCOUNT_NOUSE ||     //账户关闭
                                code == ErrorCode.CODE_ACCOUNT_LOGOUT       //账户注销
                ) {
                    //执行登出操作
                    Schedulers.io().scheduleDirect(() -> AccountManager.getInstance().userLogout());
                    //设置返回继续执行，body需要重新设置，因为bytes会清空value值
                    response = response.newBuilder().code(200).build();
                }
            }
        } else {
            bodyText = "{}";
        }

        // Replaces the consumed body with the buffered text, keeping the original content type.
        ResponseBody body = ResponseBody.create(response.body().contentType(), bodyText);
        //加入到新的response中
        return response.newBuilder().body(body).build();
    }

}
