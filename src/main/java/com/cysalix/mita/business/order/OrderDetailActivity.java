/*
 * Shows one order, looked up by the intent's "id" extra, and lets the user copy its number, pay,
 * cancel or delete it. onCreate wires the views and observers. Each order from
 * OrderDetailViewModel goes through bindOrderDetail, which fills the fields, stores the order in
 * orderInfo, and picks the title, countdown and buttons from its status. Cancel and delete run
 * through OrderOperationViewModel after a confirmation dialog: a successful cancel reloads the
 * detail, and a successful delete closes the screen. For a status-1 order a CountDownTimer counts
 * the remaining seconds down and reloads the order when it ends.
 */
package com.cysalix.mita.business.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.dialog.SelectDialog;
import com.cysalix.mita.business.order.vm.OrderDetailViewModel;
import com.cysalix.mita.business.order.vm.OrderOperationViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.OrderInfo;
import com.cysalix.mita.util.LogUtil;
import com.cysalix.mita.util.TimeConvertUtil;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/detail/order")
public class OrderDetailActivity extends BaseDarkImmersiveActivity {

    /**
     * Loads the order detail; the first fetch in onCreate, the reload after a cancel and the
     * reload at the end of the countdown all go through it with the same id.
     */
    private OrderDetailViewModel mViewModel;
    OrderOperationViewModel mOperationViewModel;

    /**
     * The countdown started for a status-1 order; onFinish sets it back to null and onDestroy
     * cancels it if it is still set.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The last order bound, or null until the first result arrives, which is why payOrder checks
     * it. Each tick of the countdown decrements its expireTime, so the value follows the seconds
     * on screen.
     */
    private OrderInfo orderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        // Captured by the cancel and delete handlers, the first fetch and every reload, so all of
        // them act on the same order.
        String id = getIntent().getStringExtra("id");

        mOperationViewModel = new ViewModelProvider(this).get(OrderOperationViewModel.class);

        TextView title = findViewById(R.id.common_title);
        TextView countDownTV = findViewById(R.id.order_count_down);
        SimpleDraweeView cover = findViewById(R.id.order_cover);
        TextView publisher = findViewById(R.id.order_publisher);
        TextView name = findViewById(R.id.order_name);
        TextView price = findViewById(R.id.order_price);
        TextView orderId = findViewById(R.id.order_number);
        TextView orderTime = findViewById(R.id.order_time);
        View payTimeTitle = findViewById(R.id.order_pay_time_title);
        TextView payTime = findViewById(R.id.order_pay_time);
        View operationContainer = findViewById(R.id.order_operation_container);

