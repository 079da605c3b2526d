/*
 * Shows an order confirmation screen for a product passed in the launching intent, lets the user
 * pick one of two payment methods, and submits the order through OrderOperationViewModel. onCreate
 * fills the views from the product and wires the click handlers; submitOrder records the chosen
 * method in payType and asks the view model to place the order. When the view model publishes
 * payment info, doPay reads payType to build the page address, opens the /other/h5 route and
 * closes this screen. An RxJava interval drives a per-second countdown label, and its Disposable
 * is shared by the tick handler and onDestroy, so the timer stops at its last tick or when the
 * screen goes away.
 */
package com.cysalix.mita.business.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.order.vm.OrderOperationViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.PayInfo;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Registered as the target of the /create/order route; the screen is filled only when the caller
 * puts a DigitalCollectionInfo parcelable under the "product" extra.
 */
@Route(path = "/create/order")
public class CreateOrderActivity extends BaseDarkImmersiveActivity {

    /**
     * weChatPay and aliPay work as a pair of exclusive toggles, and their selected state, not a
     * separate flag, records the chosen payment method.
     */
    private AppCompatImageView weChatPay;
    private AppCompatImageView aliPay;
    /**
     * Found by the same view id as aliPay, so it refers to the same view.
     */
    private AppCompatImageView checkPay;
    private TextView order_count_down;
    private TextView tv_du_price;
    /**
     * Subscription of the countdown timer; it is null until showTime starts it and is disposed by
     * the last tick or by onDestroy.
     */
    private Disposable disposable;

