/*
 * Shows a bottom picker popup of up to three WheelView columns and reports the chosen value as one
 * string through OnWheelFinishListener. The constructor inflates the layout, finds the three
 * wheels and the two buttons, and then initWheels fills the columns for the type code. Types 7, 19
 * and 20 start with a fixed list and append rows fetched from the server. Those rows keep their
 * display texts and return values in two parallel lists. Either button dismisses the popup, and
 * only OK calls result(), which turns the current wheel positions into the formatted string for
 * the type.
 */
package com.ralrelio.football.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.wheel.ArrayWheelAdapter;
import com.ralrelio.football.wheel.OnWheelChangedListener;
import com.ralrelio.football.wheel.OnWheelClickedListener;
import com.ralrelio.football.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 底部弹出的滚轮选择框。type：0 区域 "省/市/区"，2 性别，3 球龄，4 身高，5 体重，6 日期 "yyyy/MM/dd"，
 * 7 我的球队 "队名_team_id"，8 约球时间 "yyyy年MM月dd日   周X   HH:mm"，9 "N小时"，10 约球类型，11 "N人"，
 * 12 "N人制"，13 球衣颜色，14 留言模板，15 球队类型，16 常驻时间，17/21 位置，18 "N号"，
 * 19 约战球队 "队名_team_id" 或 "不限"，20 联系人 "昵称_uid_手机号" 或 "详见留言"。
 */
public class WheelPopupWindow implements View.OnClickListener {

    /**
     * Called at most once per popup: only on OK, only when a listener is set, and only when the
     * first column has items.
     */
    public interface OnWheelFinishListener {
        void onFinish(String result);
    }

    /** 上海的区县，与筛选框 SortWindow 的区域一致 */
    private static final String[] DISTRICTS = {"黄浦区", "浦东新区", "徐汇区", "长宁区", "静安区", "普陀区", "闸北区",
            "虹口区", "杨浦区", "闵行区", "宝山区", "嘉定区", "金山区", "松江区", "青浦区", "奉贤区", "崇明县"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, because Sunday is 1 in Calendar.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] POSITIONS = {"前锋", "边锋", "前腰", "中场", "后腰", "边后卫", "中后卫", "门将"};
    /**
     * The type 6 year column starts at this year, so year = FIRST_YEAR + wheel index; index 40
     * gives 1990.
     */
    private static final int FIRST_YEAR = 1950;
    /**
     * Type 8 offers today plus the next 29 days. The wheel index is the day offset that matchDay
     * adds.
     */
    private static final int MATCH_DAYS = 30;

    /** 持有而不继承 PopupWindow：调用处传 findViewById 的结果，继承时与 showAtLocation(IBinder, ...) 有歧义 */
    private final PopupWindow popup;
    private final Activity mActivity;
    private final int type;
    /**
     * Type 19 uses it to leave the user's own team out of the list; type 20 sends it as the
     * request parameter.
     */
    private final String team_id;
    /**
     * May stay null, in which case OK only dismisses the popup.
     */
    private OnWheelFinishListener listener;
    private final WheelView[] wheels = new WheelView[3];
    /**
     * Slot i is the adapter that column(i, ...) installs on wheels[i]; only the columns a type
     * uses get one.
     */
    private final ArrayWheelAdapter[] adapters = new ArrayWheelAdapter[3];
    /** 类型 7、19、20 每项对应的返回值 */
    private final List<String> values = new ArrayList<String>();
    /**
     * Labels shown in the first column for types 7, 19 and 20; texts.get(i) is shown for the value
     * values.get(i).
     */
    private final List<String> texts = new ArrayList<String>();

