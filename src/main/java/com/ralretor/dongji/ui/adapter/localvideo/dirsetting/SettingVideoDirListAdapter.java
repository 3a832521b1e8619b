/*
 * Lists video folders as ListView rows, each showing a first-video thumbnail, a file count, the
 * folder name, the root path and a selection switch. Every row reads a SettingVideoAlbumDir from
 * the list shared with SettingVideoAlbumDirActivity. The adapter never changes the sel flag
 * itself. On a switch tap it calls activity.setItemSelStatus with the opposite value, so the
 * activity owns the state change and any refresh. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.ralretor.dongji.ui.adapter.localvideo.dirsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoAlbumDir;
import com.ralretor.dongji.model.bean.vo.localvideo.dirsetting.SettingVideoAlbumDir;
import com.ralretor.dongji.ui.activity.local.video.dirsetting.SettingVideoAlbumDirActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingVideoDirListAdapter extends BaseAdapter {

    private SettingVideoAlbumDirActivity activity;
    /**
     * Shared with the activity. getCount reads it without a null check, so it must be set before
     * the list is shown.
     */
    private ArrayList<SettingVideoAlbumDir> dirs;

    private LayoutInflater layoutInflater;

    public SettingVideoDirListAdapter(SettingVideoAlbumDirActivity activity, ArrayList<SettingVideoAlbumDir> dirs) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.dirs = dirs;
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public LocalVideoAlbumDir getItem(int position) {
        // The declared return type is the parent class LocalVideoAlbumDir, so callers that need
        // isSel must cast back.
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated only when ListView passes no recycled view. The holder is then
            // stored in the tag so later calls skip the findViewById lookups.
            convertView = layoutInflater.inflate(R.layout.item_lv_video_setting_dir, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_ic);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_dir_name);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tvDirPath = (TextView) convertView.findViewById(R.id.tv_dir_path);
            viewHolder.slideSwitch = (SwitchButton) convertView.findViewById(R.id.switch_sel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LocalVideoAlbumDir dir = dirs.get(position);
        String dirName = dir.getDirName();
        String rootDirPath = dir.getRootDirPath();
        ArrayList<String> videoFilePaths = dir.getVideoFilePaths();
        // The first path supplies the thumbnail and the list size gives the count. For example,
        // three paths show "3" before the files suffix. A null or empty list hides the count.
        if (videoFilePaths != null && videoFilePaths.size() > 0) {
            String path = videoFilePaths.get(0);
            Glide.with(activity).load(new File(path)).into(viewHolder.ivPic);
            viewHolder.tvCount.setText(videoFilePaths.size() + "个文件");
            viewHolder.tvCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvCount.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText(dirName);
        viewHolder.tvDirPath.setText(rootDirPath);

        // The switch is set from the model flag on every bind, which overwrites any state left
        // over from a recycled row.
        boolean sel = dirs.get(position).isSel();
        // 立刻改变滑动开关状态
        viewHolder.slideSwitch.setChecked(sel);
        viewHolder.slideSwitch.setCheckedImmediately(sel);

        // Taps are reported only through the click listener below, never through a check-change
        // listener.
        viewHolder.slideSwitch.setOnCheckedChangeListener(null);
        viewHolder.slideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current flag is read at tap time and its opposite is passed on, so a
                // selected folder sends false and an unselected one sends true.
                if (dirs.get(position).isSel()) {
                    activity.setItemSelStatus(position, false);
                } else {
                    activity.setItemSelStatus(position, true);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {

        ImageView ivPic;
        TextView tvName;
        TextView tvCount;
        TextView tvDirPath;
        SwitchButton slideSwitch;
    }

}
