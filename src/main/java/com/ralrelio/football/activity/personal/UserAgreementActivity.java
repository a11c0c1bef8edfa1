/*
 * Presents the rules as a list that drills down by relaunching this same activity with an "id" and
 * "title" extra. With no id (-1) it lists regular_key, and a tap passes that row's index as id.
 * That index selects a row of regular_value: a non-empty row is listed again and a tap passes id
 * 100, while an empty row or id 100 shows one text view whose body getStringByTitle looks up from
 * the title. For example, 球队与队员 (index 1) lists four topics, and tapping 创建球队 shows
 * user_regular_4.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;

import java.util.HashMap;

public class UserAgreementActivity extends BaseSwipeFinishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		initView();
	}
	private LinearLayout container;
	
	/**
	 * Top-level topics; position i pairs with row i of regular_value, so both arrays must keep the
	 * same order and length (eight).
	 */
	private String[] regular_key={"注册与账户","球队与队员","约战大厅","发起与应战","我的账户怎么进入","保证金和在线支付","为何一定要线上支付","Tips"};
	/**
	 * Sub-topics per top-level entry; an empty row means the topic has no sub-list and its text is
	 * shown directly, e.g. index 2 约战大厅 maps straight to user_regular_8.
	 */
	private  String[][] regular_value={{"注册须知","账户","充值和提现"},
									{"创建球队","解散球队","球队日程","我的日程"},
									{},
									{"发起","应战","关闭约球链接","应战方的退出"},
									{},
									{},
									{},
									{}
									};
	private HashMap<String, String> map=new HashMap<>();
	private void initView() {
		container = (LinearLayout) findViewById(R.id.container_regular);
		
		// -1 is the default when no id extra was passed, which marks the top-level list.
		int id=getIntent().getIntExtra("id", -1);
		if(id==-1){
			setTitle("规则");
			for (int i = 0; i < regular_key.length; i++) {
				final String key=regular_key[i];
				LinearLayout view_user_regular=(LinearLayout) getLayoutInflater().inflate(R.layout.view_user_regular, null);
				TextView tv_regular=(TextView) view_user_regular.findViewById(R.id.tv_regular);
				tv_regular.setText(key);
				// Copied into a final local so each listener keeps its own row index for the new
				// intent.
				final int mId=i;
				view_user_regular.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent(UserAgreementActivity.this,UserAgreementActivity.class);
						intent.putExtra("id", mId);
						intent.putExtra("title", key);
						startActivity(intent);
					}
				});
				container.addView(view_user_regular);
			}
		}else{
			setTitle(getIntent().getStringExtra("title"));
			// The id==100 test comes first so that || skips regular_value[100], which would be out
			// of range.
			if(id==100||regular_value[id].length==0){
				TextView textView=new TextView(this);
				textView.setText(getStringByTitle(getIntent().getStringExtra("title")));
				textView.setTextColor(getResources().getColor(R.color.white_light));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(layoutParams );
				// These padding values are in pixels, not dp.
				textView.setPadding(20, 0, 20, 0);
				container.addView(textView);
			}else{
				for (int j = 0; j < regular_value[id].length; j++) {
					final String value=regular_value[id][j];
					LinearLayout view_user_regular=(LinearLayout) getLayoutInflater().inflate(R.layout.view_user_regular, null);
					TextView tv_regular=(TextView) view_user_regular.findViewById(R.id.tv_regular);
					tv_regular.setText(value);
					view_user_regular.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(UserAgreementActivity.this,UserAgreementActivity.class);
							// 100 marks a leaf; it is not an index, and the title alone selects
							// the text.
							intent.putExtra("id", 100);
							intent.putExtra("title", value);
							startActivity(intent);
						}
					});
					container.addView(view_user_regular);
				}
			}
		}
	}

	/**
	 * Maps a topic title to its string resource; a title with no match is returned unchanged, and
	 * title must be non-null because equals is called on it.
	 */
	public String getStringByTitle(String title){
		if(title.equals("注册须知")){
			title=getResources().getString(R.string.user_regular_1);
		}else if(title.equals("账户")){
			title=getResources().getString(R.string.user_regular_2);
		}else if(title.equals("充值和提现")){
			title=getResources().getString(R.string.user_regular_3);
		}else if(title.equals("创建球队")){
			title=getResources().getString(R.string.user_regular_4);
		}else if(title.equals("解散球队")){
			title=getResources().getString(R.string.user_regular_5);
		}else if(title.equals("球队日程")){
			title=getResources().getString(R.string.user_regular_6);
		}else if(title.equals("我的日程")){
			title=getResources().getString(R.string.user_regular_7);
		}else if(title.equals("约战大厅")){
			title=getResources().getString(R.string.user_regular_8);
		}else if(title.equals("发起")){
			title=getResources().getString(R.string.user_regular_9);
		}else if(title.equals("应战")){
			title=getResources().getString(R.string.user_regular_10);
		}else if(title.equals("现场确认到达")){
			title=getResources().getString(R.string.user_regular_11);
		}else if(title.equals("关闭约球链接")){
			title=getResources().getString(R.string.user_regular_12);
		}else if(title.equals("应战方的退出")){
			title=getResources().getString(R.string.user_regular_13);
		}else if(title.equals("我的账户怎么进入")){
			title=getResources().getString(R.string.user_regular_14);
		}else if(title.equals("保证金和在线支付")){
			title=getResources().getString(R.string.user_regular_15);
		}else if(title.equals("为何一定要线上支付")){
			title=getResources().getString(R.string.user_regular_16);
		}else if(title.equals("Tips")){
			title=getResources().getString(R.string.user_regular_17);
		}
		return title;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

}
