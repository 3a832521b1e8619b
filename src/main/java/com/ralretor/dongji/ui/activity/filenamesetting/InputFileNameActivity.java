/*
 * Collects one name: it preloads the title, initial text, hint and a list of taken names from the
 * launching Intent, and keeps OK enabled only while the field has text. On OK it returns the name
 * under "file_original_name" with RESULT_OK. The back arrow, the back key and the back gesture all
 * just finish without setting a result. initView must run before initData, because initData writes
 * into the views that findView looks up.
 */
package com.ralretor.dongji.ui.activity.filenamesetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.tool.InputCheckFilter;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 输入文件名称的界面
 */
public class InputFileNameActivity extends BaseGestureActivity {

    /**
     * Kept so the anonymous listeners and the timer task can reach the activity.
     */
    private InputFileNameActivity activity;

    private ImageButton ibBack;
    private TextView tvTitle;
    private Button btnOK;

    private EditText etName;
    /**
     * Names already in use; stays null when the Intent has no "album_name_list", which turns off
     * the duplicate check in dealInput.
     */
    private ArrayList<String> albumNameList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_file_name);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        /** 禁止输入文件名中的特殊字符 */
        InputCheckFilter.setFileNameEditTextInhibitInputSpeChat(etName);
        // The keyboard is requested after a 500 ms delay on the Timer's own thread, not directly
        // during onCreate.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceUtil.showSoftKeyBoard(activity,etName);
            }
        },500);

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            tvTitle.setText(title);
        }
        if (intent.hasExtra("file_original_name")) {
            String originalName = intent.getStringExtra("file_original_name");
            etName.setText(originalName);
        }
        if (intent.hasExtra("hint")) {
            String hint = intent.getStringExtra("hint");
            etName.setHint(hint);
        }
        if(intent.hasExtra("album_name_list")){
            albumNameList = intent.getStringArrayListExtra("album_name_list");
        }
        // Puts the caret after any preloaded text, so a 9-character original name leaves the caret
        // at index 9.
        etName.setSelection(etName.getText().length());
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnOK = (Button) findViewById(R.id.btn_ok);
        etName = (EditText) findViewById(R.id.et_name);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also runs when initData sets the original name, so a preloaded non-empty
                // name enables OK straight away.
                if(editable.toString().length()>0){
                    btnOK.setEnabled(true);
                }else{
                    btnOK.setEnabled(false);
                }
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealInput();
            }
        });
    }

    private void dealInput() {
        String name = etName.getText().toString();

        // A name with any space, such as "my album", skips the result and falls through to back(),
        // so the caller gets no RESULT_OK.
        if (name != null && (!name.contains(" ")) && name.length() > 0) {
            if(albumNameList!=null){
                if(albumNameList.size()>0){
                    // This is an exact, case-sensitive match against the taken names; on a hit the
                    // toast shows and the screen stays open for another try.
                    if(albumNameList.contains(name)){
                        Toaster.show(activity,R.string.album_existed);
                        return;
                    }
                }
            }
            Intent intent = new Intent();
            intent.putExtra("file_original_name", name);
            setResult(RESULT_OK, intent);
            DeviceUtil.hideSoftKeyBoard(activity);
        }
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code makes this return true, so only BACK does anything and other key-down
        // events stop here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();
        return true;// 屏蔽返回键
    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
