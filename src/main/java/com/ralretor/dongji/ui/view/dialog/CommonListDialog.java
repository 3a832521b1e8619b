/*
 * A list dialog that shows a title and a list of strings, and forwards a tapped row to a standard
 * AdapterView listener after closing the dialog. Title, items and listener are kept in fields by
 * chained setters and read once in initView during onCreate, so they must be set before the first
 * show.
 */
package com.ralretor.dongji.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.adapter.CommonListDlgAdapter;

import java.util.ArrayList;

public class CommonListDialog extends Dialog{

    private Context mContext;
    private String title;
    private ArrayList<String> itemNames;
    private TextView titleTxt;
    private ListView lvItems;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Both this and the title constructor use the dialog style; the third constructor takes its
     * theme from the caller.
     */
    public CommonListDialog(android.content.Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public CommonListDialog(android.content.Context context, String title){
        super(context, R.style.dialog);
        this.mContext = context;
        this.title = title;
    }

    public CommonListDialog(android.content.Context context, int themeResId, String title) {
        super(context, themeResId);
        this.mContext = context;
        this.title = title;
    }

    public CommonListDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonListDialog setItems(ArrayList<String> itemNames){
        this.itemNames = itemNames;
        return this;
    }

    public CommonListDialog setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_list_commom);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.title);
        lvItems = (ListView) findViewById(R.id.lv_items);

        // The title view is only touched when a title is given.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
            titleTxt.setVisibility(View.VISIBLE);
        }

        // A null or empty item list leaves the list without an adapter, selector or click
        // handling.
        if(itemNames != null && itemNames.size() > 0){
            CommonListDlgAdapter adapter = new CommonListDlgAdapter(mContext, itemNames);
            lvItems.setAdapter(adapter);

            if(CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            	lvItems.setSelector(R.drawable.ripple_bg_white);
			}
            
            // The wrapper dismisses first, then passes the original arguments through, so row
            // index i matches the position in itemNames.
            if(onItemClickListener != null){
                lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dismiss();
                        onItemClickListener.onItemClick(adapterView, view, i, l);
                    }
                });
            }
        }

        // This runs after onCreate's setCanceledOnTouchOutside(false), so the dialog ends up
        // closing on outside touches.
        setCanceledOnTouchOutside(true);
        
    }

}
