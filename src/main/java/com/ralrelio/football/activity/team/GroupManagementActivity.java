/*
 * Shows a team's members in a swipe-menu list and lets the viewer approve, reject, kick, quit or
 * edit them. onCreate reads team_id, team_name and team_role from the launching intent, then
 * getGroupMember fetches the roster. Each successful fetch builds a new GroupManagementAdapter,
 * whose constructor splits the members into the activity's pending, 队长 and other lists.
 * setListView then attaches swipe menus whose click handler indexes those same lists. Every action
 * either posts to the server or opens EditGroupInformationActivity, and a successful action
 * fetches the roster again; management controls appear only when team_role is "队长".
 */
package com.ralrelio.football.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.swipemenulistview.SwipeMenu;
import com.ralrelio.football.swipemenulistview.SwipeMenuCreator;
import com.ralrelio.football.swipemenulistview.SwipeMenuItem;
import com.ralrelio.football.swipemenulistview.SwipeMenuListView;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.SquareImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成员管理
 */
public class GroupManagementActivity extends BaseSwipeFinishActivity {

	/**
	 * Raw member maps from the latest parsed roster response; cleared on each response and handed
	 * to the adapter, which partitions it.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SwipeMenuListView mListView;
	/**
	 * Request code for EditGroupInformationActivity; onActivityResult refreshes only for this
	 * code.
	 */
	private int SUCCESS = 1;
	private String team_id;
	/**
	 * Compared with "队长" throughout to decide whether the viewer gets captain-only controls.
	 */
	private String team_role;

