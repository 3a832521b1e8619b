/*
 * A two-button confirmation dialog with a checkbox. Cancel simply closes it, while submit reports
 * the checkbox state to a listener and leaves closing to that listener.
 */
package com.ralretor.dongji.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralretor.dongji.R;

public class SetDefSmsAppDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnSetBtnClickListener listener;
    private int themeResId;
    private CheckBox chk;
    private TextView submitTxt;
    private TextView cancelTxt;

    public SetDefSmsAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    public SetDefSmsAppDialog(android.content.Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.themeResId = themeResId;
    }

    /**
     * Only this constructor sets the listener; with the others, submit does nothing.
     */
    public SetDefSmsAppDialog(android.content.Context context, int themeResId,
                         OnSetBtnClickListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.themeResId = themeResId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_set_sys_sms_app);
        // Outside touches do not close the dialog, so one of the two buttons or the back key must.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        // Views are looked up once here, after setContentView, so chk is only valid once the
        // dialog has been created.
        chk = (CheckBox) findViewById(R.id.chk_tip);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            dismiss();
            break;
        case R.id.submit:
            if (listener != null) {
                // Passes whether the checkbox is ticked at the moment of the tap; the dialog stays
                // open until the listener dismisses it.
                listener.onClick(this, chk.isChecked());
            }
            break;
        default:
            break;
        }
    }

    /**
     * isNoTip carries the checkbox state read on submit.
     */
    public interface OnSetBtnClickListener {
        void onClick(Dialog dialog, boolean isNoTip);
    }

}
