/*
 * Does the same ImmersionBar setup for FragmentActivity subclasses, keeping the instance in
 * immersionBar so a subclass can add settings and re-init it.
 */
package com.ralretor.dongji.ui.activity.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;

public class BaseFragmentActivity extends FragmentActivity {
    protected ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }
}
