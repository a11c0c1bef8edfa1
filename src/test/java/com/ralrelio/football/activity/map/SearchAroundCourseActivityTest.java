package com.ralrelio.football.activity.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        call(Contants.CREATE_COURT, params("court_name", made, "address", "虹口区四川北路", "latitude", "31.2700", "longitude", "121.4850"));
        SearchAroundCourseActivity a = open(SearchAroundCourseActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.list_search_course);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("卢湾体育场", text(a, R.id.tv_course_name));

        a.findViewById(R.id.ll_search).performClick();
        dialogOk("虹口");
        until(() -> text(a, R.id.tv_course_name).equals("虹口足球场"));
        int tick = -1, mine = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            tick = row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE ? i : tick;
            mine = text(row, R.id.tv_course_name).equals(made) ? i : mine;
        }
        assertEquals("虹口足球场", ((TextView) list.getAdapter().getView(tick, null, list).findViewById(R.id.tv_course_name)).getText());
        list.getAdapter().getView(mine, null, list).performClick();
        assertEquals(made, text(a, R.id.tv_course_name));
        a.findViewById(R.id.iv_modify).performClick();
        dialogOk("虹口改名球场" + uid);
        a.findViewById(R.id.iv_ok).performClick();
        until(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        Map<String, Object> court = backend.find("courts", "court_name", "虹口改名球场" + uid);
        assertEquals(court.get("court_id"), result.getStringExtra("court_id"));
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
        assertNull(shadowOf(b).getResultIntent().getStringExtra("court_id"));
        assertEquals(courts, backend.table("courts").size());
    }

    /** Types into the latest map-search dialog and confirms it. */
    static void dialogOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.et_search_text)).setText(text);
        dialog.findViewById(R.id.iv_ok).performClick();
        assertTrue(!dialog.isShowing());
    }
}
