/*
 * Checks that three different screens showing a match's court, the match list, the court search
 * list and the order screen, each start MapDetailActivity with that court, and that the map shows
 * the court's name and a marker at its stored coordinates. One match created through launch
 * supplies the court row that every check compares against.
 */
package com.ralrelio.football.activity.map;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.find.TeamBaseListActivity;
import com.ralrelio.football.activity.main.AgreePalyActivity;
import com.ralrelio.football.activity.match.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest extends Jobs {

    /** A court's point is shown from a match-list row, from a court row and from the order screen. */
    @Test
    public void showsCourtFromListCourtRowAndOrder() throws Exception {
        String cap = uid("map captain", "0.00");
        login(cap);
        String name = "地图队" + cap;
        // The start time is in seconds, three days ahead: currentTimeMillis divided by 1000, plus
        // 3 × 86400 = 259200 seconds.
        Map<String, Object> match = launch(team(name, cap), "1", "5", System.currentTimeMillis() / 1000 + 3 * 86400, "100", "");
        Map<String, Object> court = backend.find("courts", "court_id", match.get("court_id"));

        AgreePalyActivity list = open(AgreePalyActivity.class, null);
        ListView lv = (ListView) list.findViewById(R.id.list_yz);
        until(() -> row(lv, name) != null);
        row(lv, name).findViewById(R.id.tv_course_map).performClick();
        showsPoint(shadowOf(list).getNextStartedActivity(), court);

        // Type 3 opens the list in its court mode, and searching for the court's name brings that
        // court's row into view.
        TeamBaseListActivity courts = open(TeamBaseListActivity.class, new Intent()
                .putExtra("type", 3).putExtra("search", (String) court.get("court_name")));
        View rv = courts.findViewById(R.id.recyclerview_find);
        until(() -> rv.findViewById(R.id.tv_course_map) != null);
        rv.findViewById(R.id.tv_course_map).performClick();
        showsPoint(shadowOf(courts).getNextStartedActivity(), court);

        OrderActivity order = open(OrderActivity.class, new Intent()
                .putExtra("match_id", (String) match.get("match_id")).putExtra("is_pay", "2").putExtra("team_id", ""));
        until(() -> text(order, R.id.tv_course_name).equals(court.get("court_name")));
        order.findViewById(R.id.tv_course_map).performClick();
        showsPoint(shadowOf(order).getNextStartedActivity(), court);
    }

    /** The map screen opened by the intent shows the court's name and a marker on its point. */
    static void showsPoint(Intent intent, Map<String, Object> court) {
        // The started intent's component is checked first so a wrong target fails here and not
        // inside the map screen.
        assertEquals(MapDetailActivity.class.getName(), intent.getComponent().getClassName());
        MapDetailActivity map = open(MapDetailActivity.class, intent);
        assertEquals(court.get("court_name"), text(map, R.id.tv_title));
        // The first overlay on the map must be the marker placed for the court.
        MarkerOptions marker = (MarkerOptions) ((MapView) map.findViewById(R.id.mapView)).getMap().getOverlays().get(0);
        // The court's coordinates are stored as strings, so they are parsed and compared within
        // 1e-4 degrees of the marker position.
        assertEquals(Double.parseDouble((String) court.get("latitude")), marker.getPosition().latitude, 1e-4);
        assertEquals(Double.parseDouble((String) court.get("longitude")), marker.getPosition().longitude, 1e-4);
    }
}
