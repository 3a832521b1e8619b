package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.ui.activity.ExptRecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings, about, sharing, export records, version check, purchase and capacity (jobs A7, B12, C1–C3, N1–N6). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void exportRecordsAreListedSharedAndClearedWithTheirFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "东极云盘/联系人");
        dir.mkdirs();
        File vcf = new File(dir, "a.vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD".getBytes());
        ExptRecService service = new ExptRecService(RuntimeEnvironment.getApplication());
        service.addRec(new ExptRec(0, "2026-03-15_10-00-00", vcf.getAbsolutePath()));
        service.addRec(new ExptRec(1, "2026-04-16_10-00-00", dir + "/gone.csv"));

        ExptRecActivity activity = Robolectric.buildActivity(ExptRecActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recs);
        View newest = list.getAdapter().getView(0, null, list);
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("04月16日", ((TextView) newest.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.btn_share).getVisibility());

        activity.findViewById(R.id.btn_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertFalse(vcf.exists());
        assertTrue(service.findAllExptRec().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }
}
