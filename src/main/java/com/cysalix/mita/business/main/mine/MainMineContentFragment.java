/*
 * Shows the "mine" tab by placing one of two child fragments in the R.id.constraint container and
 * swapping them as the account state changes. When AccountManager's getIdentityStatus() is true,
 * the child is MainMineFragment; otherwise it is MainMineUnAuthorizedFragment. The choice is made
 * once when the view is created and again on every userInfoLiveData update.
 */
package com.cysalix.mita.business.main.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;

public class MainMineContentFragment extends Fragment {

    public MainMineContentFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_mine_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first choice is made here so that a child is shown before the LiveData delivers
        // anything.
        if (AccountManager.getInstance().getIdentityStatus()) {
            getChildFragmentManager().beginTransaction().replace(R.id.constraint, new MainMineFragment())
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.constraint, new MainMineUnAuthorizedFragment())
                    .commit();
        }

        // Bound to the view lifecycle, so it stops when the view is destroyed. If the LiveData
        // already holds a value, it also runs once when the view starts, which replaces the child
        // again. Each run re-reads getIdentityStatus() rather than inspecting userInfo.
        AccountManager.getInstance().userInfoLiveData.observe(getViewLifecycleOwner(), userInfo -> {
            if (AccountManager.getInstance().getIdentityStatus()) {
                getChildFragmentManager().beginTransaction().replace(R.id.constraint, new MainMineFragment())
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction().replace(R.id.constraint, new MainMineUnAuthorizedFragment())
                        .commit();
            }
        });
    }
}
