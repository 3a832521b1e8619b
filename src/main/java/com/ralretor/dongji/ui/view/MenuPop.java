/*
 * Drop-down menu that lists the given strings in a popup and reports taps through a listener the
 * caller attaches. The list view is built once in the constructor, and showMenu toggles the popup
 * open or closed below an anchor.
 */
package com.ralretor.dongji.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.adapter.CommonListDlgAdapter;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * 菜单弹框
 */

public class MenuPop extends PopupWindow {
    private Context ctx;
    private ListView lvMenu;

    public MenuPop(Context ctx, ArrayList<String> itemList) {
        this.ctx = ctx;
        initView(itemList);
    }

    /**
     * 初始化界面
     */
    private void initView(ArrayList<String> itemList) {
        // With a null list no content is set and lvMenu stays null, so setOnItemClickListener then
        // does nothing.
        if (itemList == null)
            return;

        View view = LayoutInflater.from(ctx).inflate(R.layout.pop_sp_menu, null);
        lvMenu = (ListView) view.findViewById(R.id.lv_items);

        CommonListDlgAdapter adapter = new CommonListDlgAdapter(ctx, itemList);
        lvMenu.setAdapter(adapter);

        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (lvMenu != null) {
            lvMenu.setOnItemClickListener(listener);
        }
    }

    public void showMenu(View anchor) {
        if (!isShowing()) {
            // Width is 136 dp converted to pixels for this device; height follows the list.
            setWidth(DeviceUtil.dp2px(ctx, 136));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            showAsDropDown(anchor, 0, 0);
        } else {
            // A second call while the menu is open closes it, so one anchor button can toggle it.
            dismiss();
        }
    }
}
