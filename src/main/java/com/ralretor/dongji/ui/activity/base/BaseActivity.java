/*
 * Sets up ImmersionBar styling in onCreate for plain Activity subclasses and keeps the instance so
 * a subclass can add settings and call init again.
 */
package com.ralretor.dongji.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

public class BaseActivity extends Activity {
    protected ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }
}
