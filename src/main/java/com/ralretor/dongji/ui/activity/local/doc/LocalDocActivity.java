/*
 * Hosts four pager tabs that list local documents by category (Excel, Word, PPT/PDF, other) and
 * collects the documents the user selects from them into an upload batch. On start it applies the
 * cached server list of backed-up documents, then requests a fresh list; each parsed list is
 * pushed to whichever fragments exist so they can mark backed-up files, and its folder list
 * enables choosing a target folder. Fragments report selections through addFile and removeFile,
 * which keep selFilePathList and the selection bar in step. The upload button checks validity,
 * quota and sync state before handing UploadMgr one task per existing file, and resetDefStatus
 * clears the selection here and in every fragment.
 */
package com.ralretor.dongji.ui.activity.local.doc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.longsh.longshlibrary.PagerSlidingTabStrip;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.doc.DocDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseFragmentActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.frgmt.localdoc.ExcelFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.OtherDocFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.PptFragment;
import com.ralretor.dongji.ui.frgmt.localdoc.WordFragment;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.dialog.ChooseDocDirDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文档
 */
public class LocalDocActivity extends BaseFragmentActivity {
    /**
     * Kept as an explicit reference so anonymous listeners and callbacks can pass this activity as
     * a context.
     */
    private LocalDocActivity activity;
    private ImageButton ibBack;
    private TextView tvShowItems;

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ExcelFragment frgExcel;
    private WordFragment frgWord;
    private PptFragment frgPpt;
    private OtherDocFragment frgOtherFile;

    private LinearLayout llBatch;

    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private TextView tvSelSubTitle;
    private Button btnSel;
    private Button btnUpload;
    /**
     * Selected document paths in the order they were picked; addFile keeps it free of duplicates,
     * and it is created in onCreate before any view listener can reach it.
     */
    private ArrayList<String> selFilePathList;

