/*
 * Hosts a WebView that loads the page named by the "url" intent extra and gives the page's scripts
 * a Java bridge. onCreate sets up zoom, layout and caching. It installs a client that keeps link
 * navigation inside the view and puts each finished page's title in the toolbar, plus a chrome
 * client that drives the progress bar. The bridge's chooseImage starts an image picker for a
 * result. onActivityResult then reads the chosen file, turns it into a string and passes the name
 * and the data back to the page by loading a javascript: URL. The back key and the back gesture
 * both step back through page history before they close the activity.
 */
package com.ralretor.dongji.ui.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.utils.UriUtils;

import java.io.File;

public class WebActivity extends BaseGestureActivity {

    private WebActivity           activity;
    private WebView               webView;
    private ProgressBar           loadingPb;
    private ImageButton           closeIbtn;
    private TextView              titleTxt;

    /**
     * These codes tell picker results apart in onActivityResult; chooseImage picks the KITKAT or
     * the NORMAL code by SDK level, so each path-resolving branch only gets results from the
     * matching platform range.
     */
    private final int REQ_CHOOSE_IMG_NORMAL = 10001;
    private final int REQ_CHOOSE_IMG_KITKAT = 10002;
    private final int REQ_CHOOSE_FILE       = 10003;
    private final int REQ_SCAN_QR           = 10004;

    /**
     * getStringExtra returns null when the caller passes no "url" extra.
     */
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        activity = this;

        // 初始化系统状态栏颜色
        immersionBar.titleBar(R.id.toolbar).init();

        titleTxt = findViewById(R.id.tv_title);
        loadingPb = findViewById(R.id.pb_loading);
        closeIbtn = findViewById(R.id.ib_close);

        webView = findViewById(R.id.wv_main);

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        // The density check below replaces this value, because every one of its branches sets a
        // default zoom.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setBuiltInZoomControls(true);

        // 设置Web视图
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDisplayZoomControls(false);

        // 添加js交互接口类，并起别名
        webView.addJavascriptInterface(new JsInterface(), "txbf");

        // 滚动条覆盖在内容之上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The default zoom is chosen by screen density: a 160 dpi screen gets MEDIUM and 120 dpi
        // gets CLOSE, while 240 dpi, DENSITY_XHIGH and DENSITY_TV get FAR; any other density, such
        // as 480, falls to MEDIUM.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;

        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if(mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        /*
         * 用WebView显示图片，可使用这个参数 设置网页布局类型：
         * 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
         * 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
         */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // h5页面自适应大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            // Every clicked link loads in this same WebView, and returning true tells WebView that
            // the host has handled it, so navigation stays inside the activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 加载完成之后获取网页标题
                String result = view.getTitle();

                // Scripts can also set this text through setNavigationBarTitle; whichever runs
                // last wins, so a finished load replaces a title set earlier by script.
                titleTxt.setText(result);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress reaches 100 and otherwise shows the current value;
                // for example, 35 keeps it visible at 35.
                if (newProgress == 100) {
                    loadingPb.setVisibility(View.GONE);
                } else {
                    loadingPb.setVisibility(View.VISIBLE);
                    loadingPb.setProgress(newProgress);
                }
            }
        });

        loadUrl = getIntent().getStringExtra("url");

        // 加载需要显示的网页
        webView.loadUrl(loadUrl);

        // The close button finishes the activity at once and skips any page history the back key
        // would walk.
        closeIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On older platforms the content URI is queried for the MediaStore DATA column to get a
        // file path. For example, "/sdcard/DCIM/a.jpg" yields the name "a.jpg", the text after the
        // last separator. The bitmap goes through UriUtils.convertImgToString, and then newlines
        // and spaces are stripped so the data fits on one line inside a single-quoted JavaScript
        // literal.
        if (requestCode == REQ_CHOOSE_IMG_NORMAL && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = this.getContentResolver().query(uri, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);//拿到路径
            String filename = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            String imgStr = UriUtils.convertImgToString(bitmap);
            imgStr = imgStr.replace('\n', ' ');
            imgStr = imgStr.replace(" ", "");
            c.close();
            webView.loadUrl("javascript:handle_chooseImage('" + escapeJs(filename) + "','" + imgStr + "')");
        } else if (requestCode == REQ_CHOOSE_IMG_KITKAT && resultCode == Activity.RESULT_OK) {
            // On KitKat and later, UriUtils.getPath turns the picker's URI into a file path, and
            // then the same name, decode and strip steps as the branch above run, with no cursor
            // involved.
            Uri uri = data.getData();
            String path = UriUtils.getPath(activity, uri);//真实的地址
            String filename = path.substring(path.lastIndexOf(File.separator) + 1);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            String imgStr = UriUtils.convertImgToString(bitmap);
            imgStr = imgStr.replace('\n', ' ');
            imgStr = imgStr.replace(" ", "");

            webView.loadUrl("javascript:handle_chooseImage('" + escapeJs(filename) + "','" + imgStr + "')");
        } else if (requestCode == REQ_CHOOSE_FILE && resultCode == Activity.RESULT_OK) {
            // 选择文件的结果不做处理
        } else if (requestCode == REQ_SCAN_QR && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("result");
                webView.loadUrl("javascript:handle_scanCode('" + escapeJs(result) + "')");
            }
        }
    }

    // 转义后再拼接进js字符串，避免注入
    private static String escapeJs(String s) {
        // A null input is returned as null.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added later for quotes and line
        // breaks are not doubled again; for example, it's becomes it\'s and a\b becomes a\\b.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* Web 页面存在多层时返回上一层处理 */
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // While the WebView has history, the back key is consumed and steps one page back;
            // with no history, the default key handling runs.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture works like the back key: it steps one page back while history exists
        // and otherwise closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private class JsInterface {

        /**
         * 选择图片
         */
        @JavascriptInterface
        public void chooseImage() {
            Intent albumIntent = new Intent();
            albumIntent.setType("image/*");
            albumIntent.setAction(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                startActivityForResult(albumIntent, REQ_CHOOSE_IMG_KITKAT);
            } else {
                startActivityForResult(albumIntent, REQ_CHOOSE_IMG_NORMAL);
            }
        }

        @JavascriptInterface
        public String setNavigationBarTitle(final String title) {
            // Bridge calls arrive on a WebView background thread rather than the UI thread, so the
            // title change is posted with runOnUiThread; the empty string goes back to the script
            // right away, before the title has changed.
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleTxt.setText(title);
                }
            });
            return "";
        }

        @JavascriptInterface
        public String getNetworkType() {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return "";
        }

        @JavascriptInterface
        public String showToast(String txt) {
            return "";
        }

        @JavascriptInterface
        public String showModal(String title, String content) {
            return "";
        }

        @JavascriptInterface
        public String showLoading(String txt) {
            return "";
        }

        @JavascriptInterface
        public String hideLoading() {
            return "";
        }

        /**
         * 扫描二维码
         */
        @JavascriptInterface
        public String scanCode() {
            return "";
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public String logout() {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
            return "";
        }

        @JavascriptInterface
        public String setDebug(boolean isDebug) {
            return "";
        }

        @JavascriptInterface
        public String showNavigationBarLoading() {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            return "";
        }

        @JavascriptInterface
        public String hideNavigationBarLoading() {
            WebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            return "";
        }
    }
}
