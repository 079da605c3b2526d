/*
 * Renders the logged-in "mine" page: the user's avatar, name and mobile number, a badge for unread
 * system messages, and click targets that open other screens through ARouter paths. User data
 * comes from AccountManager.userInfoLiveData. The badge follows
 * HomeViewModel.mSystemCountLiveData, which is re-fetched in every onResume. View fields are bound
 * in onViewCreated, so setupUserInfo and the observers can only run after that point.
 */
package com.cysalix.mita.business.main.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.home.vm.HomeViewModel;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.entity.UserInfo;
import com.cysalix.mita.util.MMkvUtils;
import com.cysalix.mita.util.ToastUtil;

public class MainMineFragment extends Fragment {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it survives configuration
     * changes but is not shared with other screens.
     */
    private HomeViewModel homeViewModel;
    /**
     * Bound in onViewCreated and written by setupUserInfo. Calling setupUserInfo before the view
     * exists would fail on these nulls.
     */
    private SimpleDraweeView avatar;
    private TextView name;
    private TextView mobile;
    private ImageView invite;
    /**
     * Badge shown only when the system message count is above zero.
     */
    private TextView read;
    public MainMineFragment() {
        super();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_main_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.mine_avatar);
        name = view.findViewById(R.id.mine_name);
        mobile= view.findViewById(R.id.mine_mobile);
        invite = view.findViewById(R.id.invite);
        read = view.findViewById(R.id.read);
        // Each clickable region opens a screen by route path. The activity is passed as the
        // navigation context.
        view.findViewById(R.id.mine_info_click_delegate).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/personal").navigation(getActivity());
        });
        view.findViewById(R.id.view_order_click).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/order/list").navigation(getActivity());
        });
        view.findViewById(R.id.view_transfer_click).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/transfer/list").navigation(getActivity());
        });
        view.findViewById(R.id.view_message_click).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/message").navigation(getActivity());
        });
        view.findViewById(R.id.view_setting_click).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/setting").navigation(getActivity());
        });
        view.findViewById(R.id.mine_account_card).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/account").navigation(getActivity());
        });
        view.findViewById(R.id.mine_service_card).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/service").navigation(getActivity());
        });
        view.findViewById(R.id.mine_about_card).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/mine/about").navigation(getActivity());
        });
        view.findViewById(R.id.mine_share_card).setOnClickListener(view1 -> {
            // The share dialog is created with two empty arguments and shown through the parent
            // fragment manager with an empty tag.
            ShareDialogFragment.newInstance("","").show(getParentFragmentManager(),"");
        });
        view.findViewById(R.id.invite).setOnClickListener(view1 -> {
            ARouter.getInstance().build("/invitation/invitefriend").navigation(getActivity());
        });
        view.findViewById(R.id.iv_lable1).setBackgroundResource(R.drawable.ic_launcher_background);
        view.findViewById(R.id.iv_lable2).setBackgroundResource(R.drawable.ic_launcher_background);
        view.findViewById(R.id.iv_lable3).setBackgroundResource(R.drawable.ic_launcher_background);

        // The observer handles later changes. The direct call below fills the views at once from
        // whatever value the LiveData holds now, including null.
        AccountManager.getInstance().userInfoLiveData.observe(getViewLifecycleOwner(), info -> setupUserInfo(info));

        setupUserInfo(AccountManager.getInstance().userInfoLiveData.getValue());

        homeViewModel.mSystemCountLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

                // For example, a count of 3 shows the badge, and 0 or a negative count hides it
                // with GONE so it takes no layout space.
                if (integer > 0) {
                    read.setVisibility(View.VISIBLE);
                } else {
                    read.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean showEnvironmentDialog(View view) {
        new AlertDialog.Builder(requireActivity())
                .setItems(new String[]{"正式环境", "测试环境"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                MMkvUtils.getInstants().saveDebug(false);
                                break;
                            case 1:
                                MMkvUtils.getInstants().saveDebug(true);
                                break;
                        }
                        ToastUtil.showToast("请杀死app重新打开");
                    }
                })
                .setTitle("当前环境：" + (MMkvUtils.getInstants().isDebug() ? "测试" : "正式"))
                .create()
                .show();
        return true;
    }

    /**
     * A null userInfo means no logged-in user. The views then show the login logo, a "not logged
     * in" label, and the mobile_number format string with an empty number in place of the digits.
     */
    public void setupUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            avatar.setImageURI(userInfo.avatar);
            name.setText(userInfo.nickName);
            mobile.setText(getString(R.string.mobile_number, userInfo.mobile));
        }else {
            avatar.setImageResource(R.drawable.login_logo);
            name.setText("未登陆");
            mobile.setText(getString(R.string.mobile_number, ""));
        }
    }

    /**
     * Requests a fresh system message count each time the page comes to the front. The result
     * reaches the badge through the mSystemCountLiveData observer set in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (homeViewModel != null) {
            homeViewModel.getSystemCount();
        }
    }
}
