/*
 * Binds a list of court records, each a map of string keys to values, into RecyclerView rows.
 * onCreateViewHolder inflates the row layout once per holder, and onBindViewHolder fills its text
 * fields from the map at the given position. The fields fall back to empty or alternate values
 * when data is absent. The bind step also attaches two click handlers: one opens CallMeActivity
 * and the other opens a map screen for the court's coordinates.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.activity.personal.CallMeActivity;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamCourseAdapter extends RecyclerView.Adapter<TeamCourseAdapter.ViewHolder> {

    /**
     * Row source, held by reference as passed in, so getItemCount and onBindViewHolder see any
     * later changes the caller makes to this list.
     */
    private List<HashMap<String, Object>> data;
    /**
     * Used only to start activities from the click handlers.
     */
    private Context context;

    public TeamCourseAdapter(List<HashMap<String, Object>> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself; attaching here
        // would add it twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_course, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Declared final so the click listeners created below can capture this row's map.
        final Map<String, Object> map = data.get(i);
        // Appending "" turns a missing key into the text "null" instead of throwing.
        viewHolder.tv_course_name.setText(map.get("court_name") + "");
        //如果地址没有值 展示球场地址
        if (Tools.isNull(map.get("address") + "")) {
            viewHolder.tv_reserve_tel.setText(map.get("court_address") + "");
        } else {
            viewHolder.tv_reserve_tel.setText(map.get("address") + "");
        }
        // The else branches clear the field because holders are recycled, and a reused view would
        // otherwise keep the previous row's text.
        if (!Tools.isNull(map.get("court_area") + ""))
            viewHolder.tv_course_location.setText(map.get("court_area") + "");
        else
            viewHolder.tv_course_location.setText("");
        if (!Tools.isNull(map.get("site_number") + ""))
            viewHolder.tv_course_regular.setText(map.get("site_number") + "");
        else
            viewHolder.tv_course_regular.setText("");
        viewHolder.tv_course_style.setText("咨询");
        // The listener is set again on every bind, replacing the one left by the row this holder
        // showed before.
        viewHolder.tv_course_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CallMeActivity.class));
            }
        });
        viewHolder.tv_course_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Longitude, latitude and name are passed as strings, so a missing coordinate
                // arrives as "null".
                StartActivityManager.startMapDetailActivity(context, map.get("longitude") + "", map.get("latitude") + "", map.get("court_name") + "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_course_name, tv_reserve_tel, tv_course_location, tv_course_style, tv_course_map, tv_course_regular;

        public ViewHolder(View v) {
            super(v);
            tv_course_name = (TextView) v.findViewById(R.id.tv_course_name);
            tv_course_location = (TextView) v.findViewById(R.id.tv_course_location);
            tv_reserve_tel = (TextView) v.findViewById(R.id.tv_reserve_tel);
            tv_course_map = (TextView) v.findViewById(R.id.tv_course_map);
            tv_course_style = (TextView) v.findViewById(R.id.tv_course_style);
            tv_course_regular = (TextView) v.findViewById(R.id.tv_course_regular);
        }
    }
}
