/*
 * Shows one paged list chosen by the intent's "type" extra: 1 friends, 2 teams and 3 courts in an
 * XRecyclerView with pull-to-refresh and load-more, or 4 news articles in an XListView. Both
 * widgets feed the same tfList and page counter. Refresh resets page to 1 and empties the list,
 * load-more raises page, and each reply appends its rows and notifies the adapter that initView
 * created for the type. getData serves types 1 to 3 and getNewsData serves type 4. type must be
 * read before initView, which picks the widget, title and adapter from it.
 */
package com.ralrelio.football.activity.find;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.adapter.NewsAdapter;
import com.ralrelio.football.adapter.TeamAdapter;
import com.ralrelio.football.adapter.TeamCourseAdapter;
import com.ralrelio.football.adapter.TeamFriendAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.DividerItemDecoration;
import com.ralrelio.football.view.XListView;

import it.gmariotti.recyclerview.adapter.SlideInRightAnimatorAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TeamBaseListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Rows of whichever list is shown; the adapter wraps this same object, so it is only cleared
     * and appended to.
     */
    private List<HashMap<String, Object>> tfList = new ArrayList<>();
    /**
     * Pages start at 1; every refresh resets to 1 and every load-more adds 1 before the request;
     * a page that is not shown takes the 1 back.
     */
    private int page = 1;
    /**
     * 1 friends, 2 teams, 3 courts, 4 news; set from the intent and defaults to 1 when the extra
     * is absent.
     */
    private int type;
    private XListView list_team_friend;
    private XRecyclerView mRecyclerView;
    private RecyclerView.Adapter teamBaseListAdapter;
    private NewsAdapter newsAdapter;
    /**
     * Optional search text from the intent, added to every getData request when Tools.isNull
     * reports it as present.
     */
    private String search;
    private CoordinatorLayout main_team_friend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_friend);
        type = getIntent().getIntExtra("type", 1);
        search = getIntent().getStringExtra("search");
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (2 == type) {
            page = 1;
            tfList.clear();
            teamBaseListAdapter.notifyDataSetChanged();
            getData();
        }
    }

    private void getData() {
        HashMap<String, String> parmas = new HashMap<>();
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        parmas.put("page", "" + page);
        // With a search term, pull-to-refresh and load-more are turned off, so only one page is
        // requested; a reply of 8 or more items turns load-more back on below.
        if (!Tools.isNull(search)) {
            parmas.put("search", search);
            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(false);
        }
        // getData is reached only for types 1 to 3, through onRestart or the XRecyclerView
        // listener, so one of the branches below always sets url.
        String url = "";
        if (1 == type) {
            url = Contants.GET_BALL_FRIENDS;
        } else if (2 == type) {
            url = Contants.GET_BALL_TEAMS;
        }else if (3 == type) {
            url = Contants.GET_BALL_COURTS;
            // The first page of courts also requests the user's own site list; both replies append
            // to tfList, so their order on screen depends on which reply arrives first.
            if (page == 1) {
                getUserSiteList();
            }
        }
        FastHttp.ajax(url, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamBaseListActivity.this);
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            // Rows are appended, so page 2 follows page 1 on screen; only a
                            // refresh empties the list first.
                            tfList.addAll(list);
                            // A reply with fewer than 8 items is the last page and turns load-more
                            // off; 8 or more turns it on.
                            if (list.size() < 8){
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                mRecyclerView.setLoadingMoreEnabled(true);
                            }

                            teamBaseListAdapter.notifyDataSetChanged();
                        } else {
                            Tools.Toast(TeamBaseListActivity.this, "" + http_data.get("msg"));
                            if (type != 4){
                                // For the XRecyclerView types this marks the list as having no
                                // more rows after a server error.
                                mRecyclerView.setNoMore(true);
                            }
                            page--; // the page not shown is asked for again
                        }
                        break;
                    default:
                        // A non-zero request status also takes page back, but leaves the load-more
                        // setting as it was.
                        page--;
                        Tools.Toast(TeamBaseListActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    /**
     * 获取球友球场数据
     */
    private void getUserSiteList() {
        // Sent with no parameters and the default config, so neither page nor search reaches it. A
        // failed reply leaves page unchanged, unlike getData.
        FastHttp.ajax(Contants.GET_USER_SITE_LIST, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamBaseListActivity.this);
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            tfList.addAll(list);

                            teamBaseListAdapter.notifyDataSetChanged();
                        } else {
                            Tools.Toast(TeamBaseListActivity.this, "" + http_data.get("msg"));
                            if (type != 4){
                                mRecyclerView.setNoMore(true);
                            }
                        }
                        break;
                    default:
                        Tools.Toast(TeamBaseListActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    private void getNewsData() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "" + page);
        // News requests send only the page, with the default config; the search text is not sent.
        FastHttp.ajax(Contants.GET_ARTICLE_LIST, parmas, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamBaseListActivity.this);
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            tfList.addAll(list);
                            newsAdapter.notifyDataSetChanged();
                        } else {
                            Tools.Toast(TeamBaseListActivity.this, "" + http_data.get("msg"));
                            page--; // the page not shown is asked for again
                        }
                        // loaddone ends the XListView's refresh and load-more states after both
                        // success and a server error. A non-zero request status skips it here,
                        // though stop() also calls it.
                        loaddone();
                        break;
                    default:
                        page--;
                        Tools.Toast(TeamBaseListActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                loaddone();
                return false;
            }
        });
    }

    private void initView() {
        main_team_friend = (CoordinatorLayout) findViewById(R.id.main_team_friend);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview_find);
        list_team_friend = (XListView) findViewById(R.id.list_team_friend);
        if (4 != type) {
            list_team_friend.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setRefreshProgressStyle(22);
            mRecyclerView.setLoadingMoreProgressStyle(7);
            mRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 30, getResources().getColor(R.color.gray_main2)));

            mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onRefresh() {
                    // Refresh empties the rows and redraws before the request, and ends the
                    // refresh indicator at once instead of when the reply arrives.
                    page = 1;
                    tfList.clear();
                    teamBaseListAdapter.notifyDataSetChanged();
                    mRecyclerView.refreshComplete();
                    getData();
                }

                @Override
                public void onLoadMore() {
                    // Load-more raises page before the request and closes its footer at once. For
                    // example, after pages 1 and 2 it asks for 3, and a failed reply takes page
                    // back to 2.
                    page++;
                    mRecyclerView.loadMoreComplete();
                    getData();
                }
            });

            if (1 == type) {
                setTitle("球友");
                teamBaseListAdapter = new TeamFriendAdapter(tfList, this);
            } else if (2 == type) {
                setTitle("球队");
                teamBaseListAdapter = new TeamAdapter(tfList, this);
            } else if (3 == type) {
                setTitle("球场");
                teamBaseListAdapter = new TeamCourseAdapter(tfList, this);
            }

            // The adapter is wrapped for a slide-in animation and the wrapper is what the list
            // shows; the notifyDataSetChanged calls elsewhere still go to the inner adapter.
            SlideInRightAnimatorAdapter animatorAdapter = new SlideInRightAnimatorAdapter<>(teamBaseListAdapter, mRecyclerView);
            animatorAdapter.mRecyclerView.setAdapter(animatorAdapter);

            // Puts the list into its refreshing state at start; initView itself makes no getData
            // call for types 1 to 3.
            mRecyclerView.setRefreshing(true);
        } else {
            list_team_friend.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            list_team_friend.setPullLoadEnable(true);
            list_team_friend.setPullRefreshEnable(true);
            list_team_friend.setXListViewListener(this);
            registerForContextMenu(list_team_friend);
            main_team_friend.setBackgroundResource(R.color.gray_main2);
            list_team_friend.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            list_team_friend.setDividerHeight(0);
            setTitle("资讯");
            newsAdapter = new NewsAdapter(tfList, this);
            // Type 4 requests its first page directly from initView, unlike the other types.
            getNewsData();
            list_team_friend.setAdapter(newsAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRefresh() {
        page = 1;
        tfList.clear();
        getNewsData();
    }

    /**
     * Ends both the pull-refresh and load-more states of the news list and shows the current local
     * time, in the form year-month-day hours:minutes:seconds, as the last refresh time.
     */
    public void loaddone() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        list_team_friend.stopRefresh();
        list_team_friend.stopLoadMore();
        list_team_friend.setRefreshTime(format.format(date));
    }

    @Override
    public void onLoadMore() {
        // page rises before the request; getNewsData takes it back if the reply fails, so the same
        // page is asked for next time.
        page++;
        getNewsData();
    }
}
