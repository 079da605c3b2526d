/*
 * Declares app-wide Retrofit endpoints: a multipart file upload, two update checks, and home and
 * system notices with an unread count and a read marker.
 */
package com.cysalix.mita.api;

import com.cysalix.mita.entity.Result;
import com.cysalix.mita.entity.SystemInfo;
import com.cysalix.mita.entity.UpdateInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GlobalService {

    //文件上传
    @Multipart
    @POST("file/upload")
    Observable<Result<String>> uploadFile(
            @Part MultipartBody.Part file);

    //获取APP下载更新信息
    @POST("https://www.pgyer.com/apiv2/app/check")
    @FormUrlEncoded
    Observable<Result<UpdateInfo>> checkUpdate(@FieldMap Map<String,String> params);

    /**
     * Fetches update info from the app's own backend relative to the base URL, unlike checkUpdate,
     * whose absolute URL overrides the base and sends form-encoded fields.
     */
    @GET("version/app")
    Observable<Result<UpdateInfo>> checkUpdateInfo();

    //获取公告列表
    @GET("notice/home/list")
    Observable<Result<List<SystemInfo>>> getHomeList();

    /**
     * The unread system-notice count comes back as a single Integer inside Result;
     * noticeSystemRead marks one message read.
     */
    @GET("notice/system/unread/count")
    Observable<Result<Integer>> getSystemListSize();

    /**
     * Paged by limit and offset like the other list calls.
     */
    @GET("notice/system/list")
    Observable<Result<List<SystemInfo>>> getSystemList(@Query("limit") int limit, @Query("offset") int offset);

    //公告已读
    @POST("notice/system/{msgId}/read")
    Observable<Result<Object>> noticeSystemRead(@Path("msgId") String msgId);
}
