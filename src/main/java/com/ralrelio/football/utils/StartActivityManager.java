/*
 * One static method per screen, each putting its arguments into an explicit intent as extras under
 * fixed keys and starting that screen from the given activity or context. The key names and value
 * types written here have to match what each target screen reads back.
 */
package com.ralrelio.football.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralrelio.football.activity.find.TeamBaseListActivity;
import com.ralrelio.football.activity.login.ForgetPSWActivity;
import com.ralrelio.football.activity.map.MapDetailActivity;
import com.ralrelio.football.activity.match.OrderActivity;
import com.ralrelio.football.activity.personal.FollowAndFansActivity;
import com.ralrelio.football.activity.personal.ScheduleActivity;

/**
 * 页面跳转
 */
public class StartActivityManager {

    /**
     * 忘记密码：type 1 验证手机，type 2 设置新密码（第二步完成后第一步随之关闭）
     */
    public static void startForgetPSWActivity(Activity activity, int type, String phone) {
        Intent intent = new Intent(activity, ForgetPSWActivity.class);
        // Several helpers reuse the key "type"; each target screen gives the number its own
        // meaning.
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        // The type doubles as the request code, so the caller's onActivityResult can tell which
        // step returned.
        activity.startActivityForResult(intent, type);
    }

    /**
     * 球友/球队/球场/资讯列表：type 1..4
     */
    public static void startTeamFriendActivity(Activity activity, int type, String search) {
        Intent intent = new Intent(activity, TeamBaseListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("search", search);
        activity.startActivity(intent);
    }

    /**
     * 赛程：type 1 球队赛程，type 2 我的赛程
     */
    public static void startScheduleActivity(Activity activity, int type, String team_id, String team_role) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        intent.putExtra("type", type);
        // team_id and team_role are passed as strings, so a caller holding numbers must convert
        // them first.
        intent.putExtra("team_id", team_id);
        intent.putExtra("team_role", team_role);
        activity.startActivity(intent);
    }

    /**
     * 关注(1)/粉丝(2)
     */
    public static void startFollowAndFansActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, FollowAndFansActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * 地图上显示场地
     */
    public static void startMapDetailActivity(Context context, String longitude, String latitude, String name) {
        Intent intent = new Intent(context, MapDetailActivity.class);
        // Coordinates travel as strings, exactly as the caller passes them, without parsing.
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * 报名订单：is_pay "2" 报名，"3" 已关闭的比赛
     */
    public static void startOrderActivity(Activity activity, String match_id, String is_pay, String team_id) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("match_id", match_id);
        // is_pay is a String extra, so the receiver has to read it with getStringExtra, not an int
        // getter; e.g. "2", not 2.
        intent.putExtra("is_pay", is_pay);
        intent.putExtra("team_id", team_id);
        activity.startActivity(intent);
    }
}
