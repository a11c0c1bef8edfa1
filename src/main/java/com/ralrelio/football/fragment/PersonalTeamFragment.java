/*
 * Shows one team's name, member total and logo, all read from the fragment arguments "name",
 * "total" and "logo"; nothing is fetched from the network.
 */
package com.ralrelio.football.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.BaseFragment;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.view.CircularImage;

public class PersonalTeamFragment extends BaseFragment {
	private TextView tv_team_name;
	private TextView tv_team_member_value;
	private CircularImage iv_team_logo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_team, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		tv_team_name = (TextView) view.findViewById(R.id.tv_team_name);
		tv_team_member_value = (TextView) view.findViewById(R.id.tv_team_member_value);
		iv_team_logo = (CircularImage) view.findViewById(R.id.iv_team_logo);
		// Requires arguments to be set; without them getArguments() returns null and this line
		// throws.
		tv_team_name.setText(getArguments().getString("name"));
		tv_team_member_value.setText(getArguments().getString("total"));
		// The logo argument is passed unchanged as the image source for Glide loading.
		ImageTools.showImageByGlide(getActivity(), iv_team_logo,  getArguments().getString("logo"));
	}

}
