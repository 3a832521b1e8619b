/*
 * Lists exported call log backups from CalllogRecsListActivity, one row each with the backup date,
 * its path, an import button and a share button. The record's isExist flag sets the import
 * button's text and enabled state and the row's text colors. The .csv extension decides whether
 * import is offered at all, and a file check at bind time decides whether sharing is offered.
 * Import opens ImptCfmDlg with the activity's importListener, and share hands the File to
 * ShareUtil.
 */
package com.ralretor.dongji.ui.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.CalllogExportRec;
import com.ralretor.dongji.ui.activity.CalllogRecsListActivity;
import com.ralretor.dongji.ui.view.ImptCfmDlg;
import com.ralretor.dongji.utils.ShareUtil;
import com.ralretor.dongji.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class CalllogRecsListAdapter extends BaseAdapter {

    private LayoutInflater          layoutInflater;
    private CalllogRecsListActivity activity;
    private ArrayList<CalllogExportRec> items;

    private ColorStateList cslGray;
    private ColorStateList cslBlackGray;
    private ColorStateList cslBlackTxt;

    public CalllogRecsListAdapter(CalllogRecsListActivity activity, ArrayList<CalllogExportRec> items) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(this.activity);
        this.items = items;

        // The three color lists are resolved once here instead of on every getView call.
        cslGray = this.activity.getResources().getColorStateList(R.color.gray);
        cslBlackGray = this.activity.getResources().getColorStateList(R.color.black_gray);
        cslBlackTxt = this.activity.getResources().getColorStateList(R.color.txt_gray);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_lv_expt_rec_calllog, null);
            holder = new ViewHolder();

            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvPath = convertView.findViewById(R.id.tv_path);
            holder.btnImpt = convertView.findViewById(R.id.btn_impt);
            holder.btnShare = convertView.findViewById(R.id.btn_share);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String time = items.get(position).getExptTime();
        // Fixed offsets read the date from the start of exptTime, so it needs at least 10
        // characters in the form yyyy?MM?dd: characters 0-3 are the year, 5-6 the month and 8-9
        // the day, and the separators at 4 and 7 are skipped.
        String year = time.substring(0, 4);
        String month = time.substring(5, 7);
        String dayOfMonth = time.substring(8, 10);
        holder.tvTime.setText("备份于:" + year + "年" + month + "月" + dayOfMonth + "日");

        final String strPath = items.get(position).getExptPath();

        holder.tvPath.setText(StringUtil.removePathLine(strPath));

        // A record flagged as missing gets a disabled 已删 button and gray text, but the .csv check
        // below still decides whether that button is shown.
        if (items.get(position).isExist()) {
            holder.btnImpt.setText("导入");
            holder.btnImpt.setEnabled(true);
            holder.tvPath.setTextColor(cslBlackGray);
            holder.tvTime.setTextColor(cslBlackTxt);
        } else {
            holder.btnImpt.setText("已删");
            holder.btnImpt.setEnabled(false);
            holder.tvPath.setTextColor(cslGray);
            holder.tvTime.setTextColor(cslGray);
        }

        // 只有CSV文件可以导入
        if (strPath.endsWith(".csv")) {
            holder.btnImpt.setVisibility(View.VISIBLE);
            holder.btnImpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImptCfmDlg.getInstance(activity).show(
                            2, "导入通话记录", strPath, activity.importListener);
                }
            });
        } else {
            holder.btnImpt.setVisibility(View.GONE);
        }

        // The file is checked again on each bind, so a backup deleted after the list was built
        // loses its share button on the next redraw, whatever its isExist flag says.
        final File file = new File(strPath);
        if (file.exists() && file.isFile()) {
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareFile(activity, file);
                }
            });
        } else {
            holder.btnShare.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvPath;
        Button   btnImpt;
        Button   btnShare;
    }

}
