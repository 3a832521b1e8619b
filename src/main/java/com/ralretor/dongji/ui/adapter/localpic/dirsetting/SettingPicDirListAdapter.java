/*
 * Backs a ListView of picture folders for SettingPicAlbumDirActivity. Each row shows the folder's
 * name, its root path, its first picture as a cover, the picture count, and a switch for whether
 * the folder is selected. Rows are recycled through a ViewHolder kept in the view tag. The switch
 * does not change the selection itself: a click reads the current isSel flag from the list and
 * asks the activity to store the opposite value, so the activity owns the selection state.
 */
package com.ralretor.dongji.ui.adapter.localpic.dirsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.localpic.dirsetting.SettingPicAlbumDir;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.SettingPicAlbumDirActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingPicDirListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private SettingPicAlbumDirActivity activity;
    private ArrayList<SettingPicAlbumDir> dirs;

    public SettingPicDirListAdapter(SettingPicAlbumDirActivity activity, ArrayList<SettingPicAlbumDir> dirs) {
        layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.dirs = dirs;
    }

    @Override
    public int getCount() {
        // dirs must not be null here, unlike the null-safe item counts in the RecyclerView
        // adapters.
        return dirs.size();
    }

    @Override
    public SettingPicAlbumDir getItem(int i) {
        return dirs.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        SettingPicDirListAdapter.ViewHolder viewHolder;
        if(view == null) {

            // Because no parent is passed, the layout params of the layout's root are not applied.
            view = layoutInflater.inflate(R.layout.item_lv_pic_setting_dir, null);
            viewHolder = new SettingPicDirListAdapter.ViewHolder();
            viewHolder.ivPic = (ImageView) view.findViewById(R.id.iv_ic);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_dir_name);
            viewHolder.tvDirPath = (TextView) view.findViewById(R.id.tv_dir_path);
            viewHolder.tvCount = (TextView) view.findViewById(R.id.tv_count);
            viewHolder.slideSwitch = (SwitchButton) view.findViewById(R.id.switch_sel);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups in
            // the branch below.
            view.setTag(viewHolder);
        } else {

            viewHolder = (SettingPicDirListAdapter.ViewHolder) view.getTag();
        }

        SettingPicAlbumDir dir = dirs.get(position);

        String dirName = dir.getDirName();
        String rootDirPath = dir.getRootDirPath();
        ArrayList<String> picFilePaths = dir.getPicFilePaths();

        // The first path serves as the cover. For example, three paths show the first image and
        // the text "3张图片". With no paths, the count text is hidden.
        if(picFilePaths != null && picFilePaths.size() > 0) {

            String picPath = picFilePaths.get(0);
            Glide.with(activity).load(new File(picPath)).into((viewHolder.ivPic));

            viewHolder.tvCount.setText(picFilePaths.size() + "张图片");
            viewHolder.tvCount.setVisibility(View.VISIBLE);
        } else {

            viewHolder.tvCount.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText(dirName);
        viewHolder.tvDirPath.setText(rootDirPath);

        boolean sel = dirs.get(position).isSel();

        // The switch is set from the stored flag on every bind, so a recycled row never keeps the
        // switch position of the row it showed before.
        viewHolder.slideSwitch.setChecked(sel);
        viewHolder.slideSwitch.setCheckedImmediately(sel);
        // Clearing the checked-change listener leaves the click listener below as the only code
        // that reacts to the user.
        viewHolder.slideSwitch.setOnCheckedChangeListener(null);
        viewHolder.slideSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The flag is read when the click happens, not captured at bind time, so it
                // reflects whatever the activity has stored since. A selected folder is asked to
                // turn off, and an unselected one to turn on.
                if(dirs.get(position).isSel()) {

                    activity.setItemSelStatus(position, false);
                } else {

                    activity.setItemSelStatus(position, true);
                }
            }
        });

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView tvCount;
        TextView tvDirPath;
        SwitchButton slideSwitch;
    }
}