	/**
	 * These three lists are rebuilt by each adapter constructor: data_sqrd holds members with
	 * status "0", data_dz those whose role is 队长, data_dy everyone else; list rows and swipe-menu
	 * clicks both index into them.
	 */
	private List<HashMap<String, Object>> data_dz = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> data_dy = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> data_sqrd = new ArrayList<HashMap<String, Object>>();
	private String team_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_management);
		setTitle("成员管理");
		setRight(R.drawable.icon_add_member);
		team_id = getIntent().getStringExtra("team_id");
		team_name = getIntent().getStringExtra("team_name");
		team_role = getIntent().getStringExtra("team_role");
		// initView must run first, because the fetch callback sets the adapter on mListView.
		initView();
		getGroupMember();
	}

	/**
	 * 获取成员信息
	 */
	private void getGroupMember() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("team_id", team_id);
		// Posts team_id; on status "y" the data array replaces list and a fresh adapter and menu
		// setup are installed, otherwise the server msg is shown.
		FastHttp.ajax(Contants.GET_TEAM_USERS, parmas, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									GroupManagementActivity.this);
					String code = "" + http_data.get("status");
					// Cleared on every parsed response, before the status check.
					list.clear();
					if ("y".equals(code)) {
						List<HashMap<String, Object>> data=(ArrayList) http_data.get("data");
						list.addAll(data);
						// A new adapter per fetch makes its constructor repartition the fresh list
						// into the three group lists.
						GroupManagementAdapter adapter = new GroupManagementAdapter(
								list, GroupManagementActivity.this);
						mListView.setAdapter(adapter);
						// Runs after the adapter is set, so the menu creator and listeners are
						// registered again on every refresh.
						setListView();
					}else {
						Tools.Toast(GroupManagementActivity.this, ""+http_data.get("msg"));
					}
					break;
				// Any transport status other than 0 is reported as a connection failure.
				default:
					Tools.Toast(GroupManagementActivity.this, "网络连接失败！");
					break;
				}

			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	/**
	 * Installs swipe menus keyed by the adapter's view type; the order in which items are added
	 * fixes the index the click handler receives.
	 */
	private void setListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				// Pending row: a captain gets agree at index 0 and refuse at index 1; other
				// viewers get no items.
				case 0:
					if ("队长".equals(team_role)) {
						createMenu(menu, "同意入队", R.color.list_agree);
						createMenu(menu, "拒绝入队",R.color.red_app_color);
					}
					break;
				// Captain row: only a captain gets an item, edit at index 0.
				case 1:
					if ("队长".equals(team_role)) {
						createMenu(menu, "编辑",R.color.list_edit);
					}
					break;
				// Member row: a captain gets kick at index 0 and edit at index 1; any other viewer
				// gets a single quit item at index 0.
				case 2:
					if ("队长".equals(team_role)) {
						createMenu(menu, "踢出",R.color.red_app_color);
						createMenu(menu, "编辑",R.color.list_edit);
					}else {
						createMenu(menu, "退出",R.color.red_app_color);
					}
					break;
				}

			}

			/**
			 * 提取出来的适配方法
			 */
			private void createMenu(SwipeMenu menu, String title_str,int title_color) {
				SwipeMenuItem item = new SwipeMenuItem(
						getApplicationContext());
				item.setBackground(new ColorDrawable(getResources()
						.getColor(title_color)));
				// Every item is 90dp wide, converted to pixels for the current screen by dp2px.
				item.setWidth(dp2px(90));
				item.setTitle(title_str);
				item.setTitleSize(16);
				item.setTitleColor(getResources().getColor(
						R.color.white_light));
				menu.addMenuItem(item);
			}
		};
		mListView.setMenuCreator(creator);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Each member occupies an odd row after a header row, so the list index is
						// found by subtracting the rows of earlier groups, then 1, and halving;
						// e.g. with 2 pending and 1 captain, position 7 gives (7-4-2-1)/2 = 0, the
						// first ordinary member.
						switch (menu.getViewType()) {
						case 0:
							HashMap<String, Object> hashMap_sqrd=data_sqrd.get((position-1)/2);
							switch (index) {
							// Index 0 is the agree item and sends status "1"; the refuse item
							// sends "0".
							case 0:
								isJoin(""+hashMap_sqrd.get("uid"), "1");
								break;
							default:
								isJoin(""+hashMap_sqrd.get("uid"), "0");
								break;
							}
							break;
						case 1:
							// Only index 0 exists on this menu, and only for a captain.
							if (index==0) {
								HashMap<String, Object> hashMap=data_dz.get((position-data_sqrd.size()*2-1)/2);
								Intent intent=new Intent(GroupManagementActivity.this, EditGroupInformationActivity.class);
								intent.putExtra("map", hashMap);
								intent.putExtra("team_id", team_id);
								startActivityForResult(intent, SUCCESS);
							}
							break;
						case 2:
							HashMap<String, Object> hashMap_dy=data_dy.get((position-data_sqrd.size()*2-data_dz.size()*2-1)/2);
							
							// Index 1 exists only on a captain's menu, so a non-captain's single
							// quit item always takes the else branch.
							if (1 == index) {
								Intent intent = new Intent(
										GroupManagementActivity.this,
										EditGroupInformationActivity.class);
								intent.putExtra("map", hashMap_dy);
								intent.putExtra("team_id", team_id);
								startActivityForResult(intent, SUCCESS);
							} else {
								// Kick and quit hit the same endpoint; the action word only
								// changes the toast text.
								if ("队长".equals(team_role)) {
									quitTeam(""+hashMap_dy.get("uid"), "踢出");
								}else {
									quitTeam(""+hashMap_dy.get("uid"), "退出");
								}
							}
							break;
						}
						// Always returns false, whichever item was clicked.
						switch (index) {
						default:
							return false;
						}
					}
				});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Posts the target uid and team_id to the kick endpoint with login required; on "y" it shows
	 * "成功" plus the action word and fetches the roster again.
	 */
	protected void quitTeam(String uid,final String action) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("uid", uid);
		parmas.put("team_id", team_id);
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		FastHttp.ajax(Contants.KICK, parmas, config, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									GroupManagementActivity.this);
					String code = "" + http_data.get("status");
					if ("y".equals(code)) {
						Tools.Toast(GroupManagementActivity.this, "成功"+action+"！");
						getGroupMember();
					} else {
						Tools.Toast(GroupManagementActivity.this, "" + http_data.get("msg"));
					}
					break;

				default:
					Tools.Toast(GroupManagementActivity.this, "网络连接失败！");
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}

		});
	}

	/**
	 * 同意或不同意入队
	 * 
	 * @param team_uid
	 * @param status
	 *            状态（1=同意，0=拒绝）
	 */
	protected void isJoin(final String team_uid, String status) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("team_id", team_id);
		parmas.put("team_uid", team_uid);
		parmas.put("status", status);
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		// Sends the decision with login required; a "y" result refreshes the roster and triggers
		// the applicant notification.
		FastHttp.ajax(Contants.UPDATE_TEAM_USER_STATUS, parmas, config,
				new AjaxCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getStatus()) {
						case 0:
							HashMap<String, Object> http_data = JsonUtil
									.parseJsonFinal(status.getContentAsString(),
											GroupManagementActivity.this);
							String code = "" + http_data.get("status");
							if ("y".equals(code)) {
								getGroupMember();
								sendMsg(team_uid);
							}
							// The server msg is shown whether or not the status was "y".
							Tools.Toast(GroupManagementActivity.this,
									"" + http_data.get("msg"));
							break;
						default:
							Tools.Toast(GroupManagementActivity.this, "网络连接失败！");
							break;
						}
					}

					@Override
					public boolean stop() {
						return false;
					}
				});
	}

	/**
	 * Asks the server to notify the member team_uid of the decision, with login required; called
	 * only after a successful isJoin.
	 */
	protected void sendMsg(String team_uid) {

		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("team_id", team_id);
		parmas.put("team_uid", team_uid);
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		FastHttp.ajax(Contants.SMS_NOTIFICATION, parmas, config, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									GroupManagementActivity.this);
					String code = "" + http_data.get("status");
					if ("y".equals(code)) {

					}
					// The server msg is shown regardless of the status value.
					Tools.Toast(GroupManagementActivity.this,
							"" + http_data.get("msg"));
					break;
				default:
					Tools.Toast(GroupManagementActivity.this, "网络连接失败！");
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});

	}

	private void initView() {
		// The title bar's right icon routes to onClick, which opens the share dialog.
		iv_title_right.setOnClickListener(this);
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refetches only when the edit screen started with SUCCESS reports RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == SUCCESS) {
			getGroupMember();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_right:
			// Shares an invite link built from team_id, with the team_name inside the message
			// text.
			Tools.showShare(this,"http://m.team-share.example/JoinTeam?team_id="+team_id,"随时随踢约球平台", "有一支球队"+team_name+"正在冲击欧冠资格，你有意向零转会费加盟么？");

			break;

		default:
			break;
		}
	}

	/**
	 * Renders two rows per member, an even header row then an odd content row, grouped as pending,
	 * 队长, then other members.
	 */
	public class GroupManagementAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> data;
		private Context context;

		public GroupManagementAdapter(List<HashMap<String, Object>> data,
				Context context) {
			this.data = data;
			this.context = context;
			// Partitions into the activity's lists; status "0" is tested first, so a pending
			// applicant lands in the pending group whatever its role.
			data_sqrd.clear();
			data_dz.clear();
			data_dy.clear();
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> hashMap = data.get(i);
				if ("0".equals(""+hashMap.get("status"))) {
					data_sqrd.add(hashMap);
				} else if ("队长".equals(""+hashMap.get("role"))) {
					data_dz.add(hashMap);
				}else {
					data_dy.add(hashMap);
				}
			}

		}

		@Override
		public int getCount() {
			// Two rows per member; e.g. 1 pending, 1 captain and 3 members give 10 rows.
			return (data_sqrd.size()+data_dz.size()+data_dy.size())*2;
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
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// View type by group range; e.g. with 1 pending and 1 captain, position 1 gives 0,
			// positions 2 to 3 give 1, and positions from 4 give 2.
			if (position>0 && position<data_sqrd.size()*2) {
				return 0;
			}
			if (data_sqrd.size()*2-1<position&&(position<(data_dz.size()+data_sqrd.size())*2)) {
				return 1;
			} else {
				return 2;
			} 
		}

		@Override
		public View getView(int postion, View contentview, ViewGroup parent) {
			final Viewhodler holder;
			// Inflates and caches child views once per recycled row; later calls reuse the holder
			// stored in the tag.
			if (contentview == null) {
				holder = new Viewhodler();
				contentview = LayoutInflater.from(context).inflate(
						R.layout.item_group_management, null);
				holder.ll_title_tip = (LinearLayout) contentview
						.findViewById(R.id.ll_title_tip);
				holder.ll_main_content = (LinearLayout) contentview
						.findViewById(R.id.ll_main_content);
				
				holder.tv_title_tip = (TextView) contentview
						.findViewById(R.id.tv_title_tip);
				holder.ll_main = (LinearLayout) contentview
						.findViewById(R.id.ll_main);
				holder.tv_group_name = (TextView) contentview
						.findViewById(R.id.tv_group_name);
				holder.tv_group_role = (TextView) contentview
						.findViewById(R.id.tv_group_role);
				holder.tv_team_position = (TextView) contentview
						.findViewById(R.id.tv_team_position);
				holder.tv_group_number = (TextView) contentview
						.findViewById(R.id.tv_group_number);
				holder.tv_group_team_modify = (TextView) contentview
						.findViewById(R.id.tv_group_team_modify);
				holder.tv_group_team_exit = (TextView) contentview
						.findViewById(R.id.tv_group_team_exit);
				holder.iv_group_team_yes = (ImageView) contentview
						.findViewById(R.id.iv_group_team_yes);
				holder.iv_group_team_no = (ImageView) contentview
						.findViewById(R.id.iv_group_team_no);
				holder.user_photo=(SquareImage) contentview.findViewById(R.id.user_photo);
				contentview.setTag(holder);

			} else {
				holder = (Viewhodler) contentview.getTag();
			}
			// Recycled rows may still show another member's buttons, so all four action views
			// start hidden and are re-enabled per case.
			holder.tv_group_team_modify.setVisibility(View.GONE);
			holder.tv_group_team_exit.setVisibility(View.GONE);
			holder.iv_group_team_yes.setVisibility(View.GONE);
			holder.iv_group_team_no.setVisibility(View.GONE);
			// 偶数行为分组标题，奇数行为成员内容
			if (postion%2==0) {
				// Header rows consume every touch on ll_main, so they do not react to the gesture.
				holder.ll_main.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				holder.ll_title_tip.setVisibility(View.VISIBLE);
				holder.ll_main_content.setVisibility(View.GONE);
				// A title shows only on the first header row of each group; at position 0 it reads
				// "待审核" when applicants exist, otherwise "队长", because the captain group then
				// starts there.
				if (postion==0) {
					holder.tv_title_tip.setVisibility(View.VISIBLE);
					if (data_sqrd.size()==0) {
						holder.tv_title_tip.setText("队长");
					}else {
						holder.tv_title_tip.setText("待审核");
					}
				}else {
					if (postion==data_sqrd.size()*2) {
						holder.tv_title_tip.setVisibility(View.VISIBLE);
						holder.tv_title_tip.setText("队长");
					}else {
						// The first header row after the captain group starts the 队员 section.
						if (postion==(data_dz.size()+data_sqrd.size())*2) {
							holder.tv_title_tip.setVisibility(View.VISIBLE);
							holder.tv_title_tip.setText("队员");
						}else {
							// Header rows inside a group act as untitled spacers.
							holder.tv_title_tip.setVisibility(View.GONE);
						}
					}
				}
					
			}else {
				// Content rows let touches pass through.
				holder.ll_main.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				holder.ll_main_content.setVisibility(View.VISIBLE);
				holder.ll_title_tip.setVisibility(View.GONE);
			
				switch (getItemViewType(postion)) {
				case 0:
					// The pending index is (position-1)/2; e.g. position 3 gives 1, the second
					// applicant.
					final HashMap<String, Object> hashMap=data_sqrd.get((postion-1)/2);
					holder.tv_group_name.setText(""+hashMap.get("nickname"));
					holder.tv_group_role.setText(""+hashMap.get("role"));
					holder.tv_team_position.setText(Tools.getValueOrNull(""+hashMap.get("position")));
					holder.tv_group_number.setText(""+hashMap.get("number"));
					holder.tv_group_name.setText(""+hashMap.get("nickname"));
					// The click listeners are attached for everyone, but the agree and refuse
					// buttons are visible only to a captain.
					if ("队长".equals(team_role)) {
						holder.iv_group_team_yes.setVisibility(View.VISIBLE);
						holder.iv_group_team_no.setVisibility(View.VISIBLE);
					}
					holder.iv_group_team_yes.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 同意入队
							isJoin(""+hashMap.get("uid"), "1");//status（1=同意，0=拒绝）
						}
					});
					holder.iv_group_team_no.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 拒绝入队
							isJoin(""+hashMap.get("uid"), "0");//status（1=同意，0=拒绝）
						}
					});
					ImageTools.showImageByGlide(context, holder.user_photo, ""+hashMap.get("avatar"));
					break;
				case 1:
					// Subtracts the pending rows before halving; e.g. with 1 pending, position 3
					// gives (3-2-1)/2 = 0.
					final HashMap<String, Object> hashMap_dz=data_dz.get((postion-data_sqrd.size()*2-1)/2);
					holder.tv_group_name.setText(""+hashMap_dz.get("nickname"));
					holder.tv_group_role.setText(""+hashMap_dz.get("role"));
					holder.tv_team_position.setText(Tools.getValueOrNull(""+hashMap_dz.get("position")));
					holder.tv_group_number.setText(""+hashMap_dz.get("number"));
					holder.tv_group_name.setText(""+hashMap_dz.get("nickname"));
					ImageTools.showImageByGlide(context, holder.user_photo, ""+hashMap_dz.get("avatar"));
					// Only a captain sees the edit button on captain rows.
					if ("队长".equals(team_role)) {
						holder.tv_group_team_modify.setVisibility(View.VISIBLE);
					}
					holder.tv_group_team_modify.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 编辑队员资料
							Intent intent=new Intent(GroupManagementActivity.this, EditGroupInformationActivity.class);
							intent.putExtra("map", hashMap_dz);
							intent.putExtra("team_id", team_id);
							startActivityForResult(intent, SUCCESS);
						}
					});
					break;
				default:
					// Subtracts the pending and captain rows before halving, as the menu click
					// handler does.
					final HashMap<String, Object> hashMap_dy=data_dy.get((postion-data_sqrd.size()*2-data_dz.size()*2-1)/2);
					holder.tv_group_name.setText(""+hashMap_dy.get("nickname"));
					holder.tv_group_role.setText(""+hashMap_dy.get("role"));
					holder.tv_team_position.setText(Tools.getValueOrNull(""+hashMap_dy.get("position")));
					holder.tv_group_number.setText(""+hashMap_dy.get("number"));
					holder.tv_group_name.setText(""+hashMap_dy.get("nickname"));
					ImageTools.showImageByGlide(context, holder.user_photo, ""+hashMap_dy.get("avatar"));
					// A captain sees kick and edit on every ordinary member row.
					if ("队长".equals(team_role)) {
						holder.tv_group_team_exit.setText("踢出");
						holder.tv_group_team_modify.setVisibility(View.VISIBLE);
						holder.tv_group_team_exit.setVisibility(View.VISIBLE);
					} else {
						// A non-captain sees quit only on the row whose uid matches
						// MyApplication.uid; other rows consume touches instead.
						if (MyApplication.uid.equals(""+hashMap_dy.get("uid"))) {
							holder.tv_group_team_exit.setText("退出");
							holder.tv_group_team_exit.setVisibility(View.VISIBLE);
						} else {
							holder.ll_main.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});
						}
					}
					// The button's current label is read back and passed to quitTeam to word its
					// toast.
					final String exit_str=holder.tv_group_team_exit.getText().toString();
					holder.tv_group_team_exit
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 踢出队员或退出球队
									quitTeam(""+hashMap_dy.get("uid"), exit_str);
								}
							});
					holder.tv_group_team_modify
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 编辑队员资料
							Intent intent=new Intent(GroupManagementActivity.this, EditGroupInformationActivity.class);
							intent.putExtra("map", hashMap_dy);
							intent.putExtra("team_id", team_id);
							startActivityForResult(intent, SUCCESS);
						}
					});
					break;
				}
			}
			return contentview;
		}

		/**
		 * Holds the row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		class Viewhodler {
			LinearLayout ll_title_tip,ll_main_content;
			TextView tv_group_name, tv_group_role, tv_team_position,
					tv_group_number, tv_group_team_modify, tv_group_team_exit;
			LinearLayout ll_main;
			TextView tv_title_tip;
			ImageView iv_group_team_yes, iv_group_team_no;
			SquareImage user_photo;
		}
	}

	/**
	 * Converts density-independent pixels to whole pixels; e.g. 90dp at density 2.0 gives 180, and
	 * fractional results are truncated by the cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
