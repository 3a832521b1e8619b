/*
 * Binds a list of Person rows to a ListView and groups them by the first character of each
 * person's sort letters. getView shows the group letter only on a row that is the first row for
 * its section. It checks this by passing the row's section from getSectionForPosition to
 * getPositionForSection. Groups therefore show a single header only when the list is sorted by
 * sort letters.
 */
package com.ralretor.dongji.ui.view.sortlistview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.vo.Person;

import java.util.ArrayList;

/**
 * 本地联系人按首字母分组的列表适配器
 */
public class LocalContactSortAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so edits to the caller's list show after
     * notifyDataSetChanged.
     */
    private ArrayList<Person> persons;

    public LocalContactSortAdapter(Activity activity, ArrayList<Person> persons) {
        layoutInflater = LayoutInflater.from(activity);
        this.persons = persons;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when ListView has no view to reuse; the holder in the tag saves
        // repeated findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_contact_sort, null);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivChk = (ImageView) convertView.findViewById(R.id.iv_chk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Person person = persons.get(position);
        // 每组第一行显示首字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(person.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(person.getName());
        // The check icon appears only in selection mode, but its image is set from the selected
        // flag either way.
        holder.ivChk.setVisibility(person.isShowChk() ? View.VISIBLE : View.GONE);
        holder.ivChk.setImageResource(person.isSelect() ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are given, because sections here are char codes rather than indexes
        // into an array.
        return null;
    }

    /** 首字母第一次出现的位置，没有则 -1 */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // Compares the first char, as an int code, with section, so section must be a char
            // code such as 'A' (65); sortLetters must be non-empty.
            if (persons.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first letter's char code, e.g. "B" gives 66, which getPositionForSection
        // accepts back.
        return persons.get(position).getSortLetters().charAt(0);
    }

    /**
     * Caches the three child views of one recycled row.
     */
    class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        ImageView ivChk;
    }
}
