/*
 * Shows one product's detail screen, fetched through ProductDetailViewModel by the "id" intent
 * extra, and turns the product's draw and sale states into the buy button's label, look and
 * enabled state. Each productLiveData emission rebinds the views, restarts the video player for an
 * mp4 resource, rebuilds the tag row and reruns productState. productState may start a countdown
 * that fetches the detail again when it ends, so the screen loops through fetch and bind while the
 * product is not yet on sale. A buy tap either enters the draw or places an order; a successful
 * order is merged into the current product and handed to the order-creation route. The countdown
 * Disposable and the player are shared by productState, initExo and the lifecycle callbacks, which
 * pause, resume and release them.
 */
package com.cysalix.mita.business.productdetail;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.cysalix.mita.MainApplication;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.commonui.activity.BaseLightImmersiveActivity;
import com.cysalix.mita.entity.DigitalCollectionInfo;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.util.CollectionUtil;
import com.cysalix.mita.util.ScreenUtils;
import com.cysalix.mita.util.TimeConvertUtil;
import com.cysalix.mita.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 商品详情
 */
@Route(path = "/detail/product")
public class ProductDetailActivity extends BaseLightImmersiveActivity {

    private SimpleDraweeView simpleDraweeView, img_lable;
    private PlayerView product_player;
    private EditText etBuyNum;
    private TextView productName, productCreator, productPublisher, productPrice, buyState, productIntroduce;
    private TextView buyStateCountdown, startDrawTime, finishDrawTime, startBuyTime,tvBuyNum, tvBuyAdd, tvBuyReduce;
    private WebView productContent;
    private ProductDetailViewModel mViewModel;
    private ConstraintLayout drawView;
    private RelativeLayout buyBtn;
    /**
     * Last product emitted by productLiveData, and null when that emission was null; share(),
     * productState() and the buy click all read it.
     */
    private DigitalCollectionInfo info;
    String buyCount = "1";

    // 商品id，用于请求商品详情
    String id;

    /**
     * Holds whichever timer productState started last, either the per-second countdown or the
     * one-second refetch; it is disposed before a new one starts, when the countdown reaches 1,
     * and in onDestroy.
     */
    private Disposable disposable;
    /**
     * Seconds until info.startTime plus one; the countdown subscriber subtracts each tick from it
     * to get the seconds shown, and productState resets it to 0 on every run.
     */
    int time;
    private ViewGroup tagContainer;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        findViewById(R.id.common_back).setOnClickListener(v -> finish());
        findViewById(R.id.common_share).setOnClickListener(view -> share());

        simpleDraweeView = findViewById(R.id.product_img);
        img_lable = findViewById(R.id.img_lable);
        product_player = findViewById(R.id.product_player);
        productName = findViewById(R.id.product_name);//商品名
        productCreator = findViewById(R.id.product_creator);//创作者
        productPublisher = findViewById(R.id.product_publisher);//发布者
        productIntroduce = findViewById(R.id.product_introduction);//商品简介
        productPrice = findViewById(R.id.product_price);//价格
        buyBtn = findViewById(R.id.btn_buy);//立即购买按钮
        productContent = findViewById(R.id.product_content);//商品详情
        tagContainer = findViewById(R.id.product_tag_container);

        buyState = findViewById(R.id.tv_buy_state);
        buyStateCountdown = findViewById(R.id.tv_buy_count_down);
        startDrawTime = findViewById(R.id.tv_start_draw_time);
        finishDrawTime = findViewById(R.id.tv_finish_draw_time);
        startBuyTime = findViewById(R.id.tv_finish_draw_start_buy_time);
        drawView = findViewById(R.id.draw_container);
        tvBuyNum = findViewById(R.id.tv_buy_num);
        tvBuyAdd = findViewById(R.id.buy_add);
        tvBuyReduce = findViewById(R.id.buy_reduce);
        etBuyNum = findViewById(R.id.et_buy_num);
        id = getIntent().getStringExtra("id");

        // Scoped to this activity, so the same view model and its LiveData survive a configuration
        // change, while the fetch below still runs on each onCreate.
        mViewModel = new ViewModelProvider(this).get(ProductDetailViewModel.class);

        mViewModel.getProductDetail(id);

