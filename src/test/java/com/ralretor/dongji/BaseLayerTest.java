/*
 * Checks the app's base layer under Robolectric: that the manifest's application is CustomApp and
 * sets up its download library and crash handler, that a login reply from CloudServer arrives
 * parsed as a LoginResp, and that export records round-trip through ExptRecService. Each test
 * builds the state it needs, and the login test registers its user before logging in.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.arialyy.aria.core.Aria;
import com.ralretor.CustomApp;
import com.ralretor.dongji.crash.CrashHandler;
import com.ralretor.dongji.model.bean.to.respon.login.LoginResp;
import com.ralretor.dongji.model.db.ExptRecService;
import com.ralretor.dongji.model.db.po.ExptRec;
import com.ralretor.dongji.model.secure.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @Test
    public void customAppIsTheManifestApplicationAndSetsUpItsLibraries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApp);
        assertEquals(RuntimeEnvironment.getApplication(), CustomApp.getInstance());
        assertEquals(2, Aria.get(CustomApp.getInstance()).getDownloadConfig().getMaxTaskNum());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void loginReplyIsDecodedAndParsedAsTheAppReceivesIt() throws Exception {
        CustomApp app = CustomApp.getInstance();
        // Stores the package name on the app before any request is sent.
        app.setPkgName(app.getPackageName());
        CloudServer server = CloudServer.get();
        // The user is stored with the MD5 digest of the password, the same digest the login sends,
        // so a different password's digest gets a nonzero code.
        String id = server.store.addUser("13900000001", MD5Tool.getMD5("secret1")).userId;

        LoginResp ok = TestSupport.login("13900000001", MD5Tool.getMD5("secret1"));
        assertEquals(0, ok.getRetCode().intValue());
        assertEquals(id, ok.getUserId());
        assertEquals(server.store.users.get(id).sk, ok.getSecureKey());
        // The file server address must lie under this server's base URL.
        assertTrue(ok.getFileServerInterfaceAddr().startsWith(server.base()));

        LoginResp bad = TestSupport.login("13900000001", MD5Tool.getMD5("wrong"));
        assertNotEquals(0, bad.getRetCode().intValue());
        assertNotNull(bad.getRetMsg());
    }

    @Test
    public void exportRecordsAreAddedListedByTypeAndCleared() {
        ExptRecService service = new ExptRecService(RuntimeEnvironment.getApplication());
        // One record of type 0 and one of type 2: findExptRec filters by type, so each type yields
        // one record, and type 2 is the .csv file.
        service.addRec(new ExptRec(0, "2026-12-14_10-00-00", "/sdcard/a.vcf"));
        service.addRec(new ExptRec(2, "2026-12-14_10-01-00", "/sdcard/b.csv"));
        assertEquals(2, service.findAllExptRec().size());
        assertEquals("/sdcard/b.csv", service.findExptRec(2).get(0).getExptDir());
        assertEquals(1, service.findExptRec(0).size());
        service.clearTable();
        assertEquals(0, service.findAllExptRec().size());
    }
}
