/*
 * Checks two LoginTool rules that sign-in relies on. One is that a stored password decodes back to
 * what was typed. The other is the firmware check, which compares a version with a second one.
 */
package com.velveza.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import as.arc.start.AppTest;

import org.junit.Test;

/** The rules sign-in rests on: stored passwords and firmware versions. */
public class LoginToolTest extends AppTest {

    @Test
    public void storedPasswordsDecodeToWhatWasTyped() {
        LoginTool tool = new LoginTool(ui.app());
        // Non-ASCII letters, spaces and symbols, a value that looks already marked, and the empty
        // string must each survive encode then decode.
        for (String typed : new String[] { "admin", "pä ss:wörd/+=", "{b64}x", "" }) {
            assertEquals(typed, tool.DECODE_PW(tool.ENCODE_PW(typed)));
        }
        // Encoding must change the text, yet a plain stored value still decodes to itself, and
        // null decodes to the empty string instead of failing.
        assertNotEquals("admin", tool.ENCODE_PW("admin"));
        assertEquals("admin", tool.DECODE_PW("admin")); // saved as typed by an older version
        assertEquals("", tool.DECODE_PW(null));
    }

    @Test
    public void firmwareVersionsCompareByNumberThenBuild() {
        // The first version passes when it is not above the second. Number parts compare as
        // numbers (3.9.0 is below 3.10.0), and with equal numbers the build decides (B6D1 is above
        // B6D0). A null or unreadable second version fails.
        assertTrue(LoginTool.isValidAdmVersion("3.1.0.r000", "3.1.0.RFF0"));
        assertTrue(LoginTool.isValidAdmVersion("2.5.2.RDP1", "2.5.2.RDP1"));
        assertTrue(LoginTool.isValidAdmVersion("2.7.0.RF71", "3.0.0.R001"));
        assertTrue(LoginTool.isValidAdmVersion("3.9.0", "3.10.0.RAA0"));
        assertFalse(LoginTool.isValidAdmVersion("3.1.1.r000", "3.1.0.RFF0"));
        assertFalse(LoginTool.isValidAdmVersion("3.0.0.B6D1", "3.0.0.B6D0"));
        assertFalse(LoginTool.isValidAdmVersion("3.1.0.r000", null));
        assertFalse(LoginTool.isValidAdmVersion("3.1.0.r000", "unknown"));
    }
}
