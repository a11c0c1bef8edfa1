/*
 * Lets the user pick up to three playing traits from a fixed list and returns them as one
 * comma-separated string. A boolean array parallel to the label array holds the selection. The
 * incoming skill extra seeds that array, row taps in the adapter toggle it, and the title's right
 * button reads it back. The adapter redraws all rows after each change so the check icons follow
 * the array.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Tools;

public class SelectCharacteristicActivity extends BaseSwipeFinishActivity
		implements View.OnClickListener {
	private ListView lv_characteristic;
	/**
	 * Same length and order as screenStr, and checks[i] marks label i as selected.
	 */
	private boolean[] checks;

	private String[] screenStr = new String[] { "擅扑单刀", "破坏者", "球队灵魂", "后防铁闸",
			"抢球机器", "中场发动机", "中场铁腰", "任意球玩家", "边路飞翼", "射术精湛", "禁区杀手",
			"护球高手", "绝妙传球", "快速出脚", "长传精准", "盘带大师", "跑不死", "跑位达人", "左右开弓",
			"重炮远射", "空中轰炸", "掷手榴弹", "速度之星", "强力中锋" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_characteristic);
		String skill = getIntent().getStringExtra("skill");
		checks = new boolean[screenStr.length];
		// Parses the incoming comma-separated skill string. Names that are not in screenStr match
		// nothing and are ignored.
		if (!Tools.isNull(skill)) {
			String[] split = skill.split(",");
			for (int i = 0; i < split.length; i++) {

				for (int j = 0; j < screenStr.length; j++) {
					// The "|| checks[j]" term keeps marks set by earlier parts, so the array ends
					// as the union of all matches. For example, "擅扑单刀,球队灵魂" marks positions 0 and
					// 2. The three-item cap is not applied here, only to taps.
					if (split[i].equals(screenStr[j]) || checks[j]) {
						checks[j] = true;
					} else {
						checks[j] = false;
					}

				}
			}
		}

		initView();
		setTitle("技术特点");
		setRight("确定");

	}

	private void initView() {
		lv_characteristic = (ListView) findViewById(R.id.lv_characteristic);
		tv_title_right.setOnClickListener(this);
		lv_characteristic.setAdapter(new SortAdapter());

	}


	static class ViewHolder {
		TextView tv_pop_sort;
		ImageView iv_pop_sort;
		RelativeLayout rl_screen;
	}

	class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return screenStr.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view;
			// Rows are recycled through the ViewHolder tag. The click listener is reattached on
			// every call so it captures the current position.
			if (convertView == null) {
				view = View.inflate(SelectCharacteristicActivity.this,
						R.layout.item_screen, null);
				holder = new ViewHolder();

				holder.rl_screen = (RelativeLayout) view
						.findViewById(R.id.rl_screen);
				holder.tv_pop_sort = (TextView) view
						.findViewById(R.id.tv_pop_sort);
				holder.iv_pop_sort = (ImageView) view
						.findViewById(R.id.iv_pop_sort);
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
			holder.rl_screen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (checks[position]) {
						checks[position] = false;
					} else {

						// Selecting is refused once three items are checked, while unchecking is
						// always allowed.
						if (check() >= 3) {
							Tools.Toast(SelectCharacteristicActivity.this,
									"最多只能选择三个");
							return;
						} else {
							checks[position] = true;
						}

					}
					notifyDataSetChanged();
				}

				// Counts checked items by scanning the whole array on each tap.
				private int check() {
					int size=0;
					for (int i = 0; i < checks.length; i++) {
						if ((checks[i])) {
							size++;
						}
					}
					return size;
				}
			});

			return view;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_title_right:
			// Joins checked labels in list order, each followed by a comma, and then drops the
			// last character. Positions 0 and 2 give "擅扑单刀,球队灵魂", and no selection gives an empty
			// string.
			String str = "";
			for (int i = 0; i < checks.length; i++) {
				if (checks[i]) {
					str += screenStr[i] + ",";
				}
			}

			Intent intent = new Intent();
			intent.putExtra("characteristic", str.length() == 0 ? "" : str.substring(0,
					str.length() - 1));
			// The string is returned under the "characteristic" extra with RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}


}
