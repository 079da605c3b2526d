/*
 * Edits the nickname with a 12-character cap and shows a live count, then sends the text to
 * ProfileViewModel on confirm. The field is prefilled from AccountManager's user LiveData, and the
 * screen closes once modifyNicknameResult reports success.
 */
package com.cysalix.mita.business.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.profile.vm.ProfileViewModel;
import com.cysalix.mita.commonui.activity.BaseDarkImmersiveActivity;
import com.cysalix.mita.util.ToastUtil;

@Route(path = "/mine/personal/nickname")
public class ProfileNicknameActivity extends BaseDarkImmersiveActivity {
    private ProfileViewModel mViewModel;
    private EditText nickname;
    private TextView nicknameLength;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_nickname);
        nickname = findViewById(R.id.edit_nickname);
        nicknameLength = findViewById(R.id.nickname_length);
        // Empty input is rejected locally. The listener reads mViewModel only when clicked, which
        // is after onCreate has assigned it below.
        findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            if (TextUtils.isEmpty(nickname.getText().toString())) {
                ToastUtil.showToastLong("昵称不能为空");
            } else {
                mViewModel.modifyNickname(nickname.getText().toString());
            }
        });
        this.mViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        nickname.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = nickname.getSelectionStart();
                selectionEnd = nickname.getSelectionEnd();
                nicknameLength.setText(nickname.getText().length() + "/12字");
                // Over the limit, the character before the cursor is removed. For example, typing
                // a 13th character at the end gives start = end = 13, so delete(12, 13) drops it
                // and the cursor returns to 12. With the cursor at 0 nothing is deleted.
                if (nickname.getText().length() > 12) {
                    if (selectionEnd > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        // read after delete: the nested callback updates selectionStart
                        int tempSelection = selectionStart;
                        // Setting the text again fires this watcher once more. At 12 or fewer
                        // characters that pass only refreshes the counter.
                        nickname.setText(s);
                        nickname.setSelection(tempSelection);
                    }
                }
            }
        });
        findViewById(R.id.common_back).setOnClickListener(view -> finish());

        // Success covers both a server update and an unchanged name, which the view model reports
        // without sending a request.
        mViewModel.modifyNicknameResult.observe(this, booleanStringPair -> {
            if (booleanStringPair.first) {
                ToastUtil.showToastLong(this, "修改成功");
                finish();
            } else {
                ToastUtil.showToastLong(this, booleanStringPair.second);
            }
        });

        // On subscription this fires with the current user, prefilling the field. It fires again
        // whenever the user record is reposted.
        AccountManager.getInstance().userInfoLiveData.observe(this, userInfo -> nickname.setText(userInfo.nickName));
    }
}
