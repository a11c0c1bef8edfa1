/*
 * Fills each news row from one map: a created time formatted by Tools.longtime2String_1, title,
 * content and a banner image loaded through Glide. Tapping the row's news area opens
 * NewsDetailsActivity with that item's url and title. Rows recycle their views through a holder
 * stored in the row's tag.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.activity.find.NewsDetailsActivity;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

    private List<HashMap<String,Object>> data;
    private Context context;

    public NewsAdapter(List<HashMap<String,Object>> data, Context context){
        this.data=data;
        this.context=context;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getView's rows, this returns the item's map itself, so callers can read its
        // fields.
        return data.get(position);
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
            contentview= LayoutInflater.from(context).inflate(R.layout.item_news,null);
            holder.tv_created_time= (TextView) contentview.findViewById(R.id.tv_created_time);
            holder.tv_news_title= (TextView) contentview.findViewById(R.id.tv_news_title);
            holder.tv_news_content= (TextView) contentview.findViewById(R.id.tv_news_content);
            holder.iv_news= (ImageView) contentview.findViewById(R.id.iv_news);
            holder.ll_news=(LinearLayout) contentview.findViewById(R.id.ll_news);
            contentview.setTag(holder);
        }else {
            holder= (Viewhodler) contentview.getTag();
        }

        Map<String, Object> map = data.get(postion);
        // The created_time value is passed on as its string form, so a missing key is passed as
        // "null".
        holder.tv_created_time.setText(Tools.longtime2String_1(""+map.get("created_time")));
        holder.tv_news_title.setText(""+map.get("title"));
        holder.tv_news_content.setText(""+map.get("content"));
        // Replaced on every bind so a recycled row opens its current item rather than the one it
        // last showed.
        holder.ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,NewsDetailsActivity.class);
                // Both extras are strings, and a missing url or title is sent as the text "null".
                intent.putExtra("url",""+map.get("url"));
                intent.putExtra("title",""+map.get("title"));
                context.startActivity(intent);
            }
        });

        ImageTools.showImageByGlide(context,holder.iv_news,""+map.get("banner"));
        return contentview;
    }
    /**
     * One holder per inflated row, kept as its tag to skip repeated view lookups.
     */
    class Viewhodler{
        TextView tv_created_time,tv_news_title,tv_news_content;
        ImageView iv_news;
        LinearLayout ll_news;
    }
}
