/*
 * Checks the conversions the access control screens rest on: which groups an edited user's group
 * picker marks, how used space becomes a size text, how a typed quota survives a pause and resume,
 * and how share right codes 0 to 3 map to labels and to the list text users and groups send. Data
 * is put on the NAS through state() before openAccess, so the screens load it already holding it.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

import java.util.ArrayList;

import org.junit.Test;

/** The checks and conversions the access control screens rest on. */
public class AccessRulesTest extends AccessScreens {

    @Test
    public void editSubScreensShowTheUsersOwnGroupsAndQuota() {
        // Added before the screens open, so the group list the app loads already holds interns.
        state().addGroup("10", "interns", "");
        // Volume "1" gets 1572864 used MB: 1572864 / 1024 = 1536 and 1536 / 1024 = 1.5, the TB
        // figure asserted below.
        state().users.get("john").used.put("1", 1572864.0);
        openAccess();
        // Row 2 of the Users page is john, whose used space was set just above.
        tapRow(0, 2);

        // gid 10 is part of "100,1000" as text but not one of john's groups
        ui.tap("llGroup");
        ListView groups = ui.view("lvItemList");
        assertEquals("interns", ((TextView) groups.getChildAt(1).findViewById(R.id.item_user)).getText().toString());
        // Row 1 is the interns group added above and must stay unticked; row 2 is ticked as one of
        // john's groups.
        assertFalse(checked((ViewGroup) groups.getChildAt(1)));
        assertTrue(checked((ViewGroup) groups.getChildAt(2)));
        ui.back();

        // the used MB come back from their text as a number: 1.5 TB
        ui.tap("llQuota");
        assertTrue(ui.texts().contains("Used : 1.5 TB"));
        // leaving the app and coming back reloads the screen; what is typed then is kept
        Activity quota = ui.top();
        // Pause and resume are driven through the instrumentation, so the quota screen takes its
        // reload path without leaving the activity stack.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(quota);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(quota);
        // settle lets the reload finish before 30 is typed; back then returns to the edit screen,
        // whose quota line must show the typed value on volume 1.
        ui.settle().type("item_quota", "30").back();
        assertEquals("UserEditGenActivity", ui.screen());
        assertEquals("30GB(Volume 1)", ui.<TextView>view("tvQuotaValue").getText().toString());
    }

    @Test
    public void rightsMapToTheirAccessCodesAndBack() {
        ArrayList<ShareRightItem> shares = new ArrayList<ShareRightItem>();
        String[] labels = { "--", "Read only", "Read & write", "Deny access" };
        // Each code indexes labels directly, so code 2 must read "Read & write" and code 0 the
        // "--" of no right.
        for (int code = 0; code < 4; code++) {
            ShareRightItem share = new ShareRightItem();
            share.setName("s" + code);
            share.setRight(code);
            assertEquals(labels[code], share.getStrRight(ui.app()));
            shares.add(share);
        }
        UserObject user = new UserObject(ui.app());
        // The same list is given to a user and a group, so both must write it the same way:
        // name:code for each share, comma-joined in list order.
        user.setShareFolderList(shares);
        GroupObject group = new GroupObject(ui.app());
        group.setShareFolderList(shares);
        assertEquals("s0:0,s1:1,s2:2,s3:3", user.getShareFolderListInfo());
        assertEquals("s0:0,s1:1,s2:2,s3:3", group.getShareFolderListInfo());
    }
}
