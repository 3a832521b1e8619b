/*
 * Builds a focusable popup with a phone button and a SIM button that run the click listeners
 * passed in, and toggles it below an anchor view.
 */
package com.ralretor.dongji.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralretor.dongji.R;

/**
 * 通讯录来源弹出框
 */
public class ContactSrcPop extends PopupWindow {
    private Context ctx;

    private View.OnClickListener phoneBtnListener;
    private View.OnClickListener simBtnListener;

    public ContactSrcPop(Context ctx, View.OnClickListener phoneBtnListener, View.OnClickListener simBtnListener){
        this.ctx = ctx;
        this.phoneBtnListener = phoneBtnListener;
        this.simBtnListener = simBtnListener;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(ctx).inflate(R.layout.pop_sp_data_src,null);
        Button btnPhone = view.findViewById(R.id.btn_phone);
        Button btnSim = view.findViewById(R.id.btn_sim);
        // Both listeners are optional; a null one leaves its button without a click handler.
        if (phoneBtnListener != null){
            btnPhone.setOnClickListener(phoneBtnListener);
        }
        if (simBtnListener != null){
            btnSim.setOnClickListener(simBtnListener);
        }

        this.setContentView(view);
        this.setFocusable(true);
        this.setTouchable(true);
        // Focusable and outside-touchable, so a tap outside the popup dismisses it.
        this.setOutsideTouchable(true);
        this.update();
    }

    public void showSpPop(View v){
        // Acts as a toggle: a call while hidden shows the popup wrap-sized right under the anchor,
        // and a call while showing dismisses it.
        if (!isShowing()){
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.showAsDropDown(v,0,0);
        } else {
            dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
