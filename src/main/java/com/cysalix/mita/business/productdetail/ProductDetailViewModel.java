/*
 * Holds the product detail screen's three LiveData streams and the three network calls that feed
 * them. The detail fetch posts either a product or an error result; the order call posts order
 * info or toasts the server message; the draw call toasts, and on success fetches the detail
 * again. Each call builds its Retrofit service from RetrofitStore, subscribes on the io scheduler
 * and observes on the main thread.
 */
package com.cysalix.mita.business.productdetail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cysalix.mita.MainApplication;
import com.cysalix.mita.api.OrderService;
import com.cysalix.mita.api.ProductService;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.entity.Result;
import com.cysalix.mita.observer.EmptyObserver;
import com.cysalix.mita.store.RetrofitStore;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailViewModel extends AndroidViewModel {


    /**
     * Posted by getProductDetail on success; the activity rebinds the whole screen for each value.
     */
    public MutableLiveData<DigitalCollectionInfo> productLiveData = new MutableLiveData<>();
    /**
     * Gets the server's unsuccessful Result, or after a transport error a Result built from -1 and
     * an empty string, whose empty message the screen does not show.
     */
    public MutableLiveData<Result>  errproductLiveData = new MutableLiveData<>();
    /**
     * Posted only for a successful buyOrder; the screen merges it into the current product before
     * opening the order page.
     */
    public MutableLiveData<OrderInfo> orderInfoMutableLiveData = new MutableLiveData<>();

    public ProductDetailViewModel(Application application) {
        super(application);
    }

    public void getProductDetail(String id) {
        RetrofitStore.getDefault().create(ProductService.class)
                .getProductDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<DigitalCollectionInfo>>() {

                    @Override
                    public void onNext(Result<DigitalCollectionInfo> digitalCollectionInfoResult) {
                        if (digitalCollectionInfoResult.isSuccess()) {
                            productLiveData.postValue(digitalCollectionInfoResult.data);
                        } else {
                            errproductLiveData.postValue(digitalCollectionInfoResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The empty message marks a transport error, as opposed to a
                        // server-reported failure.
                        errproductLiveData.postValue(new Result<> (-1,""));
                    }
                });
    }

    public void buyOrder(String productId, String buyCount) {
        // Both values go as string form fields; buyCount is the quantity field's text unparsed.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("buyCount", buyCount);
        RetrofitStore.getDefault().create(OrderService.class)
                .buyOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<OrderInfo>>(){

                    @Override
                    public void onNext(Result<OrderInfo> orderInfoResult) {
                        if (orderInfoResult.isSuccess()) {
                            orderInfoMutableLiveData.postValue(orderInfoResult.data);
                      } else {
                            // A failed order only shows the server message and posts nothing, so
                            // the screen stays as it is.
                            ToastUtil.showToastLong(MainApplication.getContext(), orderInfoResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 抽签接口
     * @param productId 商品id
     * @param batchId 商品批次
     */
    public void takeDrawlot(String productId, String batchId) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("batchId", batchId);
        RetrofitStore.getDefault().create(OrderService.class)
                .takeDrawlot(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Result<Object>>(){

                    @Override
                    public void onNext(Result<Object> objectResult) {
                        if (objectResult.isSuccess()) {
                            ToastUtil.showToast("已抽签请留意抽签结果");
                            // Refetching makes productLiveData emit again, so the screen picks up
                            // the new drawlotWinStatus and its button state.
                            getProductDetail(productId);
                        } else {
                            ToastUtil.showToastLong(MainApplication.getContext(), objectResult.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
