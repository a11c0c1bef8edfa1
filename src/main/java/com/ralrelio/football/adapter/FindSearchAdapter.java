/*
 * Shows friend, team and court search results in one list as three sections, each opened by a
 * header row. The constructor keeps the three lists and caches their sizes through countSize.
 * getView compares a position against those cached sizes to decide whether it is a header or an
 * entry, and which list index to read. One layout holds every row kind, so each bind hides all
 * parts and shows only the one for its position. A header's more button reports its section to the
 * onTitleClickListener set through setOnTitleClick.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.CircularImage;
import com.ralrelio.football.view.SquareImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindSearchAdapter extends BaseAdapter {
    private List<HashMap<String,Object>> teams;
    private List<HashMap<String,Object>> courts;
    private List<HashMap<String,Object>> friends;
    private Context context;
    /**
     * Header more-button clicks call this without a null check, so it must be set before any
     * header row can be clicked.
     */
    public onTitleClickListener titleClickListener;
    /**
     * Cached list sizes from countSize; getView takes its section boundaries from tAll and fAll,
     * not from the live lists.
     */
    private int tAll,fAll,cAll;


    public void setOnTitleClick(onTitleClickListener titleClickListener){
        this.titleClickListener=titleClickListener;
    }

    /**
     * Arguments come in friends, courts, teams order, unlike the fields; the lists are kept by
     * reference, so later changes reach getCount at once but reach the cached sizes only through
     * countSize.
     */
    public FindSearchAdapter(List<HashMap<String,Object>> friends, List<HashMap<String,Object>> courts, List<HashMap<String,Object>> teams, Context context){
        this.teams=teams;
        this.courts=courts;
        this.friends=friends;
        this.context=context;
        countSize();
    }
    @Override
    public int getCount() {
        // The extra 3 is one header per section, shown even when that section is empty. Example: 2
        // friends, 3 teams and 1 court give 9 rows; three empty lists give just the 3 headers.
        return teams.size()+courts.size()+friends.size()+3;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item for any position; row data is read only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must run again after any list changes and before the adapter is refreshed, since getCount
     * uses live sizes while getView uses these cached ones.
     */
    public void countSize(){
        tAll=teams.size();
        cAll=courts.size();
        fAll=friends.size();
    }
    @Override
    public View getView(int postion, View contentview, ViewGroup parent) {

        // Captured by the more-button listener, which is replaced on every bind, so a recycled row
        // always reports its current position.
        final int P=postion;
        Viewhodler holder;
        // A row is inflated and its views looked up only once, and the holder is stored as the
        // row's tag for reuse.
        if (contentview==null){
            holder=new Viewhodler();
            contentview= LayoutInflater.from(context).inflate(R.layout.item_find_search,null);
            holder.ll_title= (LinearLayout) contentview.findViewById(R.id.ll_title);
            holder.include_item_team= contentview.findViewById(R.id.include_item_team);
            holder.include_item_team_course= contentview.findViewById(R.id.include_item_team_course);
            holder.include_item_team_friend= contentview.findViewById(R.id.include_item_team_friend);
            holder.bt_search_more= (Button) contentview.findViewById(R.id.bt_search_more);
            holder.tv_search_title= (TextView) contentview.findViewById(R.id.tv_search_title);
            holder.tv_friend_name= (TextView) contentview.findViewById(R.id.tv_friend_name);
            holder.tv_friend_area= (TextView) contentview.findViewById(R.id.tv_friend_area);
            holder.tv_friend_team_focus= (TextView) contentview.findViewById(R.id.tv_friend_team_focus);
            holder.tv_friend_team_name= (TextView) contentview.findViewById(R.id.tv_friend_team_name);
            holder.tv_friend_team_location= (TextView) contentview.findViewById(R.id.tv_friend_team_location);
            holder.user_photo= (SquareImage) contentview.findViewById(R.id.user_photo);
            holder.include_item_team_course= contentview.findViewById(R.id.include_item_team_course);
            holder.tv_course_name= (TextView) contentview.findViewById(R.id.tv_course_name);
            holder.tv_course_location= (TextView) contentview.findViewById(R.id.tv_course_location);
            holder.tv_reserve_tel= (TextView) contentview.findViewById(R.id.tv_reserve_tel);
            holder.tv_course_map= (TextView) contentview.findViewById(R.id.tv_course_map);
            holder.tv_course_style= (TextView) contentview.findViewById(R.id.tv_course_style);
            holder.include_item_team= contentview.findViewById(R.id.include_item_team);
            holder.tv_team_focus= (TextView) contentview.findViewById(R.id.tv_team_focus);
            holder.tv_team_name= (TextView) contentview.findViewById(R.id.tv_team_name);
            holder.tv_team_member= (TextView) contentview.findViewById(R.id.tv_team_member);
            holder.tv_team_location= (TextView) contentview.findViewById(R.id.tv_team_location);
            holder.iv_team_logo= (CircularImage) contentview.findViewById(R.id.iv_team_logo);
            contentview.setTag(holder);
        }else {
            holder= (Viewhodler) contentview.getTag();
        }
        //=============隐藏所有的item，即复用时可能出现的问题=============
        holder.ll_title.setVisibility(View.GONE);
        holder.include_item_team.setVisibility(View.GONE);
        holder.include_item_team_course.setVisibility(View.GONE);
        holder.include_item_team_friend.setVisibility(View.GONE);
        // With fAll=2 and tAll=3: position 0 is the friend header, 1 to 2 friends, 3 the team
        // header, 4 to 6 teams, 7 the court header, 8 onward courts.
        if (postion==0){
            //====================相关球友布局===============
            holder.ll_title.setVisibility(View.VISIBLE);
            holder.tv_search_title.setText("相关球友");
        }else if(postion>0&&postion<=fAll){
            holder.include_item_team_friend.setVisibility(View.VISIBLE);
            // The friend header takes position 0, so friend index is position minus 1.
            Map<String ,Object>map=friends.get(postion-1);
            // A missing key is turned into the text "null" by the string concatenation.
            holder.tv_friend_name.setText(""+map.get("nickname"));
            holder.tv_friend_area.setText(""+map.get("area"));
            holder.tv_friend_team_name.setText(Tools.getValueOrNull(""+map.get("team_name")));
            holder.tv_friend_team_location.setText(Tools.getValueOrNull(""+map.get("position")));
            String follow = "" + map.get("follow");
            // Padding is read before the background changes because setting a background resource
            // can replace the view's padding with the drawable's own.
            int pb = holder.tv_friend_team_focus.getPaddingBottom();
            int pt = holder.tv_friend_team_focus.getPaddingTop();
            int pr = holder.tv_friend_team_focus.getPaddingRight();
            int pl = holder.tv_friend_team_focus.getPaddingLeft();
            // Only a follow value of "1" shows the followed style; any other value, including a
            // missing one, shows the follow button.
            if ("1".equals(follow)) {
                holder.tv_friend_team_focus.setBackgroundResource(R.drawable.button_main_color_light);
                holder.tv_friend_team_focus.setPadding(pl, pt, pr, pb);//设置按钮内边距为上一步获得的内边距
                holder.tv_friend_team_focus.setText("已关注");
            } else {
                holder.tv_friend_team_focus.setBackgroundResource(R.drawable.button_main_color);
                holder.tv_friend_team_focus.setPadding(pl, pt, pr, pb);//设置按钮内边距为上一步获得的内边距
                holder.tv_friend_team_focus.setText("+关注");
            }
            ImageTools.showImageByGlide(context,holder.user_photo, "" + map.get("avatar"));

        }else if (postion==fAll+1){
            //====================相关球队布局===============
            holder.ll_title.setVisibility(View.VISIBLE);
            holder.tv_search_title.setText("相关球队");
        }else if (fAll+1<postion&&postion<=tAll+fAll+1){
            holder.include_item_team.setVisibility(View.VISIBLE);
            // Subtracts the fAll friends and the 2 headers before teams; with fAll=2, position 4
            // reads team 0.
            Map<String ,Object>map=teams.get(postion-fAll-2);
            holder.tv_team_name.setText(""+map.get("team_name"));
            holder.tv_team_location.setText(""+map.get("area"));
            // Shows the member count followed by the 人 suffix.
            holder.tv_team_member.setText(map.get("num")+"人");

            String follow=""+map.get("follow");
            int pb=holder.tv_team_focus.getPaddingBottom();
            int pt=holder.tv_team_focus.getPaddingTop();
            int pr=holder.tv_team_focus.getPaddingRight();
            int pl=holder.tv_team_focus.getPaddingLeft();
            if ("1".equals(follow)){
                holder.tv_team_focus.setBackgroundResource(R.drawable.button_main_color_light);
                holder.tv_team_focus.setPadding(pl,pt,pr,pb);//设置按钮内边距为上一步获得的内边距
                holder.tv_team_focus.setText("已关注");
            }else {
                holder.tv_team_focus.setBackgroundResource(R.drawable.button_main_color);
                holder.tv_team_focus.setPadding(pl,pt,pr,pb);//设置按钮内边距为上一步获得的内边距
                holder.tv_team_focus.setText("+关注");
            }
            ImageTools.showImageByGlide(context,holder.iv_team_logo,""+map.get("logo"));

        }else if (postion==tAll+fAll+2){
            //===================相关球场布局================
            holder.ll_title.setVisibility(View.VISIBLE);
            holder.tv_search_title.setText("相关球场");
        }else {
            //==================球场item================

            holder.include_item_team_course.setVisibility(View.VISIBLE);
            // This branch takes every position past the court header at tAll+fAll+2. Subtracting
            // both counts and 3 headers gives the court index: with fAll=2 and tAll=3, position 8
            // reads court 0.
            Map<String ,Object>map=courts.get(postion-tAll-fAll-3);
            holder.tv_course_name.setText(""+map.get("court_name"));
            holder.tv_course_location.setText(""+map.get("address"));
            holder.tv_reserve_tel.setText(""+map.get("phone"));
            // Only the string "0" picks the first text; any other value, including a missing one,
            // picks the second.
            if ("0".equals(""+map.get("indoor"))){
                //0:室内
                holder.tv_course_style.setText("室内    停车免费");
            }else {
                //1:室外
                holder.tv_course_style.setText("室外    停车免费");
            }

            // Replaced on every bind so a recycled row opens its current court; longitude,
            // latitude and name go as strings in that order.
            holder.tv_course_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityManager.startMapDetailActivity(context,""+map.get("longitude"),map.get("latitude")+"",map.get("court_name")+"");

                }
            });
        }
        // Set on every row, but only the three header positions trigger a callback; clicks on
        // other rows do nothing.
        holder.bt_search_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (P==0){
                    //相关球友跳转
                    titleClickListener.titleClick(1);
                }else if(P==fAll+1){
                    //相关球队跳转
                    titleClickListener.titleClick(2);
                }else if (P==fAll+tAll+2){
                    //相关球场跳转
                    titleClickListener.titleClick(3);
                }
            }
        });
        return contentview;
    }

    /**
     * One holder per inflated row, holding views for all row kinds, since a recycled row can show
     * any kind.
     */
    class Viewhodler{
        LinearLayout ll_title;
        View include_item_team_friend;
        View include_item_team_course;
        View include_item_team;
        Button bt_search_more;
        TextView tv_search_title;
        //=======球友部分==========
        SquareImage user_photo;
        TextView tv_friend_name;
        TextView tv_friend_area;
        TextView tv_friend_team_focus;
        TextView tv_friend_team_name;
        TextView tv_friend_team_location;
        //==========球场部分=========
        TextView tv_course_map;
        TextView tv_reserve_tel;
        TextView tv_course_style;
        TextView tv_course_location;
        TextView tv_course_name;
        //==========球队部分=========
        TextView tv_team_focus;
        TextView tv_team_name;
        TextView tv_team_member;
        TextView tv_team_location;
        CircularImage iv_team_logo;
    }

    /**
     * The argument is 1 for the friend section, 2 for teams and 3 for courts.
     */
    public interface onTitleClickListener{
        void titleClick(int i);
    }
}