    private HttpResponseCallback loadInfoRespCallback = new HttpResponseCallback() {
        // Caches the raw response text before parsing, so the next start shows it immediately,
        // even if the parsed result turns out to carry a non-zero return code.
        @Override
        public void onSuccess(String arg0) {
            if (isFinishing()) {
                return;
            }

            if (arg0 == null) {
                return;
            }

            CacheInfoTool.saveCloudDocListCacheData(arg0);
            DocDataRespon respon = ResponseParser.parseDocDataRespon(arg0);
            dealSuc(respon);

            // The filter label appears only after a server reply with at least one backed-up
            // document; a list taken from cache alone never reveals it.
            if (respon != null && respon.getDocFileItems() != null && respon.getDocFileItems().size() > 0) {
                showSelItems();
            }

        }

        // Shows the failure text as a toast; the cached list applied in initData stays in effect.
        @Override
        public void onFailure(String arg0) {
            if (isFinishing()) {
                return;
            }

            Toaster.show(activity, arg0);
        }

        // Runs after either outcome; clearing the flag re-enables the filter menu, and disabling
        // the swipe layout returns it to a pure progress indicator until the next load.
        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            isRefreshServerData = false;

            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };
    /**
     * True from the moment a server load starts until its onFinish, so showItemConfig can refuse
     * filter changes while the list may still change.
     */
    private boolean isRefreshServerData;
    private TextView tvSelectedDir;
    /**
     * Shown only when the latest successful response carries at least one cloud folder.
     */
    private LinearLayout llSelectDir;//选择云盘目录
    /**
     * Raw folder paths from the last successful response; chooseTargetDir strips their prefix
     * before showing them.
     */
    private ArrayList<String> cloudFoloderList;
    /**
     * Backed-up document items from the last successful response, null until one arrives;
     * fragments can read it through getCloudFileList.
     */
    private ArrayList<DocFileItem> cloudFileList;
    private SwipeRefreshLayout srlLoading;
    /**
     * Cloud folder chosen for the next upload, already stripped of its root prefix; null until
     * chosen or after the user picks no folder.
     */
    private String targetDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_doc);
        activity = this;

        selFilePathList = new ArrayList<>();
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();

        setListener();
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        // The adapter must be set before the tab strip is bound to the pager, since the strip
        // builds its tabs from the adapter's titles.
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        // A limit of 4 with only 4 pages keeps every page alive once created, so the fragment
        // fields set in instantiateItem stay usable for later broadcasts.
        pager.setOffscreenPageLimit(4);
        setTabsValue();

        // The ripple background is applied only when the version code reported by the app object
        // is 21 or higher; below that the layout's own background stays.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            btnUpload.setBackgroundResource(R.drawable.ripple_bg);
        }

        // The select-all style button is hidden; selection is driven from the fragments instead.
        btnSel.setVisibility(View.GONE);
    }

    /**
     * Cached data is applied first so already backed-up files can be marked at once, then a fresh
     * server request is always sent.
     */
    private void initData() {
        String cacheData = CacheInfoTool.pickCloudDocListCacheData();
        if (cacheData != null && cacheData.length() > 0) {
            DocDataRespon respon = ResponseParser.parseDocDataRespon(cacheData);
            dealSuc(respon);
        }

        loadDocBkDataInfo();
    }

    /**
     * The spinner shows only when there is no usable cache: either no cached text, or cached text
     * whose return code is non-zero; a good cache lets the request run silently in the background.
     */
    private void loadDocBkDataInfo() {
        String cacheData = CacheInfoTool.pickCloudDocListCacheData();
        if (cacheData != null && cacheData.length() > 0) {
            DocDataRespon respon = ResponseParser.parseDocDataRespon(cacheData);
            if (respon != null) {
                if (respon.getRetCode() != 0) {
                    srlLoading.setEnabled(true);
                    srlLoading.setRefreshing(true);
                }
            }
        } else {
            srlLoading.setEnabled(true);
            srlLoading.setRefreshing(true);
        }

        // Set before posting so the filter menu is blocked even while the request is still being
        // sent.
        isRefreshServerData = true;

        String body = FileSvrRequestParamBuilder.buildLoadDocBkDataParams();
        String address = FileServerInterface.getDownloadDocDataAddr();
        RequestHttpClient.post(activity, address, body, loadInfoRespCallback);
    }

    /**
     * Ignores null or non-zero return codes, so a failed reply leaves the current marks and folder
     * visibility untouched.
     */
    private void dealSuc(DocDataRespon respon) {
        if (respon == null) {
            return;
        }

        if (respon.getRetCode() != 0) {
            return;
        }

        // The fields are filled lazily by PagerAdapter.instantiateItem(), so any of them can still be
        // null here. The backed-up list is pushed only when it is non-empty, so an empty server
        // list leaves each fragment's previous marks in place.
        cloudFileList = respon.getDocFileItems();
        if (cloudFileList != null && cloudFileList.size() > 0) {
            if (frgExcel != null) {
                frgExcel.notifyBackupedFile(cloudFileList);
            }

            if (frgWord != null) {
                frgWord.notifyBackupedFile(cloudFileList);
            }

            if (frgPpt != null) {
                frgPpt.notifyBackupedFile(cloudFileList);
            }

            if (frgOtherFile != null) {
                frgOtherFile.notifyBackupedFile(cloudFileList);
            }
        }

        // The folder list is read even when the file list was empty, so folder selection can
        // appear without any backed-up files.
        cloudFoloderList = respon.getFolderList();
        if (cloudFoloderList != null && cloudFoloderList.size() > 0) {
            llSelectDir.setVisibility(View.VISIBLE);
        } else {
            llSelectDir.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the filter label visible and plays the show animation with a duration argument of 400.
     */
    private void showSelItems() {
        tvShowItems.setVisibility(View.VISIBLE);

        AnimationUtils.showAndHiddenAnimation(tvShowItems, AnimationUtils.AnimationState.STATE_SHOW, 400);
    }

    public ArrayList<DocFileItem> getCloudFileList() {
        return cloudFileList;
    }

    /**
     * Reports whether the loading spinner is showing, which uploadDoc also uses as its
     * data-syncing check.
     */
    public boolean isRefreshing() {
        return srlLoading.isRefreshing();
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvShowItems = (TextView) findViewById(R.id.tv_show);

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        llBatch = (LinearLayout) findViewById(R.id.ll_bak_batch);

        rlSel = (RelativeLayout) findViewById(R.id.rl_sel);
        ibSelClose = (ImageButton) findViewById(R.id.ib_close);
        tvSelTitle = (TextView) findViewById(R.id.tv_sel_title);
        tvSelSubTitle = (TextView) findViewById(R.id.tv_sel_sub_title);
        btnSel = (Button) findViewById(R.id.btn_sel);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);

        llSelectDir = (LinearLayout) findViewById(R.id.ll_select_dir);
        tvSelectedDir = (TextView) findViewById(R.id.tv_selected_dir);
    }

    /**
     * The filter state lives only in the label text: the chosen option's text is written to
     * tvShowItems and compared on the next pick, and getShowItemTitleStr exposes it.
     */
    private void showItemConfig() {
        ArrayList<String> list = new ArrayList<>();
        list.add("显示全部");
        list.add("仅显示未上传");
        list.add("仅显示已上传");

        final MenuPop menuPop = new MenuPop(activity, list);
        menuPop.showMenu(tvShowItems);

        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While a server load runs the click is refused and the menu stays open.
                if (isRefreshServerData) {
                    Toaster.show(activity, "正在刷新数据");
                    return;
                }

                menuPop.dismiss();


                // Read after dismissing so a repeat pick of the current option returns without
                // work, e.g. choosing the second option while the label already shows it.
                String originItemStr = tvShowItems.getText().toString();

                switch (position) {
                    case 0:
                        if (originItemStr.equals("显示全部")) {
                            return;
                        }

                        tvShowItems.setText("显示全部");
                        // In selection mode the label is changed, the selection is cleared through
                        // resetDefStatus, and the method returns without calling the fragments'
                        // filter methods here.
                        if (llBatch.getVisibility() == View.VISIBLE) {
                            resetDefStatus();
                            return;
                        }

                        if (frgExcel != null) {
                            frgExcel.showAllFile();
                        }

                        if (frgWord != null) {
                            frgWord.showAllFile();
                        }

                        if (frgPpt != null) {
                            frgPpt.showAllFile();
                        }

                        if (frgOtherFile != null) {
                            frgOtherFile.showAllFile();
                        }
                        break;
                    case 1:
                        if (originItemStr.equals("仅显示未上传")) {
                            return;
                        }

                        tvShowItems.setText("仅显示未上传");
                        if (llBatch.getVisibility() == View.VISIBLE) {
                            resetDefStatus();
                            return;
                        }

                        if (frgExcel != null) {
                            frgExcel.showUnUploadFile();
                        }

                        if (frgWord != null) {
                            frgWord.showUnUploadFile();
                        }

                        if (frgPpt != null) {
                            frgPpt.showUnUploadFile();
                        }

                        if (frgOtherFile != null) {
                            frgOtherFile.showUnUploadFile();
                        }
                        break;
                    case 2:
                        if (originItemStr.equals("仅显示已上传")) {
                            return;
                        }

                        tvShowItems.setText("仅显示已上传");
                        if (llBatch.getVisibility() == View.VISIBLE) {
                            resetDefStatus();
                            return;
                        }

                        if (frgExcel != null) {
                            frgExcel.showUploadedFile();
                        }

                        if (frgWord != null) {
                            frgWord.showUploadedFile();
                        }

                        if (frgPpt != null) {
                            frgPpt.showUploadedFile();
                        }

                        if (frgOtherFile != null) {
                            frgOtherFile.showUploadedFile();
                        }
                        break;

                }

            }
        });
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        tvShowItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemConfig();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefStatus();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDoc();
            }
        });

        llSelectDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTargetDir();
            }
        });
    }

    /**
     * Keeps only entries under the fixed root prefix and strips it, e.g. "dj_doc_root/work/2024"
     * becomes "work/2024"; entries without the prefix are dropped, so positions refer to the
     * filtered list, not the original.
     */
    private ArrayList<String> formatDirPathList(ArrayList<String> originList) {
        if (originList == null) {
            return null;
        }

        ArrayList<String> formatList = new ArrayList<>();
        for (String oriDir:originList) {
            if (oriDir.startsWith("dj_doc_root/")) {
                String formatStr = oriDir.substring("dj_doc_root/".length());
                formatList.add(formatStr);
            }
        }

        return formatList;
    }

    public String getShowItemTitleStr() {
        return tvShowItems.getText().toString();
    }

    /**
     * 选择目标目录
     */
    private void chooseTargetDir() {
        // Both a missing and an empty folder list show the same no-folder toast and open nothing.
        if (cloudFoloderList == null) {
            Toaster.show(activity, "暂未创建目录");
            return;
        }

        if (cloudFoloderList.size() == 0) {
            Toaster.show(activity, "暂未创建目录");
            return;
        }

        // The filtered list is final so the dialog callback indexes the same list the dialog was
        // built from.
        final ArrayList<String> formatFolderList = formatDirPathList(cloudFoloderList);

        ChooseDocDirDlg dlg = ChooseDocDirDlg.getInstance(activity);
        dlg.buildDlg("选择目标目录", formatFolderList, true);
        dlg.show();
        dlg.setItemClickListener(new ChooseDocDirDlg.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The label shows the stripped path after a fixed prefix, while targetDir stores
                // the stripped path alone.
                String selectedDirPath = formatFolderList.get(position);
                tvSelectedDir.setText("目录/" + selectedDirPath);
                targetDir = selectedDirPath;
            }

            @Override
            public void onNotChooseAnyOneItemClick() {
                // Choosing no folder resets the label and sets targetDir back to null for later
                // uploads.
                tvSelectedDir.setText("目录");
                targetDir = null;
            }
        });
    }

    /**
     * 上传文档
     */
    private void uploadDoc() {
        // Checks run in order: empty selection returns quietly, then account validity, then quota,
        // then whether data is still syncing; only after all pass are tasks built.
        if (selFilePathList == null) {
            return;
        }

        if (selFilePathList.size() == 0) {
            return;
        }

        // 判断是否在有效期内
        if (!LoginStatusMgr.getInstance().isInActiveTime()) {
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        // 判断容量
        long totalNeedLen = countSelFileLen();
        long diskVol = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // Used plus requested is compared to the limit with >=, e.g. 900 used, 100 needed and a
        // limit of 1000 gives 1000 >= 1000, so the quota dialog opens and nothing uploads.
        if (countUsedCloudCapacity() + totalNeedLen >= diskVol) {
            expandCapacity();
            return;
        }

        // Blocks uploads while the spinner shows, since the backed-up list may still be replaced.
        if (srlLoading.isRefreshing()) {
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        ArrayList<UploadTaskBean> uploadTaskList = new ArrayList<>();
        // Paths whose file no longer exists are skipped, so the task list can be shorter than the
        // selection.
        for (String selFilePath:selFilePathList) {
            File file = new File(selFilePath);
            if (!file.exists()) {
                continue;
            }

            UploadTaskBean bean = new UploadTaskBean();
            // Every task carries the currently chosen folder, which is null when none was chosen.
            bean.setCloudDirName(targetDir);
            bean.setFileName(file.getName());
            bean.setFilePath(selFilePath);
            bean.setFileLen(file.length());
            bean.setFileType(2);
            bean.setUploadState(3);

            uploadTaskList.add(bean);
        }

        // Selection is cleared only when at least one task was built; if every file vanished, the
        // selection stays as it was.
        if (uploadTaskList.size() > 0) {
            resetDefStatus();
            UploadMgr.getInstance(activity).uploadFiles(uploadTaskList);
        }

    }

    /**
     * Consumes repeated MENU key events (repeat count above zero) by returning true without
     * passing them on; every other event goes through the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getRepeatCount() > 0) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys get the default onKeyDown handling. BACK
        // first leaves selection mode and only then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The batch bar's visibility acts as the selection-mode flag: visible means leave selection
     * mode, hidden means close the screen.
     */
    private void back() {
        if (llBatch.getVisibility() == View.VISIBLE) {
            resetDefStatus();
        } else {
            LocalDocActivity.this.finish();
        }
    }

    /**
     * Hides both selection panels, empties selFilePathList and tells each fragment that exists to
     * leave selection mode, so all four tabs drop their checked state together.
     */
    public void resetDefStatus() {
        rlSel.setVisibility(View.GONE);

        llBatch.setVisibility(View.GONE);
        selFilePathList.clear();

        if (frgOtherFile != null) {
            frgOtherFile.resetSelModel();
        }

        if (frgExcel != null) {
            frgExcel.resetSelModel();
        }

        if (frgPpt != null) {
            frgPpt.resetSelModel();
        }

        if (frgWord != null) {
            frgWord.resetSelModel();
        }
    }

    /**
     * Sizes are converted from dp and sp to pixels with the current display metrics.
     */
    private void setTabsValue() {
        // 设置Tab Indicator的高度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example 1.2 dp on a display with density 2.0 gives an indicator 2.4 pixels tall; the
        // 15 sp text size is cast to int, so 15 at a scaled density of 3.0 gives 45.
        tabs.setIndicatorHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.2f, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColorResource(R.color.blue);
        //设置文字是否跟随指示器的位置而变化
        tabs.setIndicatorinFollowerTv(false);
        //是否支持ViewPager标题上添加角标
        tabs.setMsgToastPager(true);
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置选中Tab标题文字的颜色
        tabs.setSelectedTextColorResource(R.color.blue);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        // 设置Tab背景色
        tabs.setTabBackground(0);
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
    }

    /**
     * A null, empty or already selected path is not added, but the selection bar is still shown
     * and its count and size refreshed.
     */
    public void addFile(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            // Uses the linear search in isContainFile, so a path already present is never added
            // twice.
            if (isContainFile(filePath) == -1) {
                selFilePathList.add(filePath);
            }
        }

        // Both panels become visible on every call, which is what puts the screen into selection
        // mode.
        rlSel.setVisibility(View.VISIBLE);
        llBatch.setVisibility(View.VISIBLE);
        tvSelTitle.setText("选中 " + selFilePathList.size() + " 个文档");

        // The size shown is the sum of the selected files that still exist on disk.
        long totalLen = countSelFileLen();
        String totalLenStr = FileSizeUtil.formetFileSize(totalLen);
        tvSelSubTitle.setText(" ( " + totalLenStr + " ) ");
        tvSelSubTitle.setVisibility(View.VISIBLE);

        //只管扩容不拦截
        long diskVol = CustomApp.getInstance().getCloudDiskLimitCapacity();
        // Uses the same >= test as uploadDoc but only offers the quota dialog; the file stays
        // selected.
        if (countUsedCloudCapacity() + totalLen >= diskVol) {
            expandCapacity();
        }
    }

    /**
     * Offers a quota dialog whose positive button closes it and opens UserCenterActivity with the
     * is_expend_capacity extra set to true.
     */
    private void expandCapacity() {

        String msg = getResources().getString(R.string.expand_capacity);
        CommonDialog dialog = new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();

                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("is_expend_capacity", true);
                startActivity(intent);
            }
        });

        dialog.setTitle("提示").setPositiveButton("扩容").show();
    }

    /**
     * 统计已使用云空间
     *
     * @return 返回已使用云空间(单位：Byte)
     */
    private long countUsedCloudCapacity() {
        // Used space is the sum of four per-category figures held by the app object; documents are
        // only one of them.
        long cloudUsedVolume = CustomApp.getInstance().getPicUsedCapacity()
                + CustomApp.getInstance().getVideoUsedCapacity()
                + CustomApp.getInstance().getDocUsedCapacity()
                + CustomApp.getInstance().getAudioUsedCapacity();

        return cloudUsedVolume;
    }

    /**
     * 移除选中的文件
     *
     * @param filePath 被移除的文件路径
     */
    public void removeFile(String filePath) {
        // A path that is not selected returns without changing anything.
        int index = isContainFile(filePath);

        if (index == -1) {
            return;
        }

        // Removes by index, so only the single matching entry goes; the panels stay visible even
        // when the count reaches zero.
        selFilePathList.remove(index);

        tvSelTitle.setText("选中 " + selFilePathList.size() + " 个文档");

        long totalLen = countSelFileLen();
        String totalLenStr = FileSizeUtil.formetFileSize(totalLen);
        tvSelSubTitle.setText(" ( " + totalLenStr + " ) ");
        tvSelSubTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 统计文档大小
     *
     * @return 文档大小
     */
    private long countSelFileLen() {
        // Returns 0 for an empty selection.
        long totalLen = 0L;
        if (selFilePathList != null && selFilePathList.size() > 0) {
            for (String selFilePath : selFilePathList) {
                File file = new File(selFilePath);
                // Missing paths and directories add nothing, e.g. a 2 MB file, a deleted file and
                // a 3 MB file total 5 MB.
                if (!file.exists() || !file.isFile()) {
                    continue;
                }

                totalLen += file.length();
            }
        }

        return totalLen;
    }

    /**
     * 判断选中的文件是否包含路径为filePath的文件。
     *
     * @param filePath 要查找的文件路径
     * @return 返回数据所处在列表的位置。如果不存在，返回-1
     */
    private int isContainFile(String filePath) {
        // A null path is never in the list, and an empty list returns -1 without looping.
        if (filePath == null) {
            return -1;
        }

        int size = selFilePathList.size();
        if (size == 0) {
            return -1;
        }

        // Compares with equals, so two spellings of the same file count as different entries.
        for (int i = 0; i < size; i++) {
            if (selFilePathList.get(i).equals(filePath)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 文档分类页适配器
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixes both the tab titles and, through getCount, the number of pages at four; positions
         * 0 to 3 must match the cases in getItem and instantiateItem.
         */
        private final String[] titles = {"Excel文档", "Word文档", "PPT、PDF", "其它文档"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Creates each fragment at most once per activity instance and stores it in its field;
         * positions beyond 3 return null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (frgExcel == null) {
                        frgExcel = new ExcelFragment();
                    }

                    return frgExcel;
                case 1:
                    if (frgWord == null) {
                        frgWord = new WordFragment();
                    }

                    return frgWord;
                case 2:
                    if (frgPpt == null) {
                        frgPpt = new PptFragment();
                    }

                    return frgPpt;
                case 3:
                    if (frgOtherFile == null) {
                        frgOtherFile = new OtherDocFragment();
                    }

                    return frgOtherFile;
                default:
                    return null;
            }
        }

        /**
         * FragmentPagerAdapter can return a fragment the fragment manager already holds instead of
         * calling getItem, for example after the activity is recreated, so the fields are
         * reassigned from the actual instance to keep later broadcasts reaching the fragments on
         * screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                frgExcel = (ExcelFragment) item;
            } else if (position == 1) {
                frgWord = (WordFragment) item;
            } else if (position == 2) {
                frgPpt = (PptFragment) item;
            } else if (position == 3) {
                frgOtherFile = (OtherDocFragment) item;
            }
            return item;
        }
    }


}
