/*
 * Shows a paged list with pull-to-refresh and load-more, chosen by the "type" argument. "1" lists
 * followed users, "2" lists fans, and any other value, including none, lists followed teams.
 * tfList is shared: the adapter renders it, getData appends each page's rows, and onRefresh clears
 * it. page is moved before each request and moved back when the request fails. setRefreshing(true)
 * at the end of onActivityCreated is the only call here that can start the first fetch.
 */
package com.ralrelio.football.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.BaseFragment;
import com.ralrelio.football.adapter.TeamAdapter;
import com.ralrelio.football.adapter.TeamFriendAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.DividerItemDecoration;

import it.gmariotti.recyclerview.adapter.SlideInRightAnimatorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FansFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Null when the fragment has no arguments; this selects the team list.
     */
    private String type;
    private XRecyclerView mRecyclerView;
    /**
     * Owned by this fragment and handed to the adapter, which renders it directly.
     */
    private List<HashMap<String, Object>> tfList = new ArrayList<HashMap<String, Object>>();
    /**
     * Page number sent to the server, starting at 1.
     */
    private int page = 1;
    private RecyclerView.Adapter teamBaseListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_team_friend, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        // The layout contains another list that this screen does not use, so it is hidden.
        view.findViewById(R.id.list_team_friend).setVisibility(View.GONE);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview_find);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.xlistview_arrow);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 0, 30, getActivity().getResources().getColor(R.color.gray_main2)));
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                page = 1;
                // Clear the list before fetching page 1 so that a refresh does not append
                // duplicate rows; the adapter is told, so a layout before the reply sees it empty.
                tfList.clear();
                teamBaseListAdapter.notifyDataSetChanged();
                // The refresh indicator is stopped before the request is sent, not when the reply
                // arrives.
                mRecyclerView.refreshComplete();
                getData();
            }

            public void onLoadMore() {
                // Incremented before the request; callBack decrements it if the request fails.
                page++;
                mRecyclerView.loadMoreComplete();
                getData();
            }
        });

        // Types "1" and "2" use the same adapter; only the request differs.
        if ("1".equals(type)) {
            teamBaseListAdapter = new TeamFriendAdapter(tfList, getActivity());
        } else if ("2".equals(type)) {
            teamBaseListAdapter = new TeamFriendAdapter(tfList, getActivity());
        } else {
            teamBaseListAdapter = new TeamAdapter(tfList, getActivity());
        }
        // The recycler is given the animating wrapper, while getData notifies teamBaseListAdapter.
        SlideInRightAnimatorAdapter animatorAdapter = new SlideInRightAnimatorAdapter(teamBaseListAdapter, mRecyclerView);
        animatorAdapter.mRecyclerView.setAdapter(animatorAdapter);
        mRecyclerView.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
    }

    private void getData() {
        final HashMap<String, String> parmas = new HashMap<String, String>();
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        String url;
        // Example: after two load-mores, "page" is sent as "3".
        parmas.put("page", page + "");
        if ("1".equals(type)) {
            url = Contants.MYFOLLOWS;
            parmas.put("type", "user");
        } else if ("2".equals(type)) {
            url = Contants.MYFANS;
        } else {
            url = Contants.MYFOLLOWS;
            parmas.put("type", "team");
        }
        FastHttp.ajax(url, parmas, config, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), getActivity());
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            tfList.addAll(list);
                            // A page with fewer than 8 rows is the last one and turns load-more
                            // off, and 8 or more turns it back on.
                            if (list.size() < 8) {
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                mRecyclerView.setLoadingMoreEnabled(true);
                            }
                            teamBaseListAdapter.notifyDataSetChanged();
                        } else {
                            Tools.Toast(getActivity(), "" + http_data.get("msg"));
                            // A server refusal also stops further load-more attempts.
                            mRecyclerView.setNoMore(true);
                            // A failed refresh takes page from 1 to 0, so the next load-more asks
                            // for page 1 again.
                            page--; // the page not shown is asked for again
                        }
                        break;
                    default:
                        // A network failure rolls the page back but leaves load-more enabled, so
                        // the same page can be retried.
                        page--;
                        Tools.Toast(getActivity(), "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

}
