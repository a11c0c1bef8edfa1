/*
 * Shows a drop-down filter popup under an anchor view and reports the chosen options. The
 * constructor picks one of four label sets with a parallel checks array, then initDate inflates,
 * shows and fills the popup at once. Row taps in SortAdapter flip entries of checks, with single
 * choice for types 1 and 3 and multiple choice for types 2 and 4. The OK button reads the same
 * array, joins the checked labels and hands them with the type to the listener. setOnOKListener
 * must be called before OK is pressed, since the handler calls okListener directly.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.utils.Utility;

public class SortWindow {

    private int type;
    private Context mCtx;
    private OnOKListener okListener;
    private View ll_sort;
    private boolean isdismiss = false;
    private PopupWindow mPopupwindow;
    private String[] screenStr; //内容数组
    /**
     * Index i of checks marks screenStr[i], so both arrays must keep the same length; every entry
     * starts unchecked.
     */
    private boolean[] checks;    //选中的条目

    public SortWindow(Context ctx, View ll, int type) {
        mCtx = ctx;
        ll_sort = ll;
        this.type = type;
        
        if (1 == type) {
            screenStr = new String[] { "免费", "约球队", "约散客"};
            checks = new boolean[] { false, false, false};
        } else if (2 == type) {
            screenStr = new String[] { "3人制", "5人制", "6人制", "7人制", "8人制", "9人制", "11人制" };
            checks = new boolean[] { false, false, false, false ,false ,false ,false};
        } else if (3 == type) {
            screenStr = new String[] { "当日", "三日内","一周内", "一周后"};
            checks = new boolean[] { false, false, false, false};
        }else if (4 == type) {
            screenStr = new String[] { "黄浦区", "浦东新区","徐汇区", "长宁区","静安区", "普陀区","闸北区", "虹口区","杨浦区", 
        	                           "闵行区","宝山区", "嘉定区","金山区", "松江区", "青浦区", "奉贤区", "崇明县" };
            checks = new boolean[] { false, false, false, false, false, false, false, false, false, false ,false, false, false, false, false, false, false};
        }
        
        // Runs last because initDate shows the popup and binds the list, which reads screenStr and
        // checks.
        initDate();
    }

    public void setOnOKListener(OnOKListener ok) {
        okListener = ok;
    }

    public void dismiss() {
        mPopupwindow.dismiss();
    }

    private void initDate() {
        View view = View.inflate(mCtx, R.layout.poppup_sort, null);
        mPopupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupwindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mPopupwindow.setFocusable(true);
        mPopupwindow.setOutsideTouchable(true);
        
        mPopupwindow.setContentView(view);
        // Replaces the transparent ColorDrawable set above; a non-null background is what lets
        // older Android versions dismiss the popup on an outside touch.
        mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        
        //设置显示隐藏动画  
        mPopupwindow.setAnimationStyle(R.style.AnimationPreview);
        
        // The popup is shown 2dp below the anchor before the list is filled; the adapter set next
        // still populates the visible window.
        mPopupwindow.showAsDropDown(ll_sort,0,Utility.dp2px(mCtx, 2));  //下拉边距
        
        ListView lv_sort = (ListView) view.findViewById(R.id.lv_sort);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);

        lv_sort.setAdapter(new SortAdapter());
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Joins the checked labels with '|' and strips the trailing bar at the last index:
               // with 3人制 and 7人制 checked, result grows to "3人制|7人制|" and ends as "3人制|7人制"; with
               // nothing checked it stays empty.
               String result = "";
               for (int i = 0; i < checks.length; i++) {
                   if (checks[i]) {
                       result += screenStr[i] + "|";
                   }
                   if (i == checks.length - 1) {
                       if (result.length() != 0) {
                           result = result.substring(0, result.length() - 1);
                       }
                   }
               }
               okListener.isOK(type, result);
               mPopupwindow.dismiss();
            }
        });
    }

    class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return screenStr.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built only in getView from the position, so item lookup and ids are not
            // used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder ;
            // Rows are recycled through a ViewHolder stored as the view tag, so one inflated row
            // may show many positions.
            if (convertView == null) {
                view = View.inflate(mCtx, R.layout.item_screen, null);

                holder = new ViewHolder();
                holder.rl_screen = (RelativeLayout) view.findViewById(R.id.rl_screen);
                holder.tv_pop_sort = (TextView) view.findViewById(R.id.tv_pop_sort);
                holder.iv_pop_sort = (ImageView) view.findViewById(R.id.iv_pop_sort);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_pop_sort.setText(screenStr[position]);
            if (checks[position]) {
                holder.iv_pop_sort.setVisibility(View.VISIBLE);
            } else {
                holder.iv_pop_sort.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind so that a recycled row captures the current
            // position.
            holder.rl_screen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types outside 1 to 4 ignore taps; notifyDataSetChanged redraws every row so
                    // the check icons match checks.
                    switch (type) {
                        case 1:
                        case 3:
                            toggleSingle(position);
                            notifyDataSetChanged();
                            break;
                        case 2:
                        case 4:
                            toggleMulti(position);
                            notifyDataSetChanged();
                            break;
                    }
                }

                private void toggleMulti(int position) {
                    checks[position] = !checks[position];
                }

                // Keeps at most one item checked: from {true,false,false}, tapping 1 gives
                // {false,true,false}, and tapping 1 again clears all of them.
                private void toggleSingle(int position) {
                    checks[position] = !checks[position];
                    for (int i = 0; i < checks.length; i++) {
                        if (i != position) {
                            checks[i] = false;
                        }
                    }
                }
            });
            return view;
        }
    }

    static class ViewHolder {
        RelativeLayout rl_screen;
        TextView tv_pop_sort;
        ImageView iv_pop_sort;
    }

    /**
     * Receives the window type as id and the '|'-joined labels, which are empty when nothing was
     * picked.
     */
    public interface OnOKListener{
		void isOK(int id, String result);
	}
}
