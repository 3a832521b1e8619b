/*
 * A message dialog with an optional title and up to three buttons, configured by chained setters
 * and filled in once when the dialog is first created. Texts and flags are stored in fields and
 * applied by initView during onCreate, so setters called after the first show no longer change
 * what is shown. Taps go through one onClick that looks up the tapped view's id and calls the
 * matching listener. Only the negative button also dismisses the dialog, so a positive or neutral
 * listener must close it itself if needed.
 */
package com.ralretor.dongji.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralretor.dongji.R;

public class CommonDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private String title;
    private String content;
    private String positiveName;
    private String neutralName;
    private String negativeName;
    /**
     * Only the constructors set this listener; there is no chained setter for it.
     */
    private OnPositiveListener onPositiveListener;
    private OnNegativeListener onNegativeListener;
    private OnNeutralListener onNeutralListener;
    private TextView contentTxt;
    private TextView titleTxt;
    private TextView tvPositive;
    private TextView tvNeutral;
    private TextView tvNegative;
    private View vNegative;
    private View vNeutral;

    private boolean isHideNegativeBtn = false;
    
    public CommonDialog(Context context) {
        super(context);
        this.mContext = context;
    }

	public CommonDialog(Context context, int themeResId, String content) {
		super(context, themeResId);
		this.mContext = context;
		this.content = content;
	}
	
	public CommonDialog(Context context, int themeResId, String content, OnPositiveListener onPositiveListener) {
		super(context, themeResId);
		this.mContext = context;
		this.content = content;
		this.onPositiveListener = onPositiveListener;
	}

    /**
     * Uses the dialog style rather than a theme given by the caller.
     */
    public CommonDialog(Context context, String msg){
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = msg;
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

    /**
     * This takes a String, so a call with a String argument resolves here rather than to Dialog's
     * setTitle(CharSequence). It only stores the text for initView.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }
    
    public CommonDialog setNeutralButton(String neutralName) {
		this.neutralName = neutralName;
		return this;
	}
    
    public CommonDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_commom);
        // Touches outside the window do not close this dialog.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        tvPositive = (TextView) findViewById(R.id.tv_positive);
        tvPositive.setOnClickListener(this);
        
        tvNegative = (TextView) findViewById(R.id.tv_negative);
        vNegative = findViewById(R.id.v_negative);
        tvNegative.setOnClickListener(this);
        contentTxt.setText(content);
        
        tvNeutral = (TextView) findViewById(R.id.tv_neutral);
        vNeutral = findViewById(R.id.v_neutral);
        tvNeutral.setOnClickListener(this);
        
        // A null or empty neutral name removes both the button and its companion view; any text
        // shows them.
        if(TextUtils.isEmpty(neutralName)) {
        	tvNeutral.setVisibility(View.GONE);
        	vNeutral.setVisibility(View.GONE);
        } else {
        	tvNeutral.setVisibility(View.VISIBLE);
			vNeutral.setVisibility(View.VISIBLE);
			tvNeutral.setText(neutralName);
        }
        
        // Empty names keep the button texts defined in the layout.
        if (!TextUtils.isEmpty(positiveName)) {
        	tvPositive .setText(positiveName);
        }
        
        if (!TextUtils.isEmpty(negativeName)) {
            tvNegative.setText(negativeName);
        }
        
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        }
        
        // Hiding the negative button also hides the view placed with it.
        if(isHideNegativeBtn) {
        	tvNegative.setVisibility(View.GONE);
        	vNegative.setVisibility(View.GONE);
        }
        
    }

    /**
     * 隐藏取消按钮
     */
    public CommonDialog hideNegativeBtn(){
        isHideNegativeBtn = true;
        return this;
    }

    /**
     * Chains setCancelable; with false, the back key no longer cancels the dialog.
     */
    public CommonDialog setDialogCancelable(boolean cancelable){
        this.setCancelable(cancelable);
        return this;
    }
    
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each button's id must match one of these cases.
        switch (v.getId()) {
        case R.id.tv_positive:
            if (onPositiveListener != null) {
				onPositiveListener.onClick(this);
			}
            break;
        case R.id.tv_neutral:
        	if (onNeutralListener != null) {
        		onNeutralListener.onClick(this);
			}
        	break;
        // The negative listener runs before dismiss, while the dialog is still showing.
        case R.id.tv_negative:
        	if (onNegativeListener != null) {
        		onNegativeListener.onClick(this);
			}
            dismiss();
            break;
		default:
			break;
        }
    }
    
    public CommonDialog setOnNeutralListener(OnNeutralListener onNeutralListener) {
		this.onNeutralListener = onNeutralListener;
		return this;
	}
    
    public CommonDialog setOnNegativeListener(OnNegativeListener onNegativeListener){
        this.onNegativeListener = onNegativeListener;
        return this;
    }

    /**
     * Receives this dialog so the handler can dismiss it.
     */
    public interface OnPositiveListener {
		void onClick(Dialog dialog);
	}
    
    public interface OnNeutralListener {
		void onClick(Dialog dialog);
	}

    public interface OnNegativeListener {
        void onClick(Dialog dialog);
    }
}
