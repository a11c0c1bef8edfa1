/*
 * Tests the court picker: places near the location fix, keyword search through a dialog, picking
 * and renaming a court, and the result intent the picker sends back. With isCreate unset,
 * confirming creates the court on the server and returns its id; with isCreate false the place is
 * returned with no server call. Other cases cover no location fix, a failed search and a district
 * lookup that finds nothing, where the courts table must not grow.
 */
package com.ralrelio.football.activity.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAroundCourseActivityTest extends Jobs {

    /** Places near the fix; a keyword finds a court another user made and places; the pick is renamed and created. */
    @Test
    public void pickSearchRenameAndCreateCourt() throws Exception {
        String uid = uid("court maker", "0.00");
        login(uid);
        String made = "虹口公园球场" + uid;
        // The court is made through CREATE_COURT before the picker opens, so a keyword search can
        // find a court that the picker itself did not create.
        call(Contants.CREATE_COURT, params("court_name", made, "address", "虹口区四川北路", "latitude", "31.2700", "longitude", "121.4850"));
        SearchAroundCourseActivity a = open(SearchAroundCourseActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.list_search_course);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Before any search, the pick shows the place nearest the fix, '卢湾体育场'.
        assertEquals("卢湾体育场", text(a, R.id.tv_course_name));

        a.findViewById(R.id.ll_search).performClick();
        dialogOk("虹口");
        until(() -> text(a, R.id.tv_course_name).equals("虹口足球场"));
        // Both indexes start at -1 and keep the last matching row; if either stays -1, the getView
        // call that uses it below fails the test.
        int tick = -1, mine = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            tick = row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE ? i : tick;
            mine = text(row, R.id.tv_course_name).equals(made) ? i : mine;
        }
        // After the keyword search the row with the visible tick must be the picked place '虹口足球场'.
        assertEquals("虹口足球场", ((TextView) list.getAdapter().getView(tick, null, list).findViewById(R.id.tv_course_name)).getText());
        list.getAdapter().getView(mine, null, list).performClick();
        assertEquals(made, text(a, R.id.tv_course_name));
        a.findViewById(R.id.iv_modify).performClick();
        dialogOk("虹口改名球场" + uid);
        // Confirming creates a court under the new name; it is looked up by that name and its id
        // must match the one in the result intent.
        a.findViewById(R.id.iv_ok).performClick();
        until(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        Map<String, Object> court = backend.find("courts", "court_name", "虹口改名球场" + uid);
        assertEquals(court.get("court_id"), result.getStringExtra("court_id"));
        // Only the first five characters are compared, so "31.27" matches whatever trailing digits
        // the stored "31.2700" comes back with.
        assertEquals("31.27", result.getStringExtra("latitude").substring(0, 5));
        assertEquals("虹口区", result.getStringExtra("match_district"));
        assertEquals("虹口区四川北路", result.getStringExtra("match_location"));

        // a home court for a team: the place comes back without a server call
        int courts = backend.table("courts").size();
        SearchAroundCourseActivity b = open(SearchAroundCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchAroundCourseActivity.class).putExtra("isCreate", false));
        until(() -> text(b, R.id.tv_course_name).length() > 0);
        b.findViewById(R.id.iv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("卢湾体育场", shadowOf(b).getResultIntent().getStringExtra("match_name"));
        // With no server call there is no court id, so the extra is null while match_name still
        // carries the place.
        assertNull(shadowOf(b).getResultIntent().getStringExtra("court_id"));
        assertEquals(courts, backend.table("courts").size());
    }

    /** Without a fix: the wait ends, confirming asks for a place, a failed search ends its wait, a keyword search fills the list. */
    @Test
    public void noFixThenSearch() throws Exception {
        ActivityController<SearchAroundCourseActivity> c = Robolectric.buildActivity(SearchAroundCourseActivity.class).create();
        ((LocationClient) field(SearchAroundCourseActivity.class, c.get(), "mLocClient")).stop();
        SearchAroundCourseActivity a = c.start().resume().visible().get();
        // A null location must still close the waiting dialog; otherwise the screen would wait
        // forever with no fix.
        a.new MyLocationListenner().onReceiveLocation(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With nothing picked, confirming only shows the choose-a-place toast.
        a.findViewById(R.id.iv_ok).performClick();
        assertEquals("请选择场地", ShadowToast.getTextOfLatestToast());

        // Inside this block the search must end with the network-failure toast and with its wait
        // dialog closed.
        answering(Contants.SEARCH_COURT, null, () -> {
            a.findViewById(R.id.ll_search).performClick();
            dialogOk("虹口");
            until(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // The same search run again after the block succeeds, which shows the earlier failure left
        // the screen usable.
        a.findViewById(R.id.ll_search).performClick();
        dialogOk("虹口");
        until(() -> text(a, R.id.tv_course_name).equals("虹口足球场"));
        assertNotNull(row((ListView) a.findViewById(R.id.list_search_course), "虹口足球场"));
    }

    /** A place whose district can't be found is not made; a later keyword search only moves the pick. */
    @Test
    public void failedDistrictThenSearchCreatesNothing() throws Exception {
        String uid = uid("far maker", "0.00");
        login(uid);
        String far = "远郊球场" + uid;
        call(Contants.CREATE_COURT, params("court_name", far, "address", "北京市东城区", "latitude", "39.9000", "longitude", "116.4000"));
        SearchAroundCourseActivity a = open(SearchAroundCourseActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.list_search_course);
        until(() -> text(a, R.id.tv_course_name).equals("卢湾体育场"));
        a.findViewById(R.id.ll_search).performClick();
        dialogOk(far);
        until(() -> list.getAdapter().getCount() > 0 && text(list, 0, R.id.tv_course_name).equals(far)
                && "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        list.getAdapter().getView(0, null, list).performClick();
        // Clearing the toasts means the next check can only pass on a toast shown by this confirm.
        ShadowToast.reset();
        a.findViewById(R.id.iv_ok).performClick();
        // Confirming a place whose district can't be found shows the same toast and does not
        // create the court.
        until(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        int courts = backend.table("courts").size();
        a.findViewById(R.id.ll_search).performClick();
        dialogOk("虹口");
        // The condition also accepts finishing, so that a wrong finish is reported by the
        // assertion below rather than by a timeout.
        until(() -> a.isFinishing() || text(a, R.id.tv_course_name).equals("虹口足球场"));
        assertFalse(a.isFinishing());
        assertEquals(courts, backend.table("courts").size());
    }

    /** Types into the latest map-search dialog and confirms it. */
    static void dialogOk(String text) {
        // The dialog opened by the search or rename click must be the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.et_search_text)).setText(text);
        dialog.findViewById(R.id.iv_ok).performClick();
        // A confirmed dialog must close itself, which is asserted right after the click.
        assertTrue(!dialog.isShowing());
    }
}
