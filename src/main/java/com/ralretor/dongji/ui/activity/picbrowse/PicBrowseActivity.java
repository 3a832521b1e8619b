/*
 * Displays the activity_pic_browse layout as an image view that closes when tapped, since the demo
 * image's click listener calls finish and so the user leaves by touching the picture.
 */
package com.ralretor.dongji.ui.activity.picbrowse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralretor.dongji.R;

public class PicBrowseActivity extends Activity {

    private ImageView ivDemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_browse);
        ivDemo = (ImageView) findViewById(R.id.iv_demo);
        ivDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
