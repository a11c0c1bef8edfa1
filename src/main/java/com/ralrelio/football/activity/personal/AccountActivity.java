/*
 * Shows the account balance and a paged list of account records, and opens RechargeActivity from
 * its two buttons. Each onResume starts two separate requests: one fetches the balance into the
 * label, and onRefresh resets to page 1, empties the shared list and fetches it again. Pulling up
 * calls onLoadMore, which raises page and fetches the next page. Each successful reply appends to
 * list, which the adapter reads directly, and loaddone ends both the refresh and the load-more
 * indicators. A button tap swaps the two buttons' backgrounds, and only bt_tx passes the current
 * balance along.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.adapter.AccountAmountAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的账户
 */
public class AccountActivity extends BaseSwipeFinishActivity implements XListView.IXListViewListener{
    private XListView list_account_amount;

    private Button bt_tx,bt_cz;

    private TextView tv_account_amount;

    /**
     * True while bt_tx is the highlighted button and false once bt_cz has been tapped; only the
     * two button branches in onClick change it.
     */
    private boolean isTX=true;

    private AccountAmountAdapter mAdapter;

    /**
     * Page number sent with the next records request: 1 after a refresh, raised by load-more and
     * lowered again when that request fails.
     */
    private int page=1;

    /**
     * Backing list shared with mAdapter, so it is changed in place and never replaced; refresh
     * clears it and each successful reply appends to it.
     */
    private List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();

    /**
     * Balance text from the last balance reply; it stays null until that reply arrives and is sent
     * to RechargeActivity only from bt_tx.
     */
    private String account_sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
        setTitle("我的账户");
    }

    private void initView() {
        list_account_amount= (XListView) findViewById(R.id.list_account_amount);
        bt_tx= (Button) findViewById(R.id.bt_tx);
        bt_cz= (Button) findViewById(R.id.bt_cz);
        tv_account_amount= (TextView) findViewById(R.id.tv_account_amount);

        bt_tx.setOnClickListener(this);
        bt_cz.setOnClickListener(this);

        // Both pull directions are on, and this activity is the listener, so the gestures end in
        // onRefresh and onLoadMore below.
        list_account_amount.setPullLoadEnable(true);
        list_account_amount.setPullRefreshEnable(true);
        list_account_amount.setXListViewListener(this);
        registerForContextMenu(list_account_amount);

        mAdapter = new AccountAmountAdapter(list, this);
        list_account_amount.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance and the first page of records are fetched again on every resume, including
        // when returning from RechargeActivity.
        getAccoutBalance();
        onRefresh();
    }

    /**
     * 获取账户余额
     */
    private void getAccoutBalance() {
        InternetConfig config=new InternetConfig();
        config.setLogin(true);
        // The balance request is flagged as a logged-in call; status 0 is taken as a received
        // reply and any other status as a network failure.
        FastHttp.ajax(Contants.GET_ACCOUT_BALANCE,config,new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),AccountActivity.this);
                        // Concatenating with an empty string turns a missing balance key into the
                        // text null instead of throwing.
                        account_sum=http_data.get("balance")+"";
                        tv_account_amount.setText(account_sum);
                        break;
                    default:
                        Tools.Toast(AccountActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_tx:
                // The highlight is swapped only when bt_tx was not already selected, but
                // RechargeActivity is opened on every tap.
                if(isTX!=true){
                    isTX=true;
                    bt_tx.setBackgroundResource(R.drawable.button_green_default);
                    bt_cz.setBackgroundResource(R.drawable.button_team_schedule_dzxq);
                }
                Intent intent_tx=new Intent(this,RechargeActivity.class);
                // isCZ tells RechargeActivity which of its two modes to open in; this branch alone
                // also sends account_sum.
                intent_tx.putExtra("isCZ",false);
                intent_tx.putExtra("account_sum",account_sum);
                startActivity(intent_tx);
                break;
            case R.id.bt_cz:
                if(isTX!=false){
                    isTX=false;
                    bt_tx.setBackgroundResource(R.drawable.button_team_schedule_dzxq);
                    bt_cz.setBackgroundResource(R.drawable.button_green_default);
                }
                Intent intent_cz=new Intent(this,RechargeActivity.class);
                intent_cz.putExtra("isCZ",true);
                startActivity(intent_cz);
                break;
        }
    }

    private void getAccount() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        // The page is sent as a string, so page 3 goes out as "3".
        parmas.put("page",page+"");
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_ACCOUNT, parmas, internetConfig, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),AccountActivity.this);
                        String code = "" + http_data.get("status");
                        // Only a status of y counts as success. Its data rows are appended after
                        // the existing ones, so page 2 follows page 1 in the list.
                        if ("y".equals(code)) {
                            List<HashMap<String,Object>> data= (ArrayList<HashMap<String,Object>>)http_data.get("data");
                            list.addAll(data);
                        }else{
                            Tools.Toast(AccountActivity.this,"" + http_data.get("msg"));
                        }
                        // loaddone is reached for both "y" and non-"y" replies, and for a failed
                        // request, which also takes back the page it asked for.
                        mAdapter.notifyDataSetChanged();
                        loaddone();
                        break;
                    default:
                        Tools.Toast(AccountActivity.this, "网络连接失败！");
                        // Undoes onLoadMore's increment so the same page is asked for again next
                        // time; page 1 is left as is because refresh always sets it.
                        if (page > 1) {
                            page--;
                        }
                        loaddone();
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
     * 停止刷新
     */
    public void loaddone(){
        // Stamps the list header with the current time in year-month-day hour:minute:second form
        // after stopping both indicators.
        SimpleDateFormat    formatter    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =new Date();//获取当前时间
        String str = formatter.format(curDate);
        list_account_amount.stopRefresh();
        list_account_amount.stopLoadMore();
        list_account_amount.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // Going back to the first page and emptying the rows makes the reply replace the list
        // rather than extend it.
        page=1;
        list.clear();
        getAccount();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the failure branch of getAccount lowers it again.
        page++;
        getAccount();
    }
}
