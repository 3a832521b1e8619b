/*
 * Checks the app's crypto helpers: Des3Tool and AES must give back the input after an encode and
 * decode with the same key, and MD5Tool must give lowercase hex with a 16-character short form.
 */
package com.ralretor.dongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.ralretor.dongji.model.secure.Des3Tool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.secure.aes.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureTest {

    @Test
    public void des3RoundTripNeedsTheSamePassword() throws Exception {
        String data = "start_with_[{\"name\":\"张三\",\"phone\":\"13800000000\"}]";
        String enc = Des3Tool.des3EncodeCBC("123456", data);
        assertNotEquals(data, enc);
        assertEquals(data, Des3Tool.des3DecodeCBC("123456", enc));
        String wrong;
        try {
            // A wrong password may throw or may return other text; both count as not equal to the
            // input.
            wrong = Des3Tool.des3DecodeCBC("654321", enc);
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals(data, wrong);
    }

    @Test
    public void aesRoundTrip() {
        String key = "3f9a0c7d12e4b6a8";
        String enc = AES.encode("{\"retCode\":0}", key);
        assertNotNull(enc);
        assertEquals("{\"retCode\":0}", AES.decode(enc, key));
    }

    @Test
    public void md5IsLowerHexAndTheShortFormIsItsMiddle() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Tool.getMD5("123456"));
        // The short form is characters 8 to 23 of the full 32-character digest.
        assertEquals("49ba59abbe56e057", MD5Tool.getMD5By16Bit("123456"));
    }
}