        buyBtn.setOnClickListener(view -> {
            // Read on each tap, so a login or a real-name check made since the screen opened
            // counts.
            UserInfo user = AccountManager.getInstance().getUser();
            if (!AccountManager.getInstance().hasLogin()) {
                ARouter.getInstance().build("/login/phone").navigation();
            } else {
                // An identityStatus of 0 sends the user to the real-name route instead of buying;
                // any other value goes on to the draw or the order.
                if(user.identityStatus == 0){
                    ToastUtil.showToastLong(MainApplication.getContext(), "请先实名认证");
                    ARouter.getInstance().build("/mine/account/authorized").navigation(this);
                }else {

                    // The choice between draw and order rests on the label text productState set,
                    // so this string must match the one set there exactly.
                    if ("抽取购买资格".equals(buyState.getText().toString())){
                        mViewModel.takeDrawlot(id, info.batchId);
                    } else {
                        // Sends the field's text as it stands; the add and reduce buttons are what
                        // keep it within the purchase limit.
                        mViewModel.buyOrder(id, etBuyNum.getText().toString());
                    }
                }



            }

        });
        // Fires after a successful buyOrder. The order's close time, counts and amount are written
        // into the product object currently held by productLiveData, expireTime is set to 60, and
        // that same object is passed on as the "product" parcelable; with no product loaded
        // nothing navigates.
        mViewModel.orderInfoMutableLiveData.observe(this, data -> {
            DigitalCollectionInfo value = mViewModel.productLiveData.getValue();
            if (value != null) {
                value.closeTime = data.closeTime;
                value.expireTime = 60 * 1;
                value.count = data.count;
                value.exchangeCount = data.exchangeCount;
                value.amount = data.amount;
                ARouter.getInstance().build("/create/order").withParcelable("product", value).navigation();
            }
        });
        // 请求失败时提示错误信息，信息为空时（如 -1）不提示
        mViewModel.errproductLiveData.observe(this, data -> {

            if (!TextUtils.isEmpty(data.message)) {
                ToastUtil.showToastLong(this, data.message);
            }

        });



