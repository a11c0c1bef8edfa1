/*
 * Runs a live search screen: every edit to the search box sends the whole text to the search
 * endpoint, and a reply that still matches the box refills three shared lists of teams, courts and
 * friends. FindSearchAdapter is built over these same list objects in initView, so the callback
 * clears and refills them in place and then asks the adapter to recount and redraw instead of
 * handing it new lists. Tapping a section title passes that title's index and the trimmed search
 * text to StartActivityManager.startTeamFriendActivity. The clear icon empties the box, which
 * sends one more search with empty text, and cancel closes the screen.
 */
package com.ralrelio.football.activity.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.adapter.FindSearchAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindSearchActivity extends BaseActivity {

    /**
     * Result lists for the three sections, shared with the adapter; they are only cleared and
     * refilled, so the adapter's references stay valid.
     */
    private List<HashMap<String, Object>> friends = new ArrayList<>();
    private List<HashMap<String, Object>> courts = new ArrayList<>();
    private List<HashMap<String, Object>> teams = new ArrayList<>();
    private EditText et_delete;
    private ListView list_find_search;
    private FindSearchAdapter findSearchAdapter;
    private ImageView img_clear;
    private int type;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.gray_main1);
        setContentView(R.layout.activity_team_search);
        initView();
    }

    /**
     * Sends one search request marked as logged in. The text is final so the callback can compare
     * it with the box when the reply arrives. Each keystroke calls this, so several requests can
     * be in flight at once, and only a reply for the current text changes the lists.
     */
    private void getData(final String search) {
        HashMap<String, String> parmas = new HashMap<>();
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        parmas.put("search", search);
        FastHttp.ajax(Contants.SEARCH, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        // A reply for an older query than the text now typed is dropped.
                        if (!search.equals(et_delete.getText().toString())) {
                            break;
                        }
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), FindSearchActivity.this);
                        // Concatenating with "" turns a missing status into the text "null", which
                        // falls into the else branch instead of throwing.
                        String code = "" + http_data.get("status");
                        // All three lists are cleared before the status is checked, so a reply
                        // with a non-"y" status leaves an empty result on screen next to the
                        // server's message.
                        teams.clear();
                        courts.clear();
                        friends.clear();
                        if ("y".equals(code)) {
                            HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("data");
                            // Each section's rows come from data.<section>.list, e.g.
                            // data.teams.list for the teams section.
                            ArrayList<HashMap<String, Object>> list1 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) data.get("teams")).get("list");
                            ArrayList<HashMap<String, Object>> list2 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) data.get("courts")).get("list");
                            ArrayList<HashMap<String, Object>> list3 = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) data.get("friends")).get("list");
                            teams.addAll(list1);
                            courts.addAll(list2);
                            friends.addAll(list3);
                            // countSize runs after the lists change and before
                            // notifyDataSetChanged, in both branches, so the adapter is told about
                            // the new contents before the redraw.
                            findSearchAdapter.countSize();
                            findSearchAdapter.notifyDataSetChanged();
                        } else {
                            findSearchAdapter.countSize();
                            findSearchAdapter.notifyDataSetChanged();
                            Tools.Toast(FindSearchActivity.this, "" + http_data.get("msg"));
                        }
                        break;
                    default:
                        // Any non-zero request status only shows a failure toast and leaves the
                        // lists unchanged; unlike case 0, it does not compare the reply's text
                        // with the box.
                        Tools.Toast(FindSearchActivity.this, "网络连接失败！");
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
     * The adapter must exist before the first text change, because the search callback calls
     * findSearchAdapter directly.
     */
    private void initView() {
        et_delete =  (EditText) findViewById(R.id.et_delete);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_clear.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        et_delete.addTextChangedListener(new

                                                 TextWatcher() {
                                                     @Override
                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                     }

                                                     @Override
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable s) {
                                                         // The clear icon shows only while the box has text,
                                                         // but the search is still sent for empty text, e.g.
                                                         // after the clear icon sets the box to "".
                                                         if (s.length() == 0) {
                                                             img_clear.setVisibility(View.GONE);
                                                         } else {
                                                             img_clear.setVisibility(View.VISIBLE);
                                                         }
                                                         getData("" + s);
                                                     }
                                                 }

        );
        list_find_search = (ListView)

                findViewById(R.id.list_find_search);
        findSearchAdapter = new

                FindSearchAdapter(friends, courts, teams, this);
        list_find_search.setAdapter(findSearchAdapter);
        findSearchAdapter.setOnTitleClick(new

                                                  FindSearchAdapter.onTitleClickListener() {
                                                      @Override
                                                      public void titleClick(int whichTitle) {
                                                          // Uses the text in the box at the moment of the tap,
                                                          // trimmed, not the text that produced the results
                                                          // shown.
                                                          StartActivityManager.startTeamFriendActivity(FindSearchActivity.this, whichTitle, et_delete.getText().toString().trim());
                                                      }
                                                  }

        );
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_clear:
                // Setting empty text fires afterTextChanged, which hides this icon and sends a
                // search for the empty string.
                et_delete.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
