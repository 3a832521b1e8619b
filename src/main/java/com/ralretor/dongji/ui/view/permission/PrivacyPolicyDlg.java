/*
 * Singleton that holds the agreement dialog for whichever activity last called getInstance.
 * buildDlg must run before show: it inflates the layout and turns the two bracketed titles in the
 * content string into spans that open WebActivity with the matching page address. It also wires
 * agree and disagree to close the dialog and call their listeners, then creates a non-cancelable
 * Dialog. Listeners can be set before or after buildDlg, because the click handlers read those
 * fields only when clicked.
 */
package com.ralretor.dongji.ui.view.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.net.address.NetInterface;
import com.ralretor.dongji.ui.activity.web.WebActivity;
import com.ralretor.dongji.ui.view.clickspan.LinkClickSpan;
import com.ralretor.dongji.ui.view.clickspan.UrlSpanClickListener;

/**
 * 服务协议和隐私政策对话框：首次启动时显示，同意后继续，不同意则退出
 */
public class PrivacyPolicyDlg {

    /**
     * One shared instance, so the activity, dialog and listeners persist across calls.
     */
    private static PrivacyPolicyDlg instance = new PrivacyPolicyDlg();
    private Activity activity;
    private Dialog dlg;
    private OnAgreeButtonClickListener onAgreeButtonClickListener;
    private OnDisagreeButtonClickListener onDisagreeButtonClickListener;

    private PrivacyPolicyDlg() {
    }

    public static PrivacyPolicyDlg getInstance(Activity activity) {
        // Each call rebinds the singleton to the given activity; buildDlg and link clicks use
        // whichever activity is set when they run.
        instance.activity = activity;
        return instance;
    }

    public void buildDlg() {
        View rootView = activity.getLayoutInflater().inflate(R.layout.dlg_privacy_policy, null);

        // 《服务协议》《隐私政策》可点击查看
        String content = activity.getResources().getString(R.string.privacy_policy_content);
        SpannableString ss = new SpannableString(content);
        // Each title must appear verbatim in privacy_policy_content; otherwise indexOf gives -1
        // and setSpan rejects the negative start.
        setLinkSpan(ss, content, "《服务协议》", NetInterface.H5Page.USER_PROTOCOL);
        setLinkSpan(ss, content, "《隐私政策》", NetInterface.H5Page.PRIVACY_POLICY);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvContent.setText(ss);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then notify, so listeners see a closed dialog.
                dlg.dismiss();
                if (onAgreeButtonClickListener != null) {
                    onAgreeButtonClickListener.onButtonClick();
                }
            }
        });
        rootView.findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (onDisagreeButtonClickListener != null) {
                    onDisagreeButtonClickListener.onButtonClick();
                }
            }
        });

        // Created after the click handlers are set; they read dlg only when clicked, so it exists
        // by then.
        dlg = new Dialog(activity, R.style.dialog);
        dlg.setContentView(rootView);
        // 必须选择同意或不同意
        dlg.setCancelable(false);
    }

    /**
     * Only the first occurrence of title gets a span; for example, a title at index 10 with length
     * 6 covers characters 10 through 15.
     */
    private void setLinkSpan(SpannableString ss, String content, String title, final String url) {
        int start = content.indexOf(title);
        ss.setSpan(new LinkClickSpan(activity, title, new UrlSpanClickListener() {
            @Override
            public void onClick(View v, String content) {
                // The page address is passed to WebActivity as the "url" extra.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        }), start, start + title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void show() {
        // Throws NullPointerException if buildDlg has not run, since dlg is created only there.
        dlg.show();
    }

    public void setOnAgreeButtonClickListener(OnAgreeButtonClickListener listener) {
        this.onAgreeButtonClickListener = listener;
    }

    public void setOnDisagreeButtonClickListener(OnDisagreeButtonClickListener listener) {
        this.onDisagreeButtonClickListener = listener;
    }

    /**
     * Called after the dialog closes on agree.
     */
    public interface OnAgreeButtonClickListener {
        void onButtonClick();
    }

    /**
     * Called after the dialog closes on disagree.
     */
    public interface OnDisagreeButtonClickListener {
        void onButtonClick();
    }
}
