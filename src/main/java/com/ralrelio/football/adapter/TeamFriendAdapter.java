/*
 * Binds a list of user records into RecyclerView rows, each showing the user's name, area, team,
 * position, picture and a follow button. onBindViewHolder fills the row and styles the button
 * through setFocus from the row's "follow" value. A tap on the button calls doTeamFocus, which
 * posts the user's uid to the follow endpoint with FastHttp. When the reply's status is "y", the
 * callback restyles the same button through setFocus using the server's "is_follow" value. The
 * button state shown after a tap therefore comes from the server, not from a local toggle.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.SquareImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamFriendAdapter extends RecyclerView.Adapter<TeamFriendAdapter.ViewHolder> {

    /**
     * Row maps, held by reference as given; keys read here include nickname, area, team_name,
     * position, follow, avatar, team_logo and uid.
     */
    private List<HashMap<String, Object>> data;
    private Context context;

    public TeamFriendAdapter(List<HashMap<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_friend, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Final so the click listener can read this row's uid.
        final Map<String, Object> map = data.get(i);
        viewHolder.tv_friend_name.setText(map.get("nickname") + "");
        viewHolder.tv_friend_area.setText(map.get("area") + "");
        viewHolder.tv_friend_team_name.setText(Tools.getValueOrNull(map.get("team_name") + ""));
        viewHolder.tv_friend_team_location.setText(Tools.getValueOrNull(map.get("position") + ""));
        String follow = map.get("follow") + "";
        setFocus(viewHolder.tv_friend_team_focus, follow);
        // Captured by the listener so the later network reply can restyle this exact view.
        final TextView textView = viewHolder.tv_friend_team_focus;
        String team_logo;
        // The personal avatar wins; the team logo is used only when the avatar check reports no
        // value.
        if (!Tools.isNull(map.get("avatar") + "")) {
            team_logo = map.get("avatar") + "";
        } else {
            team_logo = map.get("team_logo") + "";
        }
        viewHolder.tv_friend_team_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTeamFocus(map.get("uid") + "", textView);
            }
        });
        ImageTools.showImageByGlide(context, viewHolder.user_photo, team_logo);
    }

    /**
     * Switches the button between its followed and not-followed look: "1" selects the light style,
     * and any other value, including "null", selects the normal "+关注" style.
     */
    private void setFocus(TextView textView, String follow) {
        // Padding is read before the background changes, because setting a drawable background can
        // replace the view's padding with the drawable's own; it is written back right after.
        int paddingBottom = textView.getPaddingBottom();
        int paddingTop = textView.getPaddingTop();
        int paddingRight = textView.getPaddingRight();
        int paddingLeft = textView.getPaddingLeft();

        if ("1".equals(follow)) {
            textView.setBackgroundResource(R.drawable.button_main_color_light);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setText("已关注");
            textView.setTextColor(context.getResources().getColor(R.color.main_color_light));
        } else {
            textView.setBackgroundResource(R.drawable.button_main_color);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setText("+关注");
            textView.setTextColor(context.getResources().getColor(R.color.main_color));
        }
    }

    private void doTeamFocus(String uid, final TextView textView) {
        // The request is sent only when Utility.isFastDoubleClick(1000) returns false; otherwise
        // the tap does nothing.
        if (!Utility.isFastDoubleClick(1000)) {
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("uid", uid);

            InternetConfig internetConfig = new InternetConfig();
            internetConfig.setLogin(true);
            FastHttp.ajax(Contants.FOLLOW, parmas, internetConfig, new AjaxCallBack() {
                @Override
                public boolean stop() {
                    return false;
                }

                @Override
                public void callBack(ResponseEntity response) {
                    // Status 0 means a response arrived; any other status only shows the
                    // connection-failure toast and leaves the button unchanged.
                    switch (response.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(response.getContentAsString(), context);
                            String status = http_data.get("status") + "";
                            // The button changes only on "y", but the server's msg is shown as a
                            // toast whether or not the follow succeeded.
                            if ("y".equals(status)) {
                                setFocus(textView, http_data.get("is_follow") + "");
                            }
                            Tools.Toast(context, http_data.get("msg") + "");
                            break;
                        default:
                            Tools.Toast(context, "网络连接失败！");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_friend_name, tv_friend_area, tv_friend_team_focus, tv_friend_team_name, tv_friend_team_location;
        public SquareImage user_photo;

        public ViewHolder(View v) {
            super(v);
            tv_friend_name = (TextView) v.findViewById(R.id.tv_friend_name);
            tv_friend_area = (TextView) v.findViewById(R.id.tv_friend_area);
            tv_friend_team_focus = (TextView) v.findViewById(R.id.tv_friend_team_focus);
            tv_friend_team_name = (TextView) v.findViewById(R.id.tv_friend_team_name);
            tv_friend_team_location = (TextView) v.findViewById(R.id.tv_friend_team_location);
            user_photo = (SquareImage) v.findViewById(R.id.user_photo);
        }
    }
}