        // Runs for every detail result, including those triggered by the countdown and after a
        // draw, so each step must tolerate running again: the tag row is cleared and initExo
        // releases the old player.
        mViewModel.productLiveData.observe(this, info -> {
            this.info = info;

            // A null detail keeps the views as they are but leaves this.info null, so share() does
            // nothing until a non-null detail arrives.
            if (info == null) {
                return;
            }
            // Only productState throws ParseException, when startTime cannot be parsed; the catch
            // just prints it and the name, price, intro, content and tags below are still bound.
            try {
                // 资源为 mp4 时播放视频，否则只显示封面图
                if (!TextUtils.isEmpty(info.resourceUrl) && info.resourceUrl.contains("mp4")) {
                    simpleDraweeView.setImageURI(info.coverUrl);
                    initExo(info.resourceUrl);
                    product_player.setVisibility(View.VISIBLE);
                } else {
                    product_player.setVisibility(View.GONE);
                    simpleDraweeView.setImageURI(info.coverUrl);
                }

                if (!TextUtils.isEmpty(this.info.busLabelUrl)) {
                    img_lable.setImageURI(this.info.busLabelUrl);
                }

                // A positive allowBuyCount shows the limit text and the draw section, hiding
                // R.id.group when no draw runs; with 0 or less this block leaves drawView as it
                // was.
                if (info.allowBuyCount > 0) {
                    tvBuyNum.setText(String.format("数量（每人限购%s份）",info.allowBuyCount));
                    drawView.setVisibility(View.VISIBLE);
                    if (!info.drawlotStatus) {
                        findViewById(R.id.group).setVisibility(View.GONE);
                    }

                }

                productState();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            productName.setText(info.productName);
            productCreator.setText(info.publishProvideName);
            productPublisher.setText(info.makeProvideName);

            String intro =  info.buyIntroduce;
            if(intro != null){
                // The text is shown as plain text, so the server's <br/> tags are turned into
                // newlines.
                intro = intro.replaceAll("<br/>", "\n");
            }
            productIntroduce.setText(intro);
            // Prefixes the price with the ¥ sign (U+00A5) and a space; the price itself is shown
            // as received.
            productPrice.setText("\u00A5 " + info.price);


            String content =  info.description;
            if(content != null){
                //设置WebView背景色为透明
                productContent.setBackgroundColor(Color.TRANSPARENT);
                //让内容中的图片适配WebView宽度
                content = content.replace("<img", "<img style=\"max-width:100%;height:auto\"");
                // loadData would read the text as URL-encoded, so "#" and "%" would cut or garble it.
                productContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            }


            List<DigitalCollectionInfo.Label> labelList = info.productLabelList;
            // Cleared first because this observer runs on every refetch; without it the chips
            // would pile up.
            tagContainer.removeAllViews();
            // The first chip always shows sourceTypeName, even when the label list is empty.
            TextView tvType = new TextView(this);
            tvType.setTextColor(getColor(R.color.white));
            tvType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tvType.setBackgroundResource(R.drawable.bg_solid_blue);
            tvType.setPadding(ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1), ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1));
            tvType.setText(info.sourceTypeName);

            ViewGroup.MarginLayoutParams labelParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            labelParams.topMargin = ScreenUtils.dip2Px(1);
            tagContainer.addView(tvType, labelParams);

            if (CollectionUtil.getCount(labelList) > 0) {
                // Each label chip follows the type chip with an 8dp left gap that the type chip
                // lacks.
                for (DigitalCollectionInfo.Label label : labelList) {
                    TextView tvLabel = new TextView(this);
                    tvLabel.setText(label.labelName);
                    tvLabel.setTextColor(getColor(R.color.white));
                    tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tvLabel.setBackgroundResource(R.drawable.bg_solid_blue);
                    tvLabel.setPadding(ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1), ScreenUtils.dip2Px(8), ScreenUtils.dip2Px(1));

                    ViewGroup.MarginLayoutParams tagParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tagParams.topMargin = ScreenUtils.dip2Px(1);
                    tagParams.leftMargin = ScreenUtils.dip2Px(8);
                    tagContainer.addView(tvLabel, tagParams);
                }
            }
            int count = info.batchCount;
            if(count > 0) {
                // Inflated with attachToRoot false so that addView below attaches it exactly once,
                // after all chips.
                View countView = LayoutInflater.from(this).inflate(R.layout.layout_count, tagContainer, false);
                ((TextView)countView.findViewById(R.id.product_count)).setText(count + "份");
                tagContainer.addView(countView);
            }
        });

    }

    /**
     * Opens the share dialog only when a product with a cover URL is loaded; otherwise the tap
     * does nothing.
     */
    private void share(){
        if(info != null && !TextUtils.isEmpty(info.coverUrl)) {
            ShareDialogFragment.newInstance(info.coverUrl, info.productName).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Sets the draw dates, rewires the quantity buttons, resets the quantity, then picks the buy
     * button's label, background and enabled state from info; throws ParseException when the
     * countdown path cannot parse startTime.
     */
    private void productState() throws ParseException {
        time = 0;
        // finishDrawTime shows drawlotPubTime and startBuyTime shows drawlotEndTime.
        startDrawTime.setText(TimeConvertUtil.getDateInMonth(info.drawlotStartTime));
        finishDrawTime.setText(TimeConvertUtil.getDateInMonth(info.drawlotPubTime));
        startBuyTime.setText(TimeConvertUtil.getDateInMonth(info.drawlotEndTime));

        // Listeners are set again on each run so they read the current info.allowBuyCount. An
        // empty field counts as 0, so add gives 1; a step past the limit is dropped, so with a
        // limit of 3 a tap at 3 leaves 3.
        tvBuyAdd.setOnClickListener(v -> {
            int i = etBuyNum.getText().toString().isEmpty() ? 0: Integer.parseInt(etBuyNum.getText().toString());
            i = i + 1;
            if (i > info.allowBuyCount) {
                return;
            }
            etBuyNum.setText(String.valueOf(i));
        });
        // Values above 1 go down by one, so 2 becomes 1 and 1 stays 1; an empty field is written
        // back as 0.
        tvBuyReduce.setOnClickListener(v -> {
            int i = etBuyNum.getText().toString().isEmpty() ? 0: Integer.parseInt(etBuyNum.getText().toString());
            if (i > 1) i = i - 1;
            etBuyNum.setText(String.valueOf(i));
        });
        // Each run resets the quantity to 1, so a refetch replaces what the user had chosen.
        etBuyNum.setText("1");

        // Draw states apply only while a draw runs and the product is not sold out: 1 offers the
        // draw, 2 and 3 disable the button, and each returns before the sale checks. Any other
        // drawlotWinStatus falls through to displayStatus.
        if (info.drawlotStatus && info.displayStatus !=3){
            if (info.drawlotWinStatus == 1) {
                buyState.setVisibility(View.VISIBLE);
                buyState.setText("抽取购买资格");
                buyBtn.setBackgroundResource(R.drawable.btn_gradient_pink_circle);
                buyStateCountdown.setVisibility(View.GONE);
                buyBtn.setEnabled(true);
                return;
            } else if (info.drawlotWinStatus == 2) {
                buyState.setVisibility(View.VISIBLE);
                buyState.setText("等待公布结果");
                buyBtn.setBackgroundResource(R.drawable.bg_solid_lightgray);
                buyStateCountdown.setVisibility(View.GONE);
                buyBtn.setEnabled(false);
                return;
            } else if (info.drawlotWinStatus == 3) {
                buyState.setVisibility(View.VISIBLE);
                buyState.setText("未获取购买资格");
                buyBtn.setBackgroundResource(R.drawable.bg_solid_lightgray);
                buyStateCountdown.setVisibility(View.GONE);
                buyBtn.setEnabled(false);
                return;
            }
        }

        if (this.info.displayStatus == 2) {
            buyState.setVisibility(View.VISIBLE);
            buyState.setText("立即购买");
            buyBtn.setBackgroundResource(R.drawable.btn_gradient_pink_circle);
            buyStateCountdown.setVisibility(View.GONE);
            buyBtn.setEnabled(true);
        } else if(this.info.displayStatus == 3) {
            buyState.setVisibility(View.VISIBLE);
            buyStateCountdown.setVisibility(View.GONE);
            buyState.setText("已售罄");
            buyBtn.setEnabled(false);
            buyBtn.setBackgroundResource(R.drawable.bg_solid_lightgray);

        } else {
            // Any displayStatus other than 2 or 3 counts as not yet on sale: the button stays
            // disabled and the countdown label takes the state label's place.
            buyBtn.setEnabled(false);
            buyState.setVisibility(View.GONE);
            buyStateCountdown.setVisibility(View.VISIBLE);
            // When isMoreThanDayAway returns true only the start time is shown and no timer runs; otherwise
            // a per-second countdown starts.
            if(TimeConvertUtil.isMoreThanDayAway(info.startTime)) {
                buyBtn.setBackgroundResource(R.drawable.bg_solid_lightgray);
                buyStateCountdown.setText(String.format("敬请期待\n%s 开售", TimeConvertUtil.convertTimeWithoutSeconds(info.startTime)));
            }else {
                buyBtn.setBackgroundResource(R.drawable.btn_gradient_pink_circle);
                // Stops an earlier timer before a new one is stored, so only one timer updates the
                // label or refetches.
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
                // startTime must match yyyy-MM-dd HH:mm:ss and is read in the device's default
                // time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = simpleDateFormat.parse(info.startTime);
                Date nowDate = new Date(System.currentTimeMillis());
                // Whole seconds, truncated. Start 10:00:00, now 09:59:30.4 gives 29, then 30 after
                // the +1. The interval emits 0..29, so secondsLeft runs 30 down to 1.
                time = (int)((date.getTime() - nowDate.getTime()) / 1000);
                if (time > 0){
                    time = time+1;
                    // interval emits at once, then every second, and take(time) ends it after time
                    // ticks; the label is updated on the main thread.
                    disposable = Observable.interval(0,1, TimeUnit.SECONDS)
                            .take(time)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                int secondsLeft = (int) (time - aLong);
                                buyStateCountdown.setText(String.format("即将开售\n%s",TimeConvertUtil.secToTime(secondsLeft)));
                                // At 1 second left the timer is stopped and the detail refetched;
                                // the result reruns productState, which starts a new countdown or
                                // the one-second retry if the product is still not on sale.
                                if (secondsLeft == 1){
                                    if (disposable != null && !disposable.isDisposed()){
                                        disposable.dispose();
                                    }
                                    mViewModel.getProductDetail(id);
                                }
                            });
                }else {
                    // The start time has already passed on this device's clock, so no countdown;
                    // refetch after a second, so that while the server has not opened the sale yet
                    // (its clock behind this one) the detail is not fetched again and again at once.
                    buyStateCountdown.setText(String.format("即将开售"));
                    disposable = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> mViewModel.getProductDetail(id));
                }
            }
        }
    }

    /**
     * Stops the pending timer so it neither sets views nor refetches once the screen is gone, and
     * frees the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    /**
     * Set only by initExo, so pause, resume and destroy act on it only after a video resource was
     * loaded.
     */
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Builds a fresh player for the mp4 URL, binds it to product_player and starts it looping; its
     * HTTP requests carry a user agent built from this context and the given app name.
     */
    private void initExo(String url) {
        // 详情刷新时会再次调用，先释放之前的播放器
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        product_player.setPlayer(simpleExoPlayer);
        // FILL stretches the video to the view's bounds without keeping its aspect ratio.
        product_player.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.cysalix.mita"));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url));
        simpleExoPlayer.setMediaSource(mediaSource);
        simpleExoPlayer.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
        // prepare() starts loading the media source set above; play() then starts playback as soon
        // as it is ready.
        simpleExoPlayer.prepare();
        simpleExoPlayer.play();
    }

    @Override
    protected void onPause() {
        // Pausing here and playing again in onResume keeps the video from running while the screen
        // is hidden.
        super.onPause();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.play();
        }
    }
}
