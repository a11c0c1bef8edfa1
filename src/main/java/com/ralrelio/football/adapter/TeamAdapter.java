/*
 * Binds a list of team maps to recycler rows showing name, area, member count, logo and a
 * recruiting badge; tapping a row opens the team screen for that team_id. doTeamFocus posts a
 * follow request and hands the server's is_follow value to setFocus, which restyles a label as
 * followed or not.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come from data in list order, and the count is data.size().
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {

    private List<HashMap<String, Object>> data;
    private Context context;

    /**
     * Looks up the row's child views once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_team_name;
        public TextView tv_team_location;
        public TextView tv_team_focus;
        public TextView tv_team_member;
        public CircularImage iv_team_logo;
        public LinearLayout ll_team_main;

        public ViewHolder(View view) {
            super(view);
            tv_team_name = (TextView) view.findViewById(R.id.tv_team_name);
            tv_team_location = (TextView) view.findViewById(R.id.tv_team_location);
            tv_team_focus = (TextView) view.findViewById(R.id.tv_team_focus);
            tv_team_member = (TextView) view.findViewById(R.id.tv_team_member);
            iv_team_logo = (CircularImage) view.findViewById(R.id.iv_team_logo);
            ll_team_main = (LinearLayout) view.findViewById(R.id.ll_team_main);
        }
    }

    /**
     * The list is kept by reference, not copied.
     */
    public TeamAdapter(List<HashMap<String, Object>> data, Context c) {
        this.data = data;
        context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout params while
        // leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_team, viewGroup, false);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Map<String, Object> map = data.get(position);
        holder.tv_team_name.setText("" + map.get("team_name"));
        holder.tv_team_location.setText("" + map.get("area"));
        // The count prefers num; when Tools.isNull judges the num text empty, number is used
        // instead. A row with number 11 and no num shows "11人".
        if (Tools.isNull("" + map.get("num"))) {
            holder.tv_team_member.setText(map.get("number") + "人");
        } else {
            holder.tv_team_member.setText(map.get("num") + "人");
        }

        String follow = "" + map.get("follow");

        // Saved before the background swap because setting a drawable background can replace the
        // padding; it is restored after the branch.
        int padding_bottom = holder.tv_team_focus.getPaddingBottom();
        int padding_top = holder.tv_team_focus.getPaddingTop();
        int padding_right = holder.tv_team_focus.getPaddingRight();
        int padding_left = holder.tv_team_focus.getPaddingLeft();

        // Only the exact text "0" gives the gray closed badge; any other value, missing included,
        // gives the blue recruiting badge.
        if ("0".equals("" + map.get("is_recruit"))) {
            holder.tv_team_focus.setText("招募完");
            holder.tv_team_focus.setBackgroundResource(R.drawable.button_gray);
        } else {
            holder.tv_team_focus.setText("招募中");
            holder.tv_team_focus.setBackgroundResource(R.drawable.button_login_blue_default);
        }
        holder.tv_team_focus.setPadding(padding_left, padding_top, padding_right, padding_bottom);

        // The listener captures this position's map, so a tap opens the team bound at the time of
        // binding.
        holder.ll_team_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeamActivity.class);

                intent.putExtra("isTeam", true);
                intent.putExtra("team_id", "" + map.get("team_id"));

                context.startActivity(intent);
            }
        });

        // Both keys are loaded into the same view, and the team_logo request is issued after the
        // logo request.
        ImageTools.showImageByGlide(context, holder.iv_team_logo, "" + map.get("logo"));
        ImageTools.showImageByGlide(context, holder.iv_team_logo, "" + map.get("team_logo"));
    }

    /**
     * Taps within 1000 ms of the last are dropped. On a "y" reply the label is restyled from
     * is_follow, and on status 0 the server's msg is toasted whatever the code.
     */
    private void doTeamFocus(final String team_id, final TextView textView) {
        if (Utility.isFastDoubleClick(1000)) {
            return;
        }
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("team_id", team_id);

        InternetConfig config = new InternetConfig();
        config.setLogin(true);

        FastHttp.ajax(Contants.FOLLOW_TEAM, parmas, config, new AjaxCallBack() {
            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), context);

                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            setFocus(textView, "" + http_data.get("is_follow"));
                        }

                        Tools.Toast(context, "" + http_data.get("msg"));
                        break;
                    default:
                        Tools.Toast(context, "网络连接失败！");
                        break;
                }
            }
        });
    }

    /**
     * Only "1" counts as followed. Padding is reapplied after each background change so the
     * drawable's padding does not replace it.
     */
    private void setFocus(TextView tv_focus, String follow) {
        int padding_bottom = tv_focus.getPaddingBottom();
        int padding_top = tv_focus.getPaddingTop();
        int padding_right = tv_focus.getPaddingRight();
        int padding_left = tv_focus.getPaddingLeft();

        if ("1".equals(follow)) {
            tv_focus.setBackgroundResource(R.drawable.button_main_color_light);
            tv_focus.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            tv_focus.setText("已关注");

            tv_focus.setTextColor(context.getResources().getColor(R.color.main_color_light));
        } else {
            tv_focus.setBackgroundResource(R.drawable.button_main_color);
            tv_focus.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            tv_focus.setText("+关注");

            tv_focus.setTextColor(context.getResources().getColor(R.color.main_color));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
