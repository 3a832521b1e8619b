/*
 * Shows a non-cancelable progress dialog for export, import or encryption work, with a bar, a
 * percentage, the current item name and an optional file path. One shared instance holds the view
 * references and the maximum. buildProDlg must run before setProgress, show or dismiss, because it
 * creates the dialog and bar they use. The usual order is build, show, repeated setProgress, then
 * dismiss, which resets the bar and the maximum.
 */
package com.ralretor.dongji.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretor.dongji.R;

/**
 * 操作进度对话框
 */

public class OperaProgDlg {
    /**
     * 对话框种类类型
     */
    public class DlgType {
        /**
         * Values passed as ptype to buildProDlg to choose the heading text.
         */
        public static final int EXPORT = 0;
        public static final int IMPORT = 1;
        public static final int READ = 2;
    }

    private static OperaProgDlg instance = new OperaProgDlg();
    private Activity activity;
    private Dialog dlg;
    private ProgressBar pb;
    private TextView tvTip, tvName;
    /**
     * Kept apart from the bar so setProgress can compute the percentage; zero means no percentage
     * is shown.
     */
    private int maxValue;

    private OperaProgDlg() {
    }

    public static OperaProgDlg getInstance(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    /**
     * @param dismissListener dialog的dismiss监听 ,可空
     * @param maxValue        进度条最大值
     * @param path            导出或导入的文件路径，可空
     */
    public void buildProDlg(int maxValue, String path, int ptype, final DialogInterface.OnDismissListener dismissListener) {
        View vProgbar = activity.getLayoutInflater().inflate(R.layout.dlg_progressbar, null);

        pb = (ProgressBar) vProgbar.findViewById(R.id.pb);
        pb.setProgress(0);

        this.maxValue = maxValue;
        pb.setMax(maxValue);
        tvTip = (TextView) vProgbar.findViewById(R.id.tv_tip);
        tvName = (TextView) vProgbar.findViewById(R.id.tv_cur_name);
        TextView tvWords = (TextView) vProgbar.findViewById(R.id.tv_words);
        TextView tvPath = (TextView) vProgbar.findViewById(R.id.tv_path);
        if (path == null) {
            tvPath.setVisibility(View.GONE);
        } else {
            tvPath.setText("路径：" + path);
        }

        // A ptype outside these three keeps whatever heading the layout holds.
        if (ptype == DlgType.EXPORT) {
            tvWords.setText("正在导出...");
        } else if (ptype == DlgType.IMPORT) {
            tvWords.setText("正在导入...");
        } else if (ptype ==DlgType.READ) {
            // Reading hides the path line even when a path is given.
            tvPath.setVisibility(View.GONE);
            tvWords.setText("正在加密数据...");
        }

        tvPath.setTextColor(activity.getResources().getColor(R.color.black_gray));
        tvTip.setTextColor(activity.getResources().getColor(R.color.black_gray));
        tvName.setTextColor(activity.getResources().getColor(R.color.shadow_line_gray));
        tvWords.setTextColor(activity.getResources().getColor(R.color.black_gray));

        dlg = new Dialog(activity, R.style.DialogStyle);
        dlg.setContentView(vProgbar);
        // Back and outside taps do not close it, so the caller must call dismiss.
        dlg.setCancelable(false);

        if (dismissListener != null) {// 添加dismiss监听
            dlg.setOnDismissListener(dismissListener);
        }
    }

    /**
     * 设置进度对话框
     *
     * @param currentValue 当前进度值
     * @param name         导出的当前姓名
     */
    public void setProgress(int currentValue, String name) {
        pb.setProgress(currentValue);
        if (maxValue != 0) {// 防止除数为0异常
            // Integer division truncates: 37 of 200 gives 3700 / 200 = 18, shown as "18%".
            tvTip.setText(currentValue * 100 / maxValue + "%");

            // The name updates only while maxValue is non-zero, and a null name keeps the previous
            // one.
            if (name != null) {
                tvName.setText(name);
            }
        }
    }

    /**
     * 显示
     */
    public void show() {
        dlg.show();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // Width is the screen width less 24 pixels, set after show on the live window attributes.
        params.width = dm.widthPixels - 24;
        params.gravity = Gravity.CENTER_VERTICAL;
        dlg.getWindow().setAttributes(params);
    }

    /**
     * 关闭
     */
    public void dismiss() {
        dlg.dismiss();

        // 复位
        pb.setProgress(0);
        // After this, setProgress still moves the bar but leaves the percentage and name alone
        // until buildProDlg sets a new maximum.
        maxValue = 0;
    }
}
