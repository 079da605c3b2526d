/*
 * Hosts a two-step phone change inside `R.id.framelayout`. It starts on
 * `VerificationPhoneFragment`, and when that fragment calls `jump()` through `JumpChangePhone`,
 * the container switches to `ChangePhoneFragment`. Both fragment instances are created once in
 * `onCreate` and reused for every switch.
 */
package com.cysalix.mita.business.account;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.business.account.vm.AccountMobileViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;

@Route(path = "/mine/account/mobile")
public class AccountMobileActivity extends BaseDarkImmersiveActivity implements VerificationPhoneFragment.JumpChangePhone{

    private AccountMobileViewModel mViewModel;
    private ChangePhoneFragment changePhoneFragment;
    private VerificationPhoneFragment verificationPhoneFragment;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_mobile);
        mViewModel = new ViewModelProvider(this).get(AccountMobileViewModel.class);
        changePhoneFragment = ChangePhoneFragment.newInstance();
        verificationPhoneFragment = VerificationPhoneFragment.newInstance();

        showFragment(verificationPhoneFragment);

    }

    @Override public void jump() {
        showFragment(changePhoneFragment);
    }

    /**
     * Uses `replace` with no back stack entry, so pressing Back after the switch leaves the
     * activity instead of returning to the verification step.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();
    }
}
