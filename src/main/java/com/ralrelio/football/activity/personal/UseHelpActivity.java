/*
 * Shows a fixed help layout under a fixed title; initView and onClick add nothing beyond the base
 * class, so all content comes from the layout.
 */
package com.ralrelio.football.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;

public class UseHelpActivity extends BaseSwipeFinishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_help);
		initView();
		setTitle("服务协议");
	}

	private void initView() {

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
