/*
 * Lets the user pick one of five default avatars and returns its number, 1 to 5, to the caller as
 * the user_photo extra of a RESULT_OK result.
 */
package com.ralrelio.football.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;

public class SelectDefaultPicActivity extends BaseSwipeFinishActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_default_pic);
		initView();
		setTitle("选择默认图像");
	}

	private void initView() {
		findViewById(R.id.default1).setOnClickListener(this);
		findViewById(R.id.default2).setOnClickListener(this);
		findViewById(R.id.default3).setOnClickListener(this);
		findViewById(R.id.default4).setOnClickListener(this);
		findViewById(R.id.default5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.default1:
			finishDefault(1);
			break;

		case R.id.default2:
			finishDefault(2);
			break;
			
		case R.id.default3:
			finishDefault(3);
			break;
			
		case R.id.default4:
			finishDefault(4);
			break;

		case R.id.default5:
			finishDefault(5);
			break;
		}
	}
	
	/**
	 * setResult is called before finish so that the choice reaches the caller; which runs from 1
	 * to 5, matching default1 to default5.
	 */
	private void finishDefault(int which) 
	{
		Intent intent = new Intent();
		intent.putExtra("user_photo", which);
		setResult(RESULT_OK, intent);
		finish();
	}
}
