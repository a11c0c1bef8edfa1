/*
 * Fills each list row from one map: team name, match time, a shirt-colour image and a team logo
 * loaded through Glide. Rows recycle their views through a holder kept in the row's tag.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.CircularImage;

import java.util.HashMap;
import java.util.List;

public class MapOfSearchCourseAdapter extends BaseAdapter {
    private List<HashMap<String,Object>>list;
    private Context context;

    public MapOfSearchCourseAdapter(List<HashMap<String,Object>>list,Context context){
        this.list=list;
        this.context=context;
    }
    @Override
    public int getCount() {
        // The list is kept by reference, so its current size is used on every call.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View contentview, ViewGroup parent) {
        Viewhodler holder;
        if (contentview==null){
            holder=new Viewhodler();
            contentview= LayoutInflater.from(context).inflate(R.layout.item_agree_play,null);
            holder.tv_team_name= (TextView) contentview.findViewById(R.id.tv_team_name);
            holder.iv_team_logo= (CircularImage) contentview.findViewById(R.id.iv_team_logo);
            holder.tv_match_time= (TextView) contentview.findViewById(R.id.tv_match_time);
            holder.iv_shirt_color= (ImageView) contentview.findViewById(R.id.iv_shirt_color);
            contentview.setTag(holder);
        }else {
            holder= (Viewhodler) contentview.getTag();
        }
        // Every value is turned into a string first, so a missing key shows as "null".
        HashMap<String,Object> map=list.get(postion);
        holder.tv_team_name.setText(""+map.get("team_name"));
        holder.tv_match_time.setText(""+map.get("match_time"));
        // Tools.setShirtColor takes the "launch_team_color" value as a string and sets the shirt
        // image.
        Tools.setShirtColor(""+map.get("launch_team_color"),holder.iv_shirt_color);
        ImageTools.showImageByGlide(context,holder.iv_team_logo,map.get("team_logo")+"");
        return contentview;
    }
    /**
     * Caches the row's view lookups so recycled rows skip findViewById.
     */
    class Viewhodler{
        TextView tv_team_name,tv_match_time;
        ImageView iv_shirt_color;
        CircularImage iv_team_logo;
    }
}
