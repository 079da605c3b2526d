/*
 * A shared activity base; onCreate only calls through to AppCompatActivity, so subclasses have a
 * common hook.
 */
package com.cysalix.mita.commonui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
