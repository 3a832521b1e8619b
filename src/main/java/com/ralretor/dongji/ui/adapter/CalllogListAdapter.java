/*
 * Binds CallRec entries from the owning LocalCalllogActivity into call log rows. For each row,
 * getView fills in a display name, avatar, number, duration, date, and a call-type label with its
 * icon, and sets up the selection checkbox from the record's flags. When a record has no name, the
 * name is looked up among contacts by number through ContactPicker. Every visible property is set
 * on each bind, so a recycled row carries no state from an earlier position.
 */
package com.ralretor.dongji.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ContactPicker;
import com.ralretor.dongji.model.bean.vo.CallRec;
import com.ralretor.dongji.ui.activity.local.calllog.LocalCalllogActivity;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

public class CalllogListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private LocalCalllogActivity activity;
    private ArrayList<CallRec>                  list;

    public CalllogListAdapter(LocalCalllogActivity activity, ArrayList<CallRec> list) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(this.activity);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_lv_local_calllog, null);
            holder = new ViewHolder();

            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvPhone = convertView.findViewById(R.id.tv_phone_num);
            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.tvDuration = convertView.findViewById(R.id.tv_duration);
            holder.tvType = convertView.findViewById(R.id.tv_type);
            holder.ivChk = convertView.findViewById(R.id.iv_chk);
            holder.avatarView = convertView.findViewById(R.id.iv_avatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = list.get(position).getName();
        String phoneNum = list.get(position).getPhoneNumber();
        String duration = list.get(position).getDuration();
        String date = list.get(position).getDate();
        String type = list.get(position).getType();

        Drawable typeIcon;

        // With no stored name, the contact name for the number is tried first, then the number
        // itself; for example, an unnamed record for 5550100 with no matching contact shows
        // 5550100 as its name. The separate number line is hidden in that case, because the name
        // line already shows the number or a looked-up name.
        if (name == null || (name != null && name.length() == 0)) {
            name = ContactPicker.getInstance(activity).getContactNameByPhoneNum(phoneNum);
            if (name == null || (name != null && name.length() == 0)) {
                name = phoneNum;
            }

            holder.tvPhone.setVisibility(View.GONE);
        } else {
            holder.tvPhone.setVisibility(View.VISIBLE);
        }

        // The avatar gets the first character of the name as its text and the whole name as its
        // color seed; if even the fallback left the name empty, both the name and the avatar are
        // cleared.
        if (null != name && name.length() >= 1) {
            holder.tvName.setText(name);
            holder.avatarView.setTextAndColorSeed(name.substring(0, 1), name);
        } else {
            holder.tvName.setText("");
            holder.avatarView.setTextAndColorSeed("", "");
        }

        holder.tvPhone.setText(phoneNum);
        // The duration is shown as a count of seconds with the 秒 suffix appended.
        holder.tvDuration.setText(duration + "秒");
        holder.tvDate.setText(TimeUtil.formatSmsCalllogTime(date));

        // Type "1" maps to 接入, "2" to 拨出, "3" to 未接, and any other value to 挂断; the last two set
        // the duration to INVISIBLE, so the row keeps its layout space.
        if (type.equals("1")) {
            holder.tvType.setText("接入");
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_call_received_grey);
            holder.tvDuration.setVisibility(View.VISIBLE);
        } else if (type.equals("2")) {
            holder.tvType.setText("拨出");
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_call_made_grey);
            holder.tvDuration.setVisibility(View.VISIBLE);
        } else if (type.equals("3")) {
            holder.tvType.setText("未接");
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_call_missed_grey);
            holder.tvDuration.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setText("挂断");
            typeIcon = activity.getResources().getDrawable(R.drawable.ic_call_end_grey);
            holder.tvDuration.setVisibility(View.INVISIBLE);
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is first
        // sized to its minimum width and height.
        typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
        holder.tvType.setCompoundDrawables(typeIcon, null, null, null);

        // isSelect chooses the checkbox image and isShowChk chooses its visibility; for example, a
        // record with isSelect true and isShowChk false gets checkbox_on, but hidden.
        if (list.get(position).isSelect()) {
            holder.ivChk.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.ivChk.setImageResource(R.drawable.checkbox_off);
        }

        if (list.get(position).isShowChk()) {
            holder.ivChk.setVisibility(View.VISIBLE);
        } else {
            holder.ivChk.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView     tvName;
        TextView     tvPhone;
        TextView     tvDate;
        TextView     tvDuration;
        TextView     tvType;
        ImageView    ivChk;
        AvatarImageView avatarView;
    }

}