    public WheelPopupWindow(Activity activity, int type, String team_id) {
        // The popup is full width and wraps its height. Passing true makes it focusable.
        popup = new PopupWindow(View.inflate(activity, R.layout.popup_wheel, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        this.type = type;
        this.team_id = team_id;
        // The transparent background together with outside-touchable lets a touch outside the
        // popup close it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        View view = popup.getContentView();
        wheels[0] = (WheelView) view.findViewById(R.id.wheel_first);
        wheels[1] = (WheelView) view.findViewById(R.id.wheel_second);
        wheels[2] = (WheelView) view.findViewById(R.id.wheel_third);
        view.findViewById(R.id.wheel_cancel).setOnClickListener(this);
        view.findViewById(R.id.wheel_ok).setOnClickListener(this);
        // Runs after the wheels are looked up, because each column writes into wheels[] and
        // adapters[].
        initWheels();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void setWheelFinishListener(OnWheelFinishListener listener) {
        this.listener = listener;
    }

    private void initWheels() {
        // Read once, so the type 6 defaults all come from the same instant.
        Calendar now = Calendar.getInstance();
        switch (type) {
            case 0:
                // Province and city are fixed single entries, so the result always starts
                // "上海市/上海市/".
                column(0, Arrays.asList("上海市"), 0);
                column(1, Arrays.asList("上海市"), 0);
                column(2, Arrays.asList(DISTRICTS), 0);
                break;
            case 2:
                column(0, Arrays.asList("男", "女"), 0);
                break;
            case 3:
                column(0, range(1, 30, "", "年"), 0);
                break;
            case 4:
                // Index 30 makes 170cm the default (140 + 30).
                column(0, range(140, 220, "", "cm"), 30);
                break;
            case 5:
                // Index 30 makes 65kg the default (35 + 30).
                column(0, range(35, 120, "", "kg"), 30);
                break;
            case 6:
                column(0, range(FIRST_YEAR, now.get(Calendar.YEAR), "", "年"), now.get(Calendar.YEAR) - FIRST_YEAR);
                // The month wheel index runs 0–11 like Calendar.MONTH, so the current month can be
                // used directly as the default.
                column(1, range(1, 12, "", "月"), now.get(Calendar.MONTH));
                // DAY_OF_MONTH is 1-based and the wheel index is 0-based, hence the −1.
                column(2, range(1, daysOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), "", "日"),
                        now.get(Calendar.DAY_OF_MONTH) - 1);
                // Rebuilds the day column whenever the year or month wheel changes. For example,
                // picking February of a leap year gives 29 items. WheelView.dataChanged then pulls
                // a day index past the end back to the last day.
                OnWheelChangedListener monthListener = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // The month wheel index is already 0-based, which is what daysOf passes to
                        // Calendar.set.
                        adapters[2].setItems(range(1, daysOf(FIRST_YEAR + wheels[0].getCurrentItem(),
                                wheels[1].getCurrentItem()), "", "日"));
                    }
                };
                wheels[0].addChangingListener(monthListener);
                wheels[1].addChangingListener(monthListener);
                break;
            case 8:
                List<String> days = new ArrayList<String>();
                for (int i = 0; i < MATCH_DAYS; i++) {
                    Calendar day = matchDay(i);
                    // Labels read like "3月5日 周二"; Calendar.MONTH is 0-based, hence the +1.
                    days.add((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 "
                            + WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
                }
                column(0, days, 0);
                ((LinearLayout.LayoutParams) wheels[0].getLayoutParams()).weight = 2;
                // Hours "00"–"23", with the "0" pad applied below 10. Index 18 selects "18".
                column(1, range(0, 23, "0", ""), 18);
                column(2, Arrays.asList("00", "15", "30", "45"), 0);
                break;
            case 9:
                // Index 1 makes "2小时" the default.
                column(0, range(1, 6, "", "小时"), 1);
                break;
            case 10:
                column(0, Arrays.asList("约球队", "约散客", "队内赛"), 0);
                break;
            case 11:
                column(0, range(1, 30, "", "人"), 0);
                break;
            case 12:
                column(0, Arrays.asList("3人制", "5人制", "6人制", "7人制", "8人制", "9人制", "11人制"), 0);
                break;
            case 13:
                column(0, Arrays.asList("白", "黑", "红", "橙", "黄", "绿", "蓝", "紫", "灰"), 0);
                break;
            case 14:
                column(0, Arrays.asList("欢迎各路球队前来约战，友谊第一！", "场地已订好，请准时到场。",
                        "欢迎散客报名，水平不限。", "请自备球衣，提前十分钟到场热身。"), 0);
                break;
            case 15:
                column(0, Arrays.asList("业余球队", "公司球队", "校园球队", "社区球队"), 0);
                break;
            case 16:
                column(0, Arrays.asList("工作日白天", "工作日晚上", "周末白天", "周末晚上", "不固定"), 0);
                break;
            case 17:
            case 21:
                column(0, Arrays.asList(POSITIONS), 0);
                break;
            case 18:
                column(0, range(1, 99, "", "号"), 0);
                break;
            case 7:
                // The adapter copies texts when it is built. Rows appended by load only appear
                // after load calls adapters[0].setItems(texts).
                column(0, texts, 0);
                load(Contants.GET_MY_TEAM, 1);
                break;
            case 19:
                // The fixed choice is added first, so it stays at index 0 ahead of the fetched
                // teams.
                addChoice("不限", "不限");
                column(0, texts, 0);
                load(Contants.GET_BALL_TEAMS, 1);
                break;
            case 20:
                addChoice("详见留言", "详见留言");
                column(0, texts, 0);
                // Without a team id no request is made, and "详见留言" is the only choice.
                if (team_id != null && team_id.length() > 0) {
                    load(Contants.GET_TEAM_USERS, 1);
                }
                break;
        }
    }

    private void column(int index, List<String> items, int current) {
        final WheelView wheel = wheels[index];
        adapters[index] = new ArrayWheelAdapter(mActivity, items);
        wheel.setVisibility(View.VISIBLE);
        wheel.setViewAdapter(adapters[index]);
        wheel.setCurrentItem(current);
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView w, int itemIndex) {
                w.setCurrentItem(itemIndex);
            }
        });
    }

    /** from..to，位数不足 2 时前补 pad */
    private static List<String> range(int from, int to, String pad, String unit) {
        List<String> list = new ArrayList<String>();
        // Both bounds are inclusive: range(140, 220, "", "cm") gives 81 entries, "140cm" to
        // "220cm".
        for (int i = from; i <= to; i++) {
            list.add((i < 10 ? pad : "") + i + unit);
        }
        return list;
    }

    /**
     * month is 0-based. clear() drops the current time fields, so only year, month and day 1 are
     * set, and getActualMaximum returns 28 to 31.
     */
    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar matchDay(int offset) {
        // Offset 0 is today. The date is taken from the clock at each call, both when the labels
        // are built and again in result().
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static String two(int n) {
        // Pads to two digits: 7 becomes "07", and 12 stays "12".
        return n < 10 ? "0" + n : "" + n;
    }

    /**
     * Adding to both lists together keeps their indexes in step, which result() relies on.
     */
    private void addChoice(String text, String value) {
        texts.add(text);
        values.add(value);
    }

    /** 类型 7 我的球队、19 其他球队（每页 8 条，取完为止）、20 球队成员 */
    private void load(final String url, final int page) {
        // Type 19 pages through teams, and type 20 asks for the members of team_id.
        HashMap<String, String> params = new HashMap<String, String>();
        if (type == 19) {
            params.put("page", page + "");
        } else if (type == 20) {
            params.put("team_id", team_id);
        }
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        // 我的球队不带参数（GET），与发起约球页的请求一致
        FastHttp.ajax(url, type == 7 ? null : params, config, new AjaxCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void callBack(ResponseEntity status) {
                // A non-zero transport status means the request itself failed.
                if (status.getStatus() != 0) {
                    Toast.makeText(mActivity, "网络连接失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), mActivity);
                // The body must carry status "y". The server's message is shown only for page 1,
                // so a later page that fails or runs out ends the paging silently.
                if (!"y".equals(http_data.get("status") + "")) {
                    if (page == 1) {
                        Toast.makeText(mActivity, http_data.get("msg") + "", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                for (HashMap<String, Object> row : data) {
                    // Each kept row becomes a label plus a value in the format the class comment
                    // lists for its type.
                    if (type == 7) {
                        addChoice(row.get("name") + "", row.get("name") + "_" + row.get("team_id"));
                    } else if (type == 19 && !(row.get("team_id") + "").equals(team_id)) {
                        // 不能约自己的球队
                        addChoice(row.get("team_name") + "", row.get("team_name") + "_" + row.get("team_id"));
                    } else if (type == 20 && !"0".equals(row.get("status") + "")) {
                        // 待审核的申请人不能当联系人
                        addChoice(row.get("nickname") + "", row.get("nickname") + "_" + row.get("uid") + "_"
                                + row.get("username"));
                    }
                }
                // Pushes the whole grown list to the wheel. The WheelView keeps its current index
                // inside the new range.
                adapters[0].setItems(texts);
                // A full page of 8 rows may mean more exist, so the next page is fetched. Paging
                // stops at the first short page, failed request or non-"y" status.
                if (type == 19 && data.size() >= 8) {
                    load(url, page + 1);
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
        // Nothing is reported while the first column is empty, for example before any team has
        // loaded. Both buttons always dismiss.
        if (v.getId() == R.id.wheel_ok && listener != null && adapters[0].getItemsCount() > 0) {
            listener.onFinish(result());
        }
        popup.dismiss();
    }

    private String result() {
        int first = wheels[0].getCurrentItem();
        switch (type) {
            case 0:
                // The three labels are joined with slashes, for example "上海市/上海市/徐汇区".
                return adapters[0].getText(first) + "/" + adapters[1].getText(wheels[1].getCurrentItem()) + "/"
                        + adapters[2].getText(wheels[2].getCurrentItem());
            case 6:
                // The year comes from its index; month and day indexes are 0-based, so +1, padded
                // to two digits. Month index 0 and day index 4 give "/01/05".
                return (FIRST_YEAR + first) + "/" + two(wheels[1].getCurrentItem() + 1) + "/"
                        + two(wheels[2].getCurrentItem() + 1);
            case 8:
                // The date is rebuilt from the day offset; the hour and minute labels are joined
                // with ":", for example "18:30".
                Calendar day = matchDay(first);
                return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + "   "
                        + WEEK[day.get(Calendar.DAY_OF_WEEK) - 1] + "   "
                        + adapters[1].getText(wheels[1].getCurrentItem()) + ":"
                        + adapters[2].getText(wheels[2].getCurrentItem());
            case 7:
            case 19:
            case 20:
                // Returns the hidden value, not the label, for the row at the same index.
                return values.get(first);
            default:
                // All other types return the label itself, for example "170cm" or "2小时".
                return adapters[0].getText(first);
        }
    }
}
