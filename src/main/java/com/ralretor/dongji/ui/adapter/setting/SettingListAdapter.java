/*
 * Builds the rows of a settings ListView from a list of SettingItem objects. Each item carries a
 * numeric type code from 0 to 3 that picks one of four row layouts. getItemViewType maps that code
 * to a view type. getView switches on the view type, inflates the matching layout, casts the item
 * to its subclass and fills in the icon, the title and an optional subtitle or right icon. Every
 * call inflates a new row rather than reusing convertView, so no state carries over between rows.
 * The activity supplies the inflater and the color list used to tint one title.
 */
package com.ralretor.dongji.ui.adapter.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.setting.ImgSubItem;
import com.ralretor.dongji.model.bean.vo.setting.NoneSubItem;
import com.ralretor.dongji.model.bean.vo.setting.SettingItem;
import com.ralretor.dongji.model.bean.vo.setting.TxtSubItem;
import com.ralretor.dongji.model.bean.vo.setting.WithArrTxtSubItem;

import java.util.ArrayList;

public class SettingListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<SettingItem> items;

    private LayoutInflater inflater;
    /**
     * Loaded once in the constructor and applied only to the title of the logout row.
     */
    private ColorStateList cslRedGray; // 灰-红

    /**
     * Must equal the number of distinct values getItemViewType returns for valid items, because
     * ListView expects every view type to fall in the range 0 to this count minus one.
     */
    private final int ITEM_TYPE_COUNT = 4;

    /**
     * These values match the item type codes one to one, so each item's view type equals its own
     * settingItemType.
     */
    private final int ITEM_TYPE_TXT = 0;
    private final int ITEM_TYPE_IMG = 1;
    private final int ITEM_TYPE_NONE = 2;
    private final int ITEM_TYPE_TXT_WITH_ARR = 3;

    public SettingListAdapter(Activity activity, ArrayList<SettingItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;

        // getColorStateList resolves the color resource, including a selector, so the text color
        // can follow the view's state.
        cslRedGray = activity.getResources().getColorStateList(R.color.red);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // 获取每项的viewType:

        SettingItem item = items.get(position);
        int itemType = item.getSettingItemType();

        // Any code outside 0 to 3 falls through to -1, which getView rejects by throwing
        // IllegalArgumentException.
        if (itemType == 0) {
            return ITEM_TYPE_TXT;
        } else if (itemType == 1) {
            return ITEM_TYPE_IMG;
        } else if (itemType == 2) {
            return ITEM_TYPE_NONE;
        } else if (itemType == 3) {
            return ITEM_TYPE_TXT_WITH_ARR;
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        // The view type also decides which subclass the item is cast to. An item whose code does
        // not match its class fails with ClassCastException.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case ITEM_TYPE_TXT_WITH_ARR: // 文字+右箭头

                // Inflated with a null parent, so the layout's root layout params are not resolved
                // against the ListView.
                v = inflater.inflate(R.layout.item_lv_setting_info_txt_with_arr, null);
                WithArrTxtViewHolder txtWithArrViewHolder = new WithArrTxtViewHolder();

                txtWithArrViewHolder.ivIc = (ImageView) v.findViewById(R.id.iv_txt_arr_ic);
                txtWithArrViewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_txt_arr_title);
                txtWithArrViewHolder.tvSub = (TextView) v.findViewById(R.id.tv_txt_arr_sub);

                WithArrTxtSubItem withArrTxtItem = (WithArrTxtSubItem) items.get(position);

                // Zero is the no-icon value. Hiding the view with GONE collapses its space instead
                // of leaving a blank gap.
                if (withArrTxtItem.getIcResId() == 0) {
                    // 不设图标
                    txtWithArrViewHolder.ivIc.setVisibility(View.GONE);
                } else {
                    txtWithArrViewHolder.ivIc.setImageResource(withArrTxtItem.getIcResId());
                }

                txtWithArrViewHolder.tvTitle.setText(withArrTxtItem.getTitle());

                // A null subtitle leaves the layout's own text in place.
                if (withArrTxtItem.getSub() != null) {
                    txtWithArrViewHolder.tvSub.setText(withArrTxtItem.getSub());
                }

                break;

            case ITEM_TYPE_TXT: // 文字内容

                v = inflater.inflate(R.layout.item_lv_setting_info_txt, null);
                TxtViewHolder txtViewHolder = new TxtViewHolder();

                txtViewHolder.ivIc = (ImageView) v.findViewById(R.id.iv_txt_ic);
                txtViewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_txt_title);
                txtViewHolder.tvSub = (TextView) v.findViewById(R.id.tv_txt_sub);

                TxtSubItem txtItem = (TxtSubItem) items.get(position);

                if (txtItem.getIcResId() == 0) {
                    txtViewHolder.ivIc.setVisibility(View.GONE);
                } else {
                    txtViewHolder.ivIc.setImageResource(txtItem.getIcResId());
                }

                txtViewHolder.tvTitle.setText(txtItem.getTitle());
                // Unlike the arrow row, the subtitle here is set unconditionally, so a null value
                // shows as empty text.
                txtViewHolder.tvSub.setText(txtItem.getSub());

                break;

            case ITEM_TYPE_NONE: // 空

                v = inflater.inflate(R.layout.item_lv_setting_info_none, null);
                NoneViewHolder noneViewHolder = new NoneViewHolder();

                noneViewHolder.ivIc = (ImageView) v.findViewById(R.id.iv_none_ic);
                noneViewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_none_title);

                NoneSubItem noneItem = (NoneSubItem) items.get(position);

                if (noneItem.getIcResId() == 0) {
                    noneViewHolder.ivIc.setVisibility(View.GONE);
                } else {
                    noneViewHolder.ivIc.setImageResource(noneItem.getIcResId());
                }

                String title = noneItem.getTitle();
                // The title must be non-null. Only the row whose title equals the logout label
                // gets the red color list; every other row keeps the layout's color.
                if (title.equals("退出登录")) {
                    noneViewHolder.tvTitle.setTextColor(cslRedGray);
                }

                noneViewHolder.tvTitle.setText(title);

                break;

            case ITEM_TYPE_IMG: // 图标

                v = inflater.inflate(R.layout.item_lv_setting_info_img, null);
                ImgBtnViewHolder imgViewHolder = new ImgBtnViewHolder();

                imgViewHolder.ivIc = (ImageView) v.findViewById(R.id.iv_img_ic);
                imgViewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_img_title);
                imgViewHolder.ivRightIc = (ImageView) v.findViewById(R.id.iv_right_img_ic);

                ImgSubItem imgItem = (ImgSubItem) items.get(position);

                if (imgItem.getIcResId() == 0) {
                    imgViewHolder.ivIc.setVisibility(View.GONE);
                } else {
                    imgViewHolder.ivIc.setImageResource(imgItem.getIcResId());
                }

                imgViewHolder.tvTitle.setText(imgItem.getTitle());

                // A right icon id of 0 keeps the layout's default image.
                int rightIcResId = imgItem.getRightResId();
                if (rightIcResId != 0) {
                    imgViewHolder.ivRightIc.setImageResource(rightIcResId);
                }

                // Visibility depends only on isShowRightIc, whether or not a custom right icon was
                // set. For example, an id of 0 with the flag true shows the default image.
                boolean showRightIc = imgItem.isShowRightIc();
                if (showRightIc) {
                    imgViewHolder.ivRightIc.setVisibility(View.VISIBLE);
                } else {
                    // 不显示右图标
                    imgViewHolder.ivRightIc.setVisibility(View.GONE);
                }

                break;

            default:
                // Reached for view type -1, which means an item type code outside 0 to 3.
                throw new IllegalArgumentException();
        }

        return v;
    }

    /**
     * Each holder only groups the views found during one getView call and is not stored on the
     * row.
     */
    private class WithArrTxtViewHolder {

        ImageView ivIc;
        TextView tvTitle;
        TextView tvSub;
    }

    private class TxtViewHolder {

        ImageView ivIc;
        TextView tvTitle;
        TextView tvSub;
    }

    private class NoneViewHolder {

        ImageView ivIc;
        TextView tvTitle;
    }

    private class ImgBtnViewHolder {

        ImageView ivIc;
        TextView tvTitle;
        ImageView ivRightIc;
    }

    private class AvatarViewHolder {
        AvatarImageView ivAvatar;
    }
}
