/*
 * Feeds a list of account records, one map per entry, into a list view. Each row is inflated once
 * and its five text views are kept in a holder stored as the view tag, so recycled rows skip the
 * lookups. getView fills the row from the map: a signed amount, a type label from order_type, the
 * formatted time, the court name and the match system.
 */
package com.ralrelio.football.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountAmountAdapter extends BaseAdapter {
	/**
	 * Held by reference, so getCount and getView always read the list as the caller currently has
	 * it.
	 */
	private List<HashMap<String, Object>> data;
	private Context context;

	public AccountAmountAdapter(List<HashMap<String, Object>> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		
		Viewhodler holder;
		// A recycled row already carries its holder in the tag; only a new row is inflated and
		// looked up.
		if (contentview == null) {
			holder = new Viewhodler();
			contentview = LayoutInflater.from(context).inflate(R.layout.item_account_amount, null);
			holder.tv_account_amount = (TextView) contentview.findViewById(R.id.tv_account_amount);
			holder.tv_account_time = (TextView) contentview.findViewById(R.id.tv_account_time);
			holder.tv_account_type = (TextView) contentview.findViewById(R.id.tv_account_type);
			holder.tv_account_location = (TextView) contentview.findViewById(R.id.tv_account_location);
			holder.tv_account_system = (TextView) contentview.findViewById(R.id.tv_account_system);
			contentview.setTag(holder);
		}else{
			holder = (Viewhodler) contentview.getTag();
		}

		Map<String,Object> map = data.get(position);

		// Only order_type "3" is shown as income with a plus sign; every other type is shown with
		// a minus.
		if("3".equals(""+map.get("order_type"))){
			// The amount is divided by 100 as a float, e.g. "2550" shows "+25.5" and "100" shows
			// "+1.0".
			holder.tv_account_amount.setText("+"+ Float.parseFloat(""+map.get("amount"))/100);
		}else{
			holder.tv_account_amount.setText("-"+Float.parseFloat(""+map.get("amount"))/100);
		}

		holder.tv_account_type.setText(getPayType(""+map.get("order_type")));
		holder.tv_account_time.setText(Tools.longtime2String_1(""+map.get("created_time")));
		// The text is cleared when there is no court name, so a recycled row never keeps the
		// previous record's location.
		if(!Tools.isNull(""+map.get("court_name"))){
			holder.tv_account_location.setText(""+map.get("court_name"));
		}else{
			holder.tv_account_location.setText("");
		}
		holder.tv_account_system.setText(Tools.getValueOrEmpty(""+map.get("match_system")));

		return contentview;
	}

	public String getPayType(String type){
		// Maps "1", "2" and "3" to their labels; any other value, including "null", gets the final
		// label.
		return type.equals("1")?"发起费用":(type.equals("2")?"报名费用":(type.equals("3")?"充值费用":"提现费用"));
	}

	class Viewhodler{
		TextView tv_account_time;
		TextView tv_account_type;
		TextView tv_account_amount;
		TextView tv_account_location;
		TextView tv_account_system;
	}
}
