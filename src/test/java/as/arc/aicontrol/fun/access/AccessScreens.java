package as.arc.aicontrol.fun.access;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import standin.nas.AccessCgi;

/** What the access control tests share: the way to BaseAccess and to the views of its pages. */
abstract class AccessScreens extends AppTest {

    AccessCgi state() {
        return AccessCgi.of(nas);
    }

    /** Signs in and taps the Access Control tile. */
    void openAccess() {
        signIn().item("gridview", 4);
    }

    /** The view of BaseAccess's page (0 users, 1 groups, 2 app privileges); all pages share ids. */
    <V extends View> V onPage(int page, int id) {
        BaseAccess access = (BaseAccess) ui.top();
        return access.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                .getView().findViewById(id);
    }

    ListView list(int page) {
        return onPage(page, R.id.lvItemList);
    }

    void tapRow(int page, int row) {
        ListView lv = list(page);
        lv.getChildAt(row - lv.getFirstVisiblePosition()).performClick();
        ui.settle();
    }

    /** Taps a row of the lists the add and edit screens lay out in a LinearLayout. */
    void tapChild(String layout, int row) {
        ((ViewGroup) ui.view(layout)).getChildAt(row).performClick();
        ui.settle();
    }

    boolean checked(ViewGroup row) {
        return ((CheckBox) row.findViewById(R.id.item_check)).isChecked();
    }
}
