/*
 * Declares order endpoints along the purchase flow. buyOrder creates an order, submitOrder commits
 * payment and returns pay data, and paystatus queries the status by order id. Cancel, detail,
 * delete and a paged list filtered by status handle orders afterwards. Request bodies are string
 * maps, and takeDrawlot posts a lottery entry.
 */
package com.cysalix.mita.api;

import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.entity.PayInfo;
import com.cysalix.mita.entity.Result;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The HTTP verbs differ per action: cancelOrder uses PUT with a body, while deleteOrder uses
 * DELETE with only the id in the path.
 */
public interface OrderService {

    //提交购买
    @POST("order/buy/v3")
    Observable<Result<OrderInfo>> buyOrder(@Body Map<String, String> params);

    //提交订单支付
    @POST("order/pay/commit/v3")
    Observable<Result<PayInfo>> submitOrder(@Body Map<String, String> params);

    //取消订单
    @PUT("order/cancel/v2")
    Observable<Result<Object>> cancelOrder(@Body Map<String, String> params);

    //查询订单支付状态
    @GET("order/{orderId}/paystatus")
    Observable<Result<Integer>> paystatus(@Path("orderId") String orderId);

    //订单详情
    @GET("order/{orderId}")
    Observable<Result<OrderInfo>> getOrderDetail(@Path("orderId") String orderId);

    //删除订单
    @DELETE("order/{orderId}")
    Observable<Result<Object>> deleteOrder(@Path("orderId") String orderId);

    //获取订单列表
    @GET("order/list")
    Observable<Result<List<OrderInfo>>> getOrderList(@Query("limit") int limit, @Query("offset") int offset, @Query("status") int status);

    //抽签
    @POST("drawlot/take")
    Observable<Result<Object>> takeDrawlot(@Body Map<String, String> params);

}
