/*
 * Checks the Find and social screens end to end. Each test puts rows straight into the backend,
 * logs in through the app's requests, opens a screen and waits with until for replies handled on
 * the main looper. It then asserts on bound rows and on the intents the screen starts, often
 * opening those intents in turn. Names carry backend.nextId() so a test finds its own rows by
 * text. The private rows helpers read an XRecyclerView by binding a fresh holder per position,
 * leaving out the header at position 0 and the footer at the end.
 */
package com.ralrelio.football.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.FindActivity;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.activity.map.MapDetailActivity;
import com.ralrelio.football.activity.personal.CallMeActivity;
import com.ralrelio.football.activity.personal.FollowAndFansActivity;
import com.ralrelio.football.banner.BannerDetailActivity;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find and social jobs, run from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest extends Jobs {

    /** Find: the banners turn; a tap opens the banner's page (served here) with share; the shop; a notification shows banner 1. */
    @Test
    public void findBanners() throws Exception {
        FindActivity find = open(FindActivity.class, null);
        ViewPager pager = (ViewPager) find.findViewById(R.id.cycle_view_pager);
        // The pager has no adapter until the banner reply has been handled, so the count can't be
        // read before this.
        until(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Five seconds of the looper's clock, with no real waiting, is what moves the pager from
        // item 1 to item 2, so the turn is driven by work posted on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        pager.computeScroll(); // the turn has ended: the page shown is the one at the scroll position
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side, so the child whose left edge equals the scroll offset is the
            // page on screen; only that one is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        // getNextStartedActivity removes the intent it returns; the shop and notification checks
        // below each read a fresh one.
        Intent open = shadowOf(find).getNextStartedActivity();
        assertEquals("新球队招募", open.getStringExtra("title"));
        // Fetching the banner's URL over HTTP checks that it points at a page the servers actually
        // serve.
        assertTrue(get(open.getStringExtra("url")).contains("创建球队并打开招募"));
        BannerDetailActivity detail = open(BannerDetailActivity.class, open);
        assertEquals(open.getStringExtra("url"), shadowOf((WebView) detail.findViewById(R.id.wv_news)).getLastLoadedUrl());
        assertEquals("新球队招募", text(detail, R.id.tv_title));
        detail.findViewById(R.id.iv_title_right).performClick();
        // OnekeyShare.lastShown keeps the last share the app opened, so the share button must pass
        // the banner's URL.
        assertEquals(open.getStringExtra("url"), OnekeyShare.lastShown.url);

        find.findViewById(R.id.iv_weidian).performClick();
        Intent shop = shadowOf(find).getNextStartedActivity();
        BannerDetailActivity weidian = open(BannerDetailActivity.class, shop);
        assertEquals("微店", text(weidian, R.id.tv_title));
        weidian.findViewById(R.id.iv_title_right).performClick();
        assertEquals("微店", OnekeyShare.lastShown.text);
        assertEquals(OnekeyShare.lastShown.url, shadowOf((WebView) weidian.findViewById(R.id.wv_news)).getLastLoadedUrl());

        BannerDetailActivity note = open(BannerDetailActivity.class, new Intent().putExtra("notification", true));
        WebView web = (WebView) note.findViewById(R.id.wv_news);
        // With the notification extra the screen fetches the banners itself, so its URL shows only
        // after that reply.
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("约球、组队、找球场"));

        // GETBANNERS answers an empty list only inside this block; answering restores the route
        // afterwards.
        answering(Contants.GETBANNERS, req -> Backend.ok("", new ArrayList<>()), () -> { // no banner yet: the page stays empty
            BannerDetailActivity none = open(BannerDetailActivity.class, new Intent().putExtra("notification", true));
            // Draining the request pool and idling the looper ensures the empty reply has been
            // handled before the URL is checked as null.
            finishRequests();
            assertEquals(null, shadowOf((WebView) none.findViewById(R.id.wv_news)).getLastLoadedUrl());
        });
    }

    /** Search: typing shows friends, teams and courts in three sections; "more" opens that list with the query; clearing empties them. */
    @Test
    public void search() throws Exception {
        login(user("我"));
        String q = "搜" + backend.nextId();
        Map<String, Object> friend = user("球友" + q);
        String team = team("球队" + q);
        // Making the friend a member gives the friend row a team name (checked at position 1) and
        // the team a member count of 1, because team() was given no uids.
        backend.insert("members", "team_id", team, "uid", friend.get("uid"), "role", "队长", "status", "1", "position", "", "number", "9");
        court("球场" + q, "");
        FindSearchActivity search = open(FindSearchActivity.class, null);
        ListView list = (ListView) search.findViewById(R.id.list_find_search);
        type(search, R.id.et_delete, q);
        // Six entries: positions 1, 3 and 5 hold the friend, team and court, and position 2 holds
        // the teams' more button; after clearing, the count falls to 3.
        until(() -> list.getAdapter().getCount() == 6);
        assertEquals("球友" + q, text(list, 1, R.id.tv_friend_name));
        assertEquals("球队" + q, text(list, 3, R.id.tv_team_name));
        assertEquals("1人", text(list, 3, R.id.tv_team_member));
        assertEquals("球队" + q, text(list, 1, R.id.tv_friend_team_name));
        assertEquals("球场" + q, text(list, 5, R.id.tv_course_name));
        list.getAdapter().getView(2, null, list).findViewById(R.id.bt_search_more).performClick();
        Intent more = shadowOf(search).getNextStartedActivity();
        assertEquals(TeamBaseListActivity.class.getName(), more.getComponent().getClassName());
        // Type 2 is the team list, as the teams test opens it; list(1) gives friends, 3 courts, 4
        // news.
        assertEquals(2, more.getIntExtra("type", 0));
        assertEquals(q, more.getStringExtra("search"));
        TeamBaseListActivity teams = open(TeamBaseListActivity.class, more);
        until(() -> rows(teams).size() == 1);
        assertEquals("球队" + q, text(rows(teams).get(0), R.id.tv_team_name));

        search.findViewById(R.id.img_clear).performClick();
        until(() -> list.getAdapter().getCount() == 3);
    }

    /** Friends (from Find): the list pages newest first; the follow button follows and unfollows. */
    @Test
    public void friendsFollow() throws Exception {
        Map<String, Object> me = login(user("我"));
        Map<String, Object> friend = user("新球友" + backend.nextId());
        TeamBaseListActivity list = list(1);
        until(() -> !rows(list).isEmpty());
        // Row 0 is the friend made just now, since the list shows the newest first.
        View row = rows(list).get(0);
        assertEquals(friend.get("nickname"), text(row, R.id.tv_friend_name));
        TextView follow = (TextView) row.findViewById(R.id.tv_friend_team_focus);
        assertEquals("+关注", follow.getText().toString());
        // tap, not click, so the second press below waits past the app's one-second tap guard.
        tap(follow);
        until(() -> "已关注".equals(follow.getText().toString()));
        // edges counts follow rows from me to the friend: 1 after following, 0 after unfollowing.
        assertEquals(1, edges(me.get("uid"), friend.get("uid")));
        tap(follow);
        until(() -> "+关注".equals(follow.getText().toString()));
        assertEquals(0, edges(me.get("uid"), friend.get("uid")));
    }

    /** Teams: a card shows the team and opens the team screen. */
    @Test
    public void teams() throws Exception {
        login(user("我"));
        String name = "新球队" + backend.nextId(), team = team(name);
        // Built through a controller, kept for driving the lifecycle later, rather than through
        // open.
        ActivityController<TeamBaseListActivity> controller = Robolectric.buildActivity(TeamBaseListActivity.class,
                new Intent().putExtra("type", 2).putExtra("search", "")).setup();
        TeamBaseListActivity list = controller.get();
        until(() -> !rows(list).isEmpty());
        View row = rows(list).get(0);
        assertEquals(name, text(row, R.id.tv_team_name));
        assertEquals("招募中", text(row, R.id.tv_team_focus));
        row.findViewById(R.id.ll_team_main).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(team, open.getStringExtra("team_id"));
        assertTrue(open.getBooleanExtra("isTeam", false));

        String later = "又一支球队" + backend.nextId();
        team(later);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview_find);
        List<Integer> told = new ArrayList<>(); // the row counts the list is told of, change by change
        // The observer records the item count at each onChanged, so the first entry shows the
        // state before the reload's reply.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.add(rv.getAdapter().getItemCount());
            }
        });
        // Running the lifecycle back to resume, as when returning from the team screen, makes the
        // list reload and pick up the later team.
        controller.pause().stop().restart().start().resume(); // back from the team screen: reloaded
        until(() -> !rows(list).isEmpty() && later.equals(text(rows(list).get(0), R.id.tv_team_name)));
        assertEquals(2, (int) told.get(0)); // emptied (header and footer only) before the reply
        String last = "再一支球队" + backend.nextId();
        team(last);
        ((XRecyclerView) list.findViewById(R.id.recyclerview_find)).setRefreshing(true);
        until(() -> !rows(list).isEmpty() && last.equals(text(rows(list).get(0), R.id.tv_team_name)));
    }

    /** Courts: the courts page by page with the user's own courts once; the map button and "咨询". */
    @Test
    public void courts() throws Exception {
        Map<String, Object> me = login(user("我"));
        String mine = "我的球场" + backend.nextId();
        court(mine, me.get("uid"));
        for (int i = 0; i < 10; i++) {
            court("球场" + backend.nextId(), "");
        }
        String bare = "无区球场" + backend.nextId();
        Map<String, Object> b = backend.find("courts", "court_id", court(bare, ""));
        // Blank area and site count make this court's row show empty location and regular texts.
        b.put("court_area", "");
        b.put("site_number", "");
        TeamBaseListActivity list = list(3);
        XRecyclerView rv = (XRecyclerView) list.findViewById(R.id.recyclerview_find);
        // Thirteen items are the header, the footer and eleven court rows on the first page.
        until(() -> rv.getAdapter().getItemCount() == 13);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(1));
        // One holder is bound to position 11, then reused from position 1 until it shows the bare
        // court, so the assert below proves a rebind clears the earlier court's texts.
        adapter.bindViewHolder(holder, 11); // a court with area and sites, then the same holder reused down to the bare one
        for (int i = 1; !bare.equals(text(holder.itemView, R.id.tv_course_name)); i++) {
            adapter.bindViewHolder(holder, i);
        }
        assertEquals("", text(holder.itemView, R.id.tv_course_location) + text(holder.itemView, R.id.tv_course_regular));
        int page1 = rv.getAdapter().getItemCount();
        rv.scrollToPosition(page1 - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling to the last item and reporting the idle state is what asks for the next page.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // A longer list or a toast ends the wait, so a short last page doesn't make this time out.
        until(() -> rv.getAdapter().getItemCount() > page1 || ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int own = 0;
        for (View row : rows(list)) {
            own += mine.equals(text(row, R.id.tv_course_name)) ? 1 : 0;
        }
        // The user's own court must show once across both pages, not once per page.
        assertEquals(1, own);
        View row = rows(list).get(0);
        row.findViewById(R.id.tv_course_map).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(text(row, R.id.tv_course_name), map.getStringExtra("name"));
        // The map intent carries the row's name and longitude, and every court here was made at
        // 121.47.
        assertEquals("121.47", map.getStringExtra("longitude"));
        row.findViewById(R.id.tv_course_style).performClick();
        assertEquals(CallMeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** News: the articles with their pictures; a row opens its page (served here). */
    @Test
    public void news() throws Exception {
        TeamBaseListActivity list = list(4);
        ListView news = (ListView) list.findViewById(R.id.list_team_friend);
        // The count holds the three articles plus two extra views, so the first article sits at
        // position 1.
        until(() -> news.getAdapter().getCount() == 3 + 2);
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("赛前热身小贴士", text(row, R.id.tv_news_title));
        row.findViewById(R.id.ll_news).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailsActivity page = open(NewsDetailsActivity.class, open);
        // The page's loaded URL is fetched over HTTP, proving the article's text is served there.
        String url = shadowOf((WebView) page.findViewById(R.id.wv_news)).getLastLoadedUrl();
        assertTrue(get(url).contains("开球前用十分钟慢跑"));
        assertEquals("赛前热身小贴士", text(page, R.id.tv_title));
    }

    /** Follows and fans from the profile's counts: users and teams I follow, my fans, following a fan back. */
    @Test
    public void followsAndFans() throws Exception {
        Map<String, Object> me = login(user("我"));
        Map<String, Object> star = user("偶像"), fan = user("粉丝");
        String team = "关注的球队" + backend.nextId();
        backend.insert("follows", "uid", me.get("uid"), "type", "user", "target", star.get("uid"));
        backend.insert("follows", "uid", me.get("uid"), "type", "team", "target", team(team));
        // Me follows one user and one team, and one fan follows me, giving the counts 2 and 1
        // below.
        backend.insert("follows", "uid", fan.get("uid"), "type", "user", "target", me.get("uid"));
        MeActivity profile = open(MeActivity.class, null);
        TextView follows = (TextView) profile.findViewById(R.id.tv_attention_value);
        until(() -> "2".equals(follows.getText().toString()));
        assertEquals("1", text(profile, R.id.tv_fens_value));

        profile.findViewById(R.id.tv_attention).performClick();
        FollowAndFansActivity mine = open(FollowAndFansActivity.class, shadowOf(profile).getNextStartedActivity());
        // mLists holds the user list at index 0 and the team list at index 1; each must hold one
        // row.
        until(() -> rows(mine.mLists.get(0)).size() == 1 && rows(mine.mLists.get(1)).size() == 1);
        assertEquals("偶像", text(rows(mine.mLists.get(0)).get(0), R.id.tv_friend_name));
        assertEquals(team, text(rows(mine.mLists.get(1)).get(0), R.id.tv_team_name));

        profile.findViewById(R.id.tv_fens).performClick();
        FollowAndFansActivity fans = open(FollowAndFansActivity.class, shadowOf(profile).getNextStartedActivity());
        until(() -> rows(fans.mLists.get(0)).size() == 1);
        TextView back = (TextView) rows(fans.mLists.get(0)).get(0).findViewById(R.id.tv_friend_team_focus);
        assertEquals("+关注", back.getText().toString());
        tap(back);
        until(() -> "已关注".equals(back.getText().toString()));
        // A fresh profile screen loads the counts again; following the fan back raises the count
        // from 2 to 3.
        MeActivity again = open(MeActivity.class, null);
        until(() -> "3".equals(text(again, R.id.tv_attention_value)));
    }

    /** A short last page stops load-more, not pull-to-refresh: a new fan shows after a pull. */
    @Test
    public void shortPageStillRefreshes() throws Exception {
        Map<String, Object> me = login(user("我"));
        backend.insert("follows", "uid", user("老粉丝").get("uid"), "type", "user", "target", me.get("uid"));
        FollowAndFansActivity fans = open(FollowAndFansActivity.class, new Intent().putExtra("type", 2));
        // One fan gives a short first page, so load-more stops; the test shows a pull still
        // reloads.
        until(() -> rows(fans.mLists.get(0)).size() == 1);
        backend.insert("follows", "uid", user("新粉丝").get("uid"), "type", "user", "target", me.get("uid"));
        XRecyclerView rv = (XRecyclerView) fans.mLists.get(0).getView().findViewById(R.id.recyclerview_find);
        rv.setRefreshing(true); // what releasing a pull does
        until(() -> rows(fans.mLists.get(0)).size() == 2);
        // The newer fan tops the list after the pull.
        assertEquals("新粉丝", text(rows(fans.mLists.get(0)).get(0), R.id.tv_friend_name));
    }

    // ---------------------------------------------------------------- helpers

    private int edges(Object uid, Object target) {
        // Counts follow rows from uid to target, whatever their type.
        return backend.filter("follows", r -> uid.equals(r.get("uid")) && target.equals(r.get("target"))).size();
    }

    /** The list screen as Find opens it. */
    private static TeamBaseListActivity list(int type) {
        return open(TeamBaseListActivity.class, new Intent().putExtra("type", type).putExtra("search", ""));
    }

    /** The rows an XRecyclerView shows (its header and footer left out), each bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(View root) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recyclerview_find);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<View> rows = new ArrayList<>();
        // Starting at 1 and stopping before the last item leaves out the header and footer; a
        // count of 2 or less gives an empty list.
        for (int i = 1; i < adapter.getItemCount() - 1; i++) {
            // A fresh holder per position keeps the returned views from sharing one bound view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<View> rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    private static List<View> rows(Fragment f) {
        // A fragment whose view isn't created yet gives an empty list, so an until that polls it
        // keeps waiting instead of throwing.
        return f.getView() == null ? new ArrayList<>() : rows(f.getView());
    }
}
