/*
 * Second step of a phone change. It shows the user's real name and ID card number in a notice,
 * requests an SMS code for the number typed in, and submits that number with the code through
 * `AccountMobileViewModel.changeMobileForNew`. `sendCodeResult2` starts a 60-second resend
 * countdown, and success on `verifyCodeResult2` finishes the host activity. The view model is
 * scoped to this fragment, not to the activity.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cysalix.mita.R;
import com.cysalix.mita.business.account.vm.AccountMobileViewModel;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.util.LogUtil;
import com.cysalix.mita.util.ToastUtil;

public class ChangePhoneFragment extends Fragment {
    private static final long COUNT_DOWN_DURATION = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private AccountMobileViewModel mViewModel;
    private String mPhoneNumberText;
    private CountDownTimer mCountDownTimer;
    private EditText mobile;
    private TextView about_comment;
    private EditText mVerifyCode;
    private TextView mSendVerifyCode;

    /**
     * Arguments are an empty bundle; the fragment reads all of its data from `AccountManager` and
     * its own views.
     */
    public static ChangePhoneFragment newInstance() {
        Bundle args = new Bundle();
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Owner `this` gives the fragment its own view model, separate from the one
        // `AccountMobileActivity` gets with itself as owner.
        mViewModel = new ViewModelProvider(this).get(AccountMobileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_phone, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mobile = view.findViewById(R.id.tv_mobile);
        about_comment = view.findViewById(R.id.about_comment);
        mVerifyCode = view.findViewById(R.id.edit_verify_code);
        mSendVerifyCode = view.findViewById(R.id.get_verify_code);
        UserInfo userInfo = AccountManager.getInstance().getUser();
        // Needs a non-null current user; the real name and card number fill the two placeholders
        // of the `about_comment` string.
        about_comment.setText(getString(R.string.about_comment, userInfo.realName, userInfo.cardNo));
        view.findViewById(R.id.common_back).setOnClickListener(v -> requireActivity().finish());
        mSendVerifyCode.setOnClickListener(v -> {
            validPhoneNumberAndSendVerifyCode();
        });
        view.findViewById(R.id.btn_authorize).setOnClickListener(v -> submitNewMobile());
        // Observing with the view lifecycle removes these observers in `onDestroyView`, so a
        // recreated view does not register them twice.
        mViewModel.sendCodeResult2.observe(getViewLifecycleOwner(), booleanStringPair -> {
            if (booleanStringPair.first) {
                startCountDown();
            } else {
                ToastUtil.showToastLong(getContext(), booleanStringPair.second);
            }
        });
        mViewModel.verifyCodeResult2.observe(getViewLifecycleOwner(), booleanStringPair -> {
            if (booleanStringPair.first) {
                // Finishing the activity ends the whole phone-change flow, not just this step.
                getActivity().finish();
            } else {
                ToastUtil.showToastLong(getContext(), booleanStringPair.second);
            }
        });
    }

    /**
     * Requests a code for whatever number is currently typed; the only check is that it is not
     * empty.
     */
    private void validPhoneNumberAndSendVerifyCode() {
        String phoneNumberText = mobile.getText().toString();
        if (TextUtils.isEmpty(phoneNumberText)) {
            ToastUtil.showToastLong(getContext(), R.string.login_toast_input_phone_number);
            return;
        }

        mViewModel.sendVerifyCode(phoneNumberText);
    }

    /**
     * Only the code is checked for emptiness here; the number is passed exactly as typed, even if
     * it is empty.
     */
    private void submitNewMobile() {
        mPhoneNumberText = mobile.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastLong(getContext(), R.string.login_toast_input_verify_code);
            return;
        }

        mViewModel.changeMobileForNew(mPhoneNumberText, verifyCode);
    }

    private void startCountDown() {
        LogUtil.d("开始倒计时");
        // Clicks stay disabled for the whole countdown and are restored in `onFinish`.
        mSendVerifyCode.setClickable(false);
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(final long millisUntilFinished) {
                LogUtil.d("" + millisUntilFinished);
                // Remaining milliseconds are floored to seconds, so 42800 ms shows as 42.
                mSendVerifyCode.setText(String.format(getString(R.string.count_down_timer), millisUntilFinished / 1000));
            }

            @Override public void onFinish() {
                if (mCountDownTimer != null) {
                    mCountDownTimer = null;
                }
                mSendVerifyCode.setClickable(true);
                mSendVerifyCode.setText(R.string.login_verify_code);
            }
        };
        mCountDownTimer.start();
    }
    /**
     * The timer writes to views, so it is cancelled when the view is destroyed rather than later
     * in `onDestroy`.
     */
    @Override public void onDestroyView() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