        TextView num = findViewById(R.id.order_num);
        // Copies whatever text orderId currently shows, which is the layout's text until an order
        // has been bound.
        findViewById(R.id.order_number_copy).setOnClickListener(v -> copyOrderNumber(orderId));
        TextView cancel = findViewById(R.id.order_cancel);
        TextView pay = findViewById(R.id.order_pay);
        pay.setOnClickListener(v -> payOrder());
        // One button serves two actions. The handler chooses between them by comparing the
        // button's current text with the cancel_order and delete_order strings set by
        // bindOrderDetail, so any other text makes a click do nothing.
        cancel.setOnClickListener(v -> {
            //判断是取消订单还是，删除订单
            if (TextUtils.equals(cancel.getText().toString(), getString(R.string.cancel_order))) {
                SelectDialog dialog = new SelectDialog(this);
                dialog.show();
                dialog.setInfo("提示", "确定要取消订单么？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This only sends the request; the outcome arrives through
                        // cancelResultLiveData below.
                        mOperationViewModel.cancelOrder(id);
                        dialog.dismiss();
                    }
                });
            } else if (TextUtils.equals(cancel.getText().toString(), getString(R.string.delete_order))) {
                SelectDialog dialog = new SelectDialog(this);
                dialog.show();
                dialog.setInfo("提示", "确定要删除订单么？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOperationViewModel.deleteOrder(id);
                        dialog.dismiss();
                    }
                });
            }
        });

        mViewModel = new ViewModelProvider(this).get(OrderDetailViewModel.class);
        mViewModel.getOrderDetail(id);
        // The views are locals of onCreate rather than fields, so every one of them is handed to
        // bindOrderDetail on each emission.
        mViewModel.orderLiveData.observe(this, orderDetail -> bindOrderDetail(cover, publisher, name, price, title, orderTime, payTime, orderId, num, countDownTV, id, payTimeTitle, operationContainer, cancel, pay, orderDetail));
        mViewModel.errorMsgLiveData.observe(this, errorMsg -> {
            ToastUtil.showToastLong(this, errorMsg);
        });

        // A deleted order has nothing left to show, so the screen closes; a false result does
        // nothing here.
        mOperationViewModel.deleteResultLiveData.observe(this, success -> {
            if (success) {
                finish();
            }
        });
        // After a successful cancel the detail is fetched again, so bindOrderDetail redraws it
        // with its new status.
        mOperationViewModel.cancelResultLiveData.observe(this, success -> {
            if (success) {
                ToastUtil.showToastLong("取消成功");
                //刷新数据
                mViewModel.getOrderDetail(id);
            }
        });
        mOperationViewModel.errorMsgLiveData.observe(this, errorMsg -> {
            ToastUtil.showToastLong(this, errorMsg);
        });
    }

    /**
     * Fills the common fields first, then the first status branch that matches sets the title,
     * countdown and visible controls; each branch ends the method. If the status matches no
     * branch, the title stays at statusName and visibilities keep their previous state.
     */
    public void bindOrderDetail(SimpleDraweeView cover, TextView publisher, TextView name, TextView price, TextView title, TextView orderTime, TextView payTime, TextView orderId, TextView num, TextView countDownTV, String id, View payTimeTitle, View operationContainer, TextView cancel, TextView pay, OrderInfo orderDetail) {
        orderInfo = orderDetail;
        cover.setImageURI(orderDetail.productCoverUrl);
        publisher.setText(orderDetail.makeProvideName);
        name.setText(orderDetail.productName);
        price.setText("¥ " + orderDetail.amount);
        title.setText(orderDetail.statusName);
        orderTime.setText(orderDetail.createTime);
        payTime.setText(orderDetail.payTime);
        orderId.setText(orderDetail.orderId);
        // A count of zero or less leaves the quantity text unchanged.
        if (orderDetail.count > 0) {
            num.setText("x" + orderDetail.count);
        }
        if (orderDetail.status == 1) {//代付款
            title.setText(R.string.to_pay);
            // expireTime is treated as seconds left, so 90 starts a 90-second countdown. If it is
            // not positive, closeTime is converted by TimeConvertUtil.diffTimeForColse and written
            // back into orderInfo, so the ticks and payOrder use the converted value.
            if (orderDetail.expireTime > 0) {
                countDownTV.setVisibility(View.VISIBLE);
                startCountDown(countDownTV, orderDetail.expireTime, id);
            } else {
                if (!TextUtils.isEmpty(orderDetail.closeTime)) {
                    countDownTV.setVisibility(View.VISIBLE);
                    orderInfo.expireTime = TimeConvertUtil.diffTimeForColse(orderDetail.closeTime);
                }
                // With an empty closeTime, expireTime keeps its non-positive value and the
                // closed-order text is shown instead of a countdown.
                if (orderInfo.expireTime > 0) {
                    startCountDown(countDownTV, orderInfo.expireTime, id);
                } else {
                    countDownTV.setText("订单关闭");
                }
            }
            payTime.setVisibility(View.VISIBLE);
            payTimeTitle.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(R.string.cancel_order);
            pay.setVisibility(View.VISIBLE);
            return;
        }
        // Cancelled and closed orders look the same. Deleting is the only action left, so the
        // button text switches to delete_order, which the click handler in onCreate relies on.
        if (orderDetail.status == OrderInfo.STATUS_CANCEL || orderDetail.status == OrderInfo.STATUS_CLOSE) {//已取消
            title.setText(R.string.canceled);
            countDownTV.setVisibility(View.GONE);
            payTime.setVisibility(View.GONE);
            payTimeTitle.setVisibility(View.GONE);
            operationContainer.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(R.string.delete_order);
            pay.setVisibility(View.GONE);
            return;
        }

        // The operation container is hidden, so neither cancel nor pay can be pressed for a paid
        // order.
        if (orderDetail.status == OrderInfo.STATUS_PAID) {//已完成
            countDownTV.setVisibility(View.GONE);
            title.setText(R.string.completed);
            payTime.setVisibility(View.VISIBLE);
            payTimeTitle.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.GONE);
            return;
        }
        // Status 8 and status 10 use the same layout as a paid order and differ only in the title.
        if (orderDetail.status == 8) {//等待退款
            countDownTV.setVisibility(View.GONE);
            title.setText("等待退款");
            payTime.setVisibility(View.VISIBLE);
            payTimeTitle.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.GONE);
            return;
        }
        if (orderDetail.status == 10) {
            countDownTV.setVisibility(View.GONE);
            title.setText(R.string.completeding);
            payTime.setVisibility(View.VISIBLE);
            payTimeTitle.setVisibility(View.VISIBLE);
            operationContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the screen is gone. Otherwise onTick would keep writing to the
        // views and onFinish would start another fetch.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void showError() {

    }

    private void copyOrderNumber(TextView orderId) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the plain order number with the clip label "Name".
        ClipData clip = ClipData.newPlainText("Name", orderId.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToastLong(this, R.string.toast_copy_success);
    }

    /**
     * Runs for expireTime × 1000 ms with a tick every 1000 ms. Each tick shows the whole seconds
     * left, truncated: 119500 ms shows 119.
     */
    private void startCountDown(TextView countDownTV, long expireTime, String id) {
        mCountDownTimer = new CountDownTimer(expireTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d(millisUntilFinished + "");
                countDownTV.setText(String.format(OrderDetailActivity.this.getString(R.string.close_order_expire), millisUntilFinished / 1000));
                // Keeps orderInfo.expireTime in step with the display, so payOrder passes on
                // roughly the time still left.
                orderInfo.expireTime--;
            }

            @Override
            public void onFinish() {
                if (mCountDownTimer != null) {
                    mCountDownTimer = null;
                }
                // When time runs out, the order is fetched again so the screen shows whatever
                // status is now returned.
                mViewModel.getOrderDetail(id);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Copies the bound order's product fields, including the running expireTime, into a
     * DigitalCollectionInfo. Only a status-1 order opens /create/order with it as the "product"
     * parcelable; any other status shows a closed-order toast. Nothing happens before the first
     * order is bound.
     */
    private void payOrder() {
        if (orderInfo != null) {
            DigitalCollectionInfo digitalCollectionInfo = new DigitalCollectionInfo();
            digitalCollectionInfo.productId = orderInfo.productId;
            digitalCollectionInfo.coverUrl = orderInfo.productCoverUrl;
            digitalCollectionInfo.publishProvideName = orderInfo.makeProvideName;
            digitalCollectionInfo.productName = orderInfo.productName;
            digitalCollectionInfo.amount = orderInfo.amount;
            digitalCollectionInfo.buyIntroduce = orderInfo.buyIntroduce;
            digitalCollectionInfo.closeTime = orderInfo.closeTime;
            digitalCollectionInfo.expireTime = orderInfo.expireTime;

            if (orderInfo.status == 1) {//未付款
                ARouter.getInstance().build("/create/order")
                        .withParcelable("product", digitalCollectionInfo)
                        .navigation();
            } else {
                ToastUtil.showToastLong("订单已关闭");
            }
        }

    }
}