    private OrderOperationViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);
        DigitalCollectionInfo product = getIntent().getParcelableExtra("product");
        findViewById(R.id.common_back).setOnClickListener(v -> finish());

        // Without a product, no view model, listeners or observers are set up, so only the back
        // button does anything.
        if (product == null) {
            showError();
        } else {
            mViewModel = new ViewModelProvider(this).get(OrderOperationViewModel.class);
            findViewById(R.id.order_submit).setOnClickListener(v -> submitOrder(product));

            order_count_down = findViewById(R.id.order_count_down);
            tv_du_price = findViewById(R.id.tv_du_price);

            // A non-positive expireTime is treated as already expired, so the closed text is
            // shown, no timer starts, and showTime never receives a negative count from here.
            if(product.expireTime > 0){
                showTime(product.expireTime);
            }else {
                order_count_down.setVisibility(View.VISIBLE);
                order_count_down.setText("订单关闭");
            }

            tv_du_price.setText("-"+product.price);

            weChatPay = findViewById(R.id.order_wechat_checkbox);
            weChatPay.setOnClickListener(v -> onWeChatCheck());

            aliPay = findViewById(R.id.order_ali_checkbox);
            aliPay.setOnClickListener(v -> onAliPayCheck());

            // Because the id is the same as aliPay's, this listener replaces the one set on that
            // view just above, with the same behaviour.
            checkPay = findViewById(R.id.order_ali_checkbox);
            checkPay.setOnClickListener(v -> onAliPayCheck());

            TextView orderPublisher = findViewById(R.id.order_publisher);
            TextView orderName = findViewById(R.id.order_name);
            TextView orderPrice = findViewById(R.id.order_price);
            TextView orderNum = findViewById(R.id.order_num);
            TextView priceCollection = findViewById(R.id.product_price);
            SimpleDraweeView orderCover = findViewById(R.id.order_cover);
            TextView orderIntroduction = findViewById(R.id.order_introduction);
            CardView order_dh_card = findViewById(R.id.order_dh_card);
            // This local shadows the field of the same name but finds the same view, so the price
            // written below repeats the earlier value; the exchange card appears only when
            // exchangeCount is positive.
            TextView tv_du_price = findViewById(R.id.tv_du_price);

            if(product.count>0){
                orderNum.setText("x"+product.count);
            }
            if(product.exchangeCount>0){
                order_dh_card.setVisibility(View.VISIBLE);
                tv_du_price.setText("-"+product.price);
            }

            orderCover.setImageURI(product.coverUrl);
            orderPublisher.setText(product.publishProvideName);
            orderName.setText(product.productName);
            orderPrice.setText("¥ " +product.amount);
            priceCollection.setText("¥ " +product.amount);

            // Turns HTML line breaks into newlines for the plain TextView; a null value passes
            // through unchanged.
            String introduce = product.buyIntroduce;
            if (introduce != null)
                introduce = introduce.replaceAll("<br/>", "\n");
            orderIntroduction.setText(introduce);

            // Both observers are bound to this activity's lifecycle, so doPay and the error toast
            // run only while the screen is at least started.
            mViewModel.payInfoLiveData.observe(this, payInfo -> doPay(payInfo));
            mViewModel.errorMsgLiveData.observe(this, (errorMsg) -> ToastUtil.showToastLong(this, errorMsg));
        }
    }

    /**
     * Submits only when exactly one toggle is selected, storing payType first and sending the
     * product id; otherwise a toast asks for a single choice.
     */
    private void submitOrder(DigitalCollectionInfo product){
        boolean isWeChartCheck = weChatPay.isSelected();
        boolean isAliPayCheck = aliPay.isSelected();
        if (isWeChartCheck && isAliPayCheck) {
            // 两者都选了
            ToastUtil.showToastLong(this, R.string.toast_choose_only_one_type);
        } else if (!isWeChartCheck && !isAliPayCheck) {
            // 都没选择
            ToastUtil.showToastLong(this, R.string.toast_choose_pay_type);
        } else {
            // 提交
            if (isWeChartCheck) {
                payType = "WECHAT";
            } else {
                payType = "ALIPAY";
            }
            mViewModel.submitOrder(payType, product.productId);
        }
    }

    /**
     * Set by submitOrder before the request and read by doPay when the payment info arrives; it
     * stays null until a valid submission.
     */
    String payType;

    /**
     * Selecting one method clears the other, so at most one toggle is selected through these
     * handlers.
     */
    private void onWeChatCheck() {
        weChatPay.setSelected(true);
        aliPay.setSelected(false);
    }

    private void onAliPayCheck() {
        aliPay.setSelected(true);
        weChatPay.setSelected(false);
    }

    private void onCheck() {
        checkPay.setSelected(true);
    }

    /*下单成功后打开支付页面*/
    public void doPay(PayInfo payInfo) {
        // For WeChat the address is wrapped in a javascript: URL that redirects the page, so
        // attachResponse "x" becomes javascript:window.location.href='x'; any other type loads
        // attachResponse as it is.
        if ("WECHAT".equals(payType)) {
            ARouter.getInstance().build("/other/h5").withString("url", "javascript:window.location.href='" + payInfo.attachResponse + "'").withString("orderId", payInfo.orderId).navigation(this);
        } else {
            // Concatenating with the empty string turns a null attachResponse into the text "null"
            // rather than passing null.
            ARouter.getInstance().build("/other/h5").withString("url", "" + payInfo.attachResponse).withString("orderId", payInfo.orderId).navigation(this);
        }
        // Finishing removes this screen, so going back from the payment page does not return here.
        finish();
    }

    /**
     * Counts down from seconds to 1 on the label; seconds must not be negative, because take
     * rejects a negative count.
     */
    public void showTime(long seconds) {

        // A zero count only sets the closed text, without making the label visible or starting a
        // timer.
        if (seconds == 0) {
            order_count_down.setText("订单关闭");
            return;
        }
        order_count_down.setVisibility(View.VISIBLE);

        // interval emits its first tick with no delay, so the full count is shown at once.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(seconds)//设置循环次数
                .subscribeOn(Schedulers.io())//订阅者要做子线程的工作，所以切换到子线程做事
                .observeOn(AndroidSchedulers.mainThread())//而在子线程做的事需要更新UI，而只有主线程才允许更新UI，所以加上这回
                .subscribe(aLong -> {
                            Log.e("tag","aLong="+aLong);
                            // interval emits 0, 1, … seconds-1, so the label counts seconds down
                            // to 1; with seconds = 3 the ticks show 3, 2, 1, and on the tick
                            // showing 1 the text is replaced with the closed message.
                            int time = (int) (seconds - aLong);
                            order_count_down.setText(String.format("剩%s秒关闭订单", time));
                            if (time == 1) {
                                // Disposing on the tick that shows 1 ends the subscription there,
                                // before take completes.
                                if(disposable!=null&&!disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                                order_count_down.setText("订单关闭");
                            }
                        }
                        , throwable -> throwable.printStackTrace()
                );

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a running countdown so that no later tick updates the views of a destroyed
        // activity.
        if(disposable!=null&&!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void showError() {
    }
}
