/*
 * Phone-number login screen: the user requests a verification code, then logs in with phone and
 * code through LoginViewModel. On success the screen closes and the home route opens. If the
 * agreement state is already stored as accepted, one-click login through UmengUtils is started as
 * well. Both actions require the agreement checkbox to be selected. A successful code request
 * starts a 60-second countdown that keeps the send button unclickable until it finishes.
 */
package com.cysalix.mita.business.login.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.vm.LoginViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.LogUtil;
import com.cysalix.mita.util.MMkvUtils;
import com.cysalix.mita.util.ToastUtil;
import com.cysalix.mita.util.UmengUtils;

@Route(path = "/login/phone")
public class PhoneLoginActivity extends BaseDarkImmersiveActivity {
  private ImageView mBackBtn;
  private EditText mPhoneNumber;
  private EditText mVerifyCode;
  private TextView mSendVerifyCode;
  private TextView mVerifyCodeLogin;
  private ImageView mCheckBox;
  private TextView mProtocol, login_protocol_private;


  private LoginViewModel mViewModel;
  private String mPhoneNumberText;

  /**
   * Countdown length and tick interval in milliseconds: 60000 with a 1000 tick lets the button
   * show the remaining seconds, starting near 60.
   */
  private static final long COUNT_DOWN_DURATION = 60000;
  private static final long COUNT_DOWN_INTERVAL = 1000;

  private CountDownTimer mCountDownTimer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phone_login);

    mBackBtn = findViewById(R.id.common_back);
    mPhoneNumber = findViewById(R.id.login_edit_phone);
    mVerifyCode = findViewById(R.id.login_edit_verify_code);
    mSendVerifyCode = findViewById(R.id.login_get_verify_code);
    mVerifyCodeLogin = findViewById(R.id.login_verify_login);
    mCheckBox = findViewById(R.id.login_check_box);
    mProtocol = findViewById(R.id.login_protocol);
    login_protocol_private = findViewById(R.id.login_protocol_private);

    mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);


    // 判断当前的协议是否同意
    if (MMkvUtils.getInstants().getAgreeState()) {
      // 添加一键登录
      UmengUtils.getInstance().init(this);
      UmengUtils.getInstance().startLogin(this, mViewModel);
    }
    // 点击返回按钮 关闭当前页面
    mBackBtn.setOnClickListener(v -> finish());
    // 获取验证码
    mSendVerifyCode.setOnClickListener(v -> {
      validPhoneNumberAndSendVerifyCode();
    });
    // 验证码登录
    mVerifyCodeLogin.setOnClickListener(v -> {
      verifyCodeLogin();
    });
    // 协议
    mCheckBox.setSelected(mCheckBox.isSelected());
    mCheckBox.setOnClickListener(v -> {
      mCheckBox.setSelected(!mCheckBox.isSelected());
    });

    // 用户协议
    mProtocol.setOnClickListener(v -> {
      ARouter.getInstance()
          .build("/other/h5")
          .withString("url", "https://m.site.example/app_agreement_user_service.htm")
          .navigation(this);
    });

    // 隐私政策
    login_protocol_private.setOnClickListener(v -> {

      ARouter.getInstance()
          .build("/other/h5")
          .withString("url", "https://m.site.example/app_agreement_user_privacy.htm")
          .navigation(this);

    });
    // 获取验证码结果
    mViewModel.verifyCodeResult.observe(this, pair -> {
      if (pair.first) {
        startCountDown();
      } else {
        ToastUtil.showToastLong(this, pair.second);
      }
    });

    // 登录结果
    mViewModel.loginResult.observe(this, pair -> {
          if (pair.first) {

            // The activity finishes before the home route is opened, so it is not left on the back
            // stack.
            finish();
            ARouter.getInstance()
                .build("/main/home")
                .navigation(this);

          } else {
            ToastUtil.showToastLong(this, pair.second);
          }
        }
    );
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops pending onTick calls, which would otherwise update the button after the
    // activity is destroyed.
    if (null != mCountDownTimer) {
      mCountDownTimer.cancel();
    }
  }

  @Override
  public void onBackPressed() {

  }

  private void validPhoneNumberAndSendVerifyCode() {
    if (!mCheckBox.isSelected()) {
      ToastUtil.showToastLong(this, R.string.login_toast_check_box);
      return;
    }
    String phoneNumber = mPhoneNumber.getText().toString();
    if (TextUtils.isEmpty(phoneNumber)) {
      ToastUtil.showToastLong(this, R.string.login_toast_input_phone_number);
      return;
    }
    // The number used to request the code is kept, so login uses that number even if the field is
    // edited later.
    mPhoneNumberText = phoneNumber;
    // 执行获取验证码操作
    mViewModel.sendVerifyCode(phoneNumber);
  }

  private void verifyCodeLogin() {
    if (!mCheckBox.isSelected()) {
      ToastUtil.showToastLong(this, R.string.login_toast_check_box);
      return;
    }
    // If no code was requested on this screen, the number is read from the field instead.
    if (TextUtils.isEmpty(mPhoneNumberText)) {
      mPhoneNumberText = mPhoneNumber.getText().toString();
    }
    String verifyCode = mVerifyCode.getText().toString();
    if (TextUtils.isEmpty(verifyCode)) {
      ToastUtil.showToastLong(this, R.string.login_toast_input_verify_code);
      return;
    }
    mViewModel.verifyCodeLogin(mPhoneNumberText, verifyCode);
  }

  private void startCountDown() {
    LogUtil.d("开始倒计时");
    // The button is made unclickable to block new requests until onFinish restores it.
    mSendVerifyCode.setClickable(false);
    mCountDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, COUNT_DOWN_INTERVAL) {
      @Override
      public void onTick(long millisUntilFinished) {
        LogUtil.d(millisUntilFinished + "");
        // 改变按钮上的文字
        mSendVerifyCode.setText(String.format(getString(R.string.count_down_timer), millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        // 清空
        if (null != mCountDownTimer) {
          // Dropping the reference marks the countdown as finished, so onDestroy has nothing to
          // cancel.
          mCountDownTimer = null;
        }
        mSendVerifyCode.setClickable(true);
        mSendVerifyCode.setText(R.string.login_verify_code);
      }
    };
    mCountDownTimer.start();
  }
}
