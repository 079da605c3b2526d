/*
 * Shows the signed-in user's current mobile number, asks the server to send an SMS code and
 * submits the entered code for checking. Button taps call a fragment-scoped
 * AccountMobileViewModel, which posts (success, message) pairs to sendCodeResult and
 * verifyCodeResult. The observers set up in onViewCreated respond in one of three ways: they start
 * a 60-second resend countdown, show the message as a toast, or hand control to the host activity
 * through JumpChangePhone. The countdown timer is state shared by startCountDown, its own onFinish
 * and onDestroyView, which cancels it.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cysalix.mita.R;
import com.cysalix.mita.business.account.vm.AccountMobileViewModel;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.util.LogUtil;
import com.cysalix.mita.util.ToastUtil;

public class VerificationPhoneFragment extends Fragment {

    private AccountMobileViewModel mViewModel;
    private static final long COUNT_DOWN_DURATION = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000L;

    private TextView mobile;
    private EditText mVerifyCode;
    private TextView mSendVerifyCode;
    /**
     * Null until a send succeeds, and set back to null once the countdown finishes.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The arguments bundle is empty; everything displayed comes from AccountManager and the
     * ViewModel.
     */
    public static VerificationPhoneFragment newInstance() {
        
        Bundle args = new Bundle();
        
        VerificationPhoneFragment fragment = new VerificationPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the ViewModel and its LiveData survive configuration changes
        // of this fragment but are not shared with the host activity.
        mViewModel = new ViewModelProvider(this).get(AccountMobileViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobile = view.findViewById(R.id.tv_mobile);
        mVerifyCode = view.findViewById(R.id.edit_verify_code);
        mSendVerifyCode = view.findViewById(R.id.get_verify_code);

        view.findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the whole host activity rather than popping this fragment.
                requireActivity().finish();
            }
        });
        // The number comes from the account cached in AccountManager, not from a request.
        UserInfo user = AccountManager.getInstance().getUser();
        mobile.setEnabled(false);
        mobile.setText(user.mobile);

        mSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is not started here; it waits for a successful pair on
                // sendCodeResult, so a failed request leaves the button usable.
                mViewModel.sendVerifyCode();
            }
        });

        view.findViewById(R.id.btn_authorize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOldMobile();
            }
        });
        // Observed with the view's lifecycle owner so callbacks stop with the view; LiveData
        // replays its latest value, so a recreated view receives the last result again, for
        // example restarting the countdown.
        mViewModel.sendCodeResult.observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, String>>() {
            @Override
            public void onChanged(Pair<Boolean, String> booleanStringPair) {
                if (booleanStringPair.first) {
                    startCountDown();
                } else {
                    ToastUtil.showToastLong(getContext(), booleanStringPair.second);
                }
            }
        });
        mViewModel.verifyCodeResult.observe(getViewLifecycleOwner(), new Observer<Pair<Boolean, String>>() {
            @Override
            public void onChanged(Pair<Boolean, String> booleanStringPair) {
                if (booleanStringPair.first) {
                    // Proceeds only if the host activity implements JumpChangePhone; otherwise a
                    // successful verification has no visible effect here.
                    if (getActivity() instanceof JumpChangePhone) {
                        ((JumpChangePhone) getActivity()).jump();
                    }
                } else {
                    ToastUtil.showToastLong(getContext(), booleanStringPair.second);
                }
            }
        });

    }


    private void verifyOldMobile() {

        // An empty field stops with a toast and no request; any non-empty text is sent as-is, with
        // no length or digit check.
        String code = mVerifyCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastLong(getContext(), R.string.login_toast_input_verify_code);
            return;
        }
        mViewModel.changeMobileForOld(code);
    }

    private void startCountDown() {
        LogUtil.d("开始倒计时");
        // Taps are ignored for the whole countdown so no further codes are requested until
        // onFinish restores clickability.
        mSendVerifyCode.setClickable(false);
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d("" + millisUntilFinished);
                // Seconds left are the milliseconds divided by 1000 with truncation, e.g. 59500 ms
                // gives 59, filled into the count_down_timer format string.
                mSendVerifyCode.setText(
                        String.format(getString(R.string.count_down_timer), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing the field lets onDestroyView skip cancelling a timer that has already
                // finished.
                if (mCountDownTimer != null) {
                    mCountDownTimer = null;
                }
                mSendVerifyCode.setClickable(true);
                mSendVerifyCode.setText(R.string.login_verify_code);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further onTick and onFinish calls, which would otherwise write to the
        // TextView of a destroyed view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    //旧手机号验证通过后，由宿主 Activity 负责后续跳转
    public interface JumpChangePhone {
        void jump();
    }
}
