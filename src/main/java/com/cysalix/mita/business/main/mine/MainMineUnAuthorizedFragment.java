/*
 * Shows the "mine" page for a user whose identity status is false. Its only behaviour is three
 * click targets that open other screens by ARouter path, with the activity as the navigation
 * context. It keeps no state and reads no account data.
 */
package com.cysalix.mita.business.main.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysalix.mita.R;

public class MainMineUnAuthorizedFragment extends Fragment {

    public MainMineUnAuthorizedFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_unauthorized, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mine_message_iv).setOnClickListener(v -> {
            ARouter.getInstance().build("/mine/message").navigation(getActivity());
        });
        // The account card opens the plain account route.
        view.findViewById(R.id.mine_account_card).setOnClickListener(v -> {
            ARouter.getInstance().build("/mine/account").navigation(getActivity());
        });
        // The container opens a separate authorization route under the account path.
        view.findViewById(R.id.mine_account_container).setOnClickListener(v -> {
            ARouter.getInstance().build("/mine/account/authorized").navigation(getActivity());
        });
    }
}
