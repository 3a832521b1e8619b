/*
 * Lets the user browse the folders of a cloud document tree built from a flat list of paths passed
 * in the intent, starting at the directory given as "file_dir". dealData rebuilds the list for one
 * directory from the child names DirParser returns, adding a leading back row below the
 * "dj_doc_root" root. Tapping a folder descends through dealData, while the back row, the Back key
 * and the back gesture climb one level through back(). posiMap keeps scroll offsets per directory,
 * captured by the scroll listener.
 */
package com.ralretor.dongji.ui.activity.cloud.doc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudFolder;
import com.ralretor.dongji.model.module.clouddoc.DirParser;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.ChooseFolderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseFolderListActivity extends BaseGestureActivity {

    private ChooseFolderListActivity activity;

    private ImageButton ibBack;
    private TextView tvDir;
    private ListView lvFolders;

    private ArrayList<String> folderList;
    /**
     * Maps a directory path to {first visible position, top offset of that row}, stored each time
     * dealData leaves that directory.
     */
    private HashMap<String, int[]> posiMap;
    private String curDir;

    private ArrayList<CloudFolder> folders;
    private ChooseFolderListAdapter adapter;

    private int scrollPos;
    private int scrollTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_choose_folder_list);
        activity = this;
        initView();
        initData();
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvDir = (TextView) findViewById(R.id.tv_dir);
        lvFolders = (ListView) findViewById(R.id.lv_folders);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFolder cf = folders.get(position);
                int showType = cf.getFileType();
                if(showType==1){
                    String path = cf.getFileServerName();
                    dealData(path);
                }else if(showType==0){
                    back();
                }
            }
        });
        lvFolders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so the first visible row is recorded only once
                // scrolling stops.
                if(scrollState==0){
                    scrollPos = lvFolders.getFirstVisiblePosition();
                }
                if(folders!=null){
                    View c = lvFolders.getChildAt(0);
                    // Pixel offset of the first child's top edge, which setSelectionFromTop later
                    // uses to put the row back at the same place; with no child view it is 0.
                    scrollTop = c == null? 0 : c.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {}
        });
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        if(CustomApp.getInstance().getSysVerCode()>=21) {
            lvFolders.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void initData() {
        folderList = getIntent().getStringArrayListExtra("file_path_list");
        curDir = getIntent().getStringExtra("file_dir");
        // With a null or empty path list no adapter is set and the list stays blank.
        if(folderList==null) return;
        if(folderList.size()==0) return;
        posiMap = new HashMap<>();
        dealData(curDir);
    }

    private void dealData(String rootDir) {
        // 取子节点列表
        ArrayList<String> tmpFolders = DirParser.parseDirs(rootDir + "/", folderList);
        // A null child list leaves the current directory, the rows and the saved positions
        // unchanged.
        if (tmpFolders == null) return;
        // 保存当前目录的滚动位置
        int[] pos = new int[]{scrollPos, scrollTop};
        // Saves the position of the directory being left before curDir is replaced at the end; on
        // the first call curDir already equals rootDir and scrollPos and scrollTop are still 0, so
        // {0, 0} is stored and then restored.
        if(curDir!=null) posiMap.put(curDir, pos);
        folders = new ArrayList<>();
        for(String tmpFolder : tmpFolders){
            CloudFolder cf = new CloudFolder();
            cf.setFileType(1);
            cf.setFileServerName(rootDir + "/" + tmpFolder);
            cf.setFileShowName(tmpFolder);
            cf.setFileSize(0L);
            cf.setLastModified(0L);
            folders.add(cf);
        }
        // Sorting runs before the back row is inserted, so that row stays at index 0.
        folders = ObjSortTool.sortCloudFolders(folders);
        // 根目录没有返回项，其他级别首位加入返回项
        if (!rootDir.equals("dj_doc_root")) {
            CloudFolder back = new CloudFolder();
            back.setFileType(0); // 返回键
            folders.add(0, back);
        }
        adapter = new ChooseFolderListAdapter(activity, folders);
        lvFolders.setAdapter(adapter);
        // A directory with a saved pair, such as the parent when climbing back, reopens at that
        // row and offset; any other opens at the top.
        if(posiMap.containsKey(rootDir)){
            int p = posiMap.get(rootDir)[0];
            int top = posiMap.get(rootDir)[1];
            lvFolders.setSelectionFromTop(p, top);
        }else {
            lvFolders.setSelectionFromTop(0, 0);
        }
        curDir = rootDir;
        setCurDir();
    }

    private void setCurDir() {
        if(curDir.startsWith("dj_doc_root")){
            // Drops the 11-character "dj_doc_root" prefix, so "dj_doc_root/Work/Notes" is shown as
            // "/Work/Notes" and the root itself as an empty string.
            tvDir.setText(curDir.substring(11));
        }else if(curDir.startsWith("dj_doc_root/")){
            tvDir.setText(curDir.substring(12));
        }else {
            tvDir.setText(curDir);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A held Menu key (repeat count above zero) is consumed; every other event goes on to the
        // default dispatch.
        if (event.getRepeatCount() > 0) { // 按住不松
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            back();
        }
        return true;
    }

    private void back() {
        if(curDir!=null) {
            // The root closes the activity; deeper paths lose their last segment, e.g.
            // "dj_doc_root/Work/Notes" goes to "dj_doc_root/Work". A non-root path without "/"
            // does nothing.
            if (curDir.equals("dj_doc_root")) {
                finish();
            } else if (curDir.contains("/")) {
                // 清除当前目录历史位置信息
                posiMap.remove(curDir);
                int pos = curDir.lastIndexOf("/");
                String previousPath = curDir.substring(0, pos);
                dealData(previousPath);
            }
        }else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
