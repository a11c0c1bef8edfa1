/*
 * Lets the user create a team or edit an existing one, and lets the owner disband it. onCreate
 * checks for a "team_id" extra. With one it switches to edit mode, and getTeamInfo fetches the
 * team so initData can fill the form. Wheel popups, the course search screen and the logo picker
 * each write a displayed label plus a plain field value. createTeam validates those fields and
 * posts them as a multipart form with the cached logo file. The logo passes from the picker dialog
 * through camera or album, then the crop screen, and lands in onActivityResult, which saves the
 * bitmap to the cache directory and records its name in path.
 */
package com.ralrelio.football.activity.match;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.SelectDefaultPicActivity;
import com.ralrelio.football.activity.map.SearchAroundCourseActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;
import com.ralrelio.football.view.WheelPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds on BaseSwipeFinishActivity, which supplies setRight and tv_title_right; onClick hands
 * every click to the base class first.
 */
public class TeamDataActivity extends BaseSwipeFinishActivity {
	private ImageView iv_switch;
	private CircularImage iv_team_logo;
	private LinearLayout ll_team_logo;
	private TextView tv_establish_time, tv_match_regulation,
			tv_regularly_time, tv_team_data_type, tv_team_data_area,
			tv_course_name, tv_course_location;
	private EditText et_team_data_name, et_team_notice;
	/**
	 * isON mirrors the recruit switch image and is sent as is_recruit "1" or "0". isedit picks
	 * MODIFY_TEAM over CREATE_TEAM and adds team_id to the form.
	 */
	private boolean isON = false, isedit = false;
	/**
	 * Bare cache file name of the logo to upload. createTeam refuses to submit while it is empty
	 * and uploads the file at the cache path plus this name plus ".png". Each screen keeps its own.
	 */
	private String path;

	/**
	 * Request codes that onActivityResult switches on. Code 4, used for the default-photo screen,
	 * is written as a literal. When cropping is asked for, camera and album both use CROP, and the
	 * crop screen's answer comes back as CROP_PICTURE.
	 */
	private final static int TAKE_PICTURE = 0;
	private final static int CHOOSE_PICTURE = 1;
	private final static int CROP = 2;
	private static final int CROP_PICTURE = 3;
	/**
	 * Divisor applied to both dimensions when shrinking an uncropped picture, e.g. 4000x3000
	 * becomes 800x600 through integer division.
	 */
	private static final int SCALE = 5;// 照片缩小比例
	private final static int MATCH_LOCATION = 6;
	/**
	 * Values sent to the server, kept apart from the labels on screen. For example, match_number
	 * holds only the number without the suffix, and area holds only the third "/" segment of the
	 * chosen region.
	 */
	private String area, found_time, team_type, location, location_address,
			match_number, resident_time, team_id, latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_data);
		setTitle("创建球队");
		initView();
		// The mere presence of this extra decides edit mode; without it the screen creates a new
		// team.
		team_id = getIntent().getStringExtra("team_id");
		if (team_id != null) {
			setTitle("编辑球队");
			setRight("解散球队");
			// Sends title-bar taps to the tv_title_right case of onClick, which asks before
			// disbanding.
			tv_title_right.setOnClickListener(this);
			isedit = true;
			getTeamInfo(team_id);
		}
	}

	private void initView() {
		tv_establish_time = (TextView) findViewById(R.id.tv_establish_time);
		tv_team_data_type = (TextView) findViewById(R.id.tv_team_data_type);
		tv_team_data_area = (TextView) findViewById(R.id.tv_team_data_area);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_course_location = (TextView) findViewById(R.id.tv_course_location);
		tv_match_regulation = (TextView) findViewById(R.id.tv_match_regulation);
		tv_regularly_time = (TextView) findViewById(R.id.tv_regularly_time);
		iv_switch = (ImageView) findViewById(R.id.iv_switch);
		ll_team_logo = (LinearLayout) findViewById(R.id.ll_team_logo);
		iv_team_logo = (CircularImage) findViewById(R.id.iv_team_logo);
		et_team_data_name = (EditText) findViewById(R.id.et_team_data_name);
		et_team_notice = (EditText) findViewById(R.id.et_team_notice);
		tv_establish_time.setOnClickListener(this);
		iv_switch.setOnClickListener(this);
		tv_team_data_type.setOnClickListener(this);
		tv_team_data_area.setOnClickListener(this);
		tv_course_name.setOnClickListener(this);
		tv_match_regulation.setOnClickListener(this);
		tv_regularly_time.setOnClickListener(this);
		ll_team_logo.setOnClickListener(this);
		findViewById(R.id.bt_next).setOnClickListener(this);
	}

	/**
	 * 用服务器返回的球队信息填充界面，并把队徽缓存到本地
	 */
	private void initData(final HashMap<String, Object> team_data) {
		// Because the value is concatenated with "", a missing is_recruit becomes the text "null",
		// which is not "0", so the switch shows as on.
		if ("0".equals("" + team_data.get("is_recruit"))) { // 1表示开启，0表示关闭
			isON = false;
			iv_switch.setImageResource(R.drawable.icon_switch_off);
		} else {
			isON = true;
			iv_switch.setImageResource(R.drawable.icon_switch_on);
		}
		team_id = "" + team_data.get("team_id");
		et_team_data_name.setText("" + team_data.get("name"));
		tv_establish_time.setText("" + team_data.get("found_time"));
		tv_team_data_type.setText("" + team_data.get("type"));
		tv_team_data_area.setText("" + team_data.get("area"));
		et_team_notice.setText("" + team_data.get("notice"));
		location = Tools.getValueOrEmpty("" + team_data.get("location"));
		tv_course_name.setText(location);
		location_address = Tools.getValueOrEmpty("" + team_data.get("location_address"));
		latitude = Tools.getValueOrEmpty("" + team_data.get("latitude"));
		latitude = Tools.getValueOrEmpty("" + team_data.get("latitude"));
		tv_course_location.setText(location_address);
		match_number = Tools.getValueOrEmpty("" + team_data
				.get("match_number"));
		// A match_number of "0" shows an empty label. Otherwise "7" is shown as "7人制", the suffix
		// that the wheel listener for type 12 strips off again.
		tv_match_regulation.setText("0".equals(match_number) ? "" : match_number + "人制");
		resident_time = Tools.getValueOrEmpty("" + team_data
				.get("resident_time"));
		tv_regularly_time.setText(resident_time);
		// These copies let createTeam's required-field checks pass in edit mode without the user
		// picking each value again.
		area = "" + team_data.get("area");
		found_time = "" + team_data.get("found_time");
		team_type = "" + team_data.get("type");
		longitude = "" + team_data.get("longitude");
		ImageTools.showImageByGlide(this, iv_team_logo, "" + team_data.get("logo"));
		// Runs on a separate thread because FutureTarget.get blocks until Glide has downloaded and
		// decoded the image.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 按原始尺寸下载队徽
					FutureTarget<Bitmap> target = Glide.with(TeamDataActivity.this)
							.load("" + team_data.get("logo"))
							.asBitmap()
							.into(Integer.MIN_VALUE, Integer.MIN_VALUE);
					Bitmap bitmap = target.get();
					// Naming the saved copy after the current time gives path a value, so an edit
					// can be submitted without picking a new logo; a logo picked meanwhile stays.
					String name = System.currentTimeMillis() + "";
					if (path == null) {
						path = name;
					}
					ImageTools.savePhotoToSDCard(bitmap, Tools.getCachePath(), name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			// The form is only submitted when Utility.isFastDoubleClick(1000) returns false.
			if (!Utility.isFastDoubleClick(1000)) {
				createTeam();
			}
			break;
		case R.id.iv_switch:
			if (isON) {
				isON = false;
				iv_switch.setImageResource(R.drawable.icon_switch_off);
			} else {
				isON = true;
				iv_switch.setImageResource(R.drawable.icon_switch_on);
			}
			break;
		case R.id.ll_team_logo:
			// Passing true sends both the camera and the album result through CROP, so the logo
			// always goes through the square crop.
			showPicturePicker(this, true);
			break;
		case R.id.tv_course_name:
			Intent intent = new Intent(this, SearchAroundCourseActivity.class);
			// The course screen returns match_name, match_location, latitude and longitude, which
			// are read under MATCH_LOCATION.
			intent.putExtra("isCreate", false);
			startActivityForResult(intent, MATCH_LOCATION);
			break;
		case R.id.tv_establish_time:
			// The numeric type chooses the wheel's content and also the field that
			// showWheelPopupWindow's listener fills: 6, 12, 15 or 16.
			showWheelPopupWindow(6, tv_establish_time);
			break;
		case R.id.tv_match_regulation:
			showWheelPopupWindow(12,
					tv_match_regulation);
			break;
		case R.id.tv_regularly_time:
			showWheelPopupWindow(16, tv_regularly_time);
			break;
		case R.id.tv_team_data_area:
			if (!Utility.isFastDoubleClick(1000)) {
				final WheelPopupWindow wheelWindow_area = new WheelPopupWindow(
						this, 0, "");
				wheelWindow_area.showAtLocation(findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				wheelWindow_area
						.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {
							@Override
							public void onFinish(String time) {
								// The region is returned as segments joined by "/". For "a/b/c"
								// the label shows "a/b/c" while area keeps only "c".
								String[] split = time.split("/");
								area = split[2];
								tv_team_data_area.setText(time);
							}
						});
			}
			break;
		case R.id.tv_team_data_type:
			showWheelPopupWindow(15, tv_team_data_type);
			break;
		case R.id.tv_title_right:
			if (!Utility.isFastDoubleClick(1000)) {
				showDialog();
			}
			break;
		}
	}

	/**
	 * Confirmation dialog 270dp wide. Cancel only closes it; OK starts disbandTeam and then closes
	 * the dialog without waiting for the reply.
	 */
	public void showDialog() {
		final Dialog disbandDialog = new Dialog(this, R.style.dialog);
		View failView = View.inflate(this, R.layout.dialog_system, null);
		TextView tv_dialog_title = (TextView) failView
				.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_content = (TextView) failView
				.findViewById(R.id.tv_dialog_content);
		tv_dialog_title.setText("温馨提示");
		tv_dialog_content.setText(getResources().getString(
				R.string.disband_team));
		failView.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						disbandDialog.dismiss();
					}
				});
		failView.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						disbandTeam();
						disbandDialog.dismiss();
					}
				});
		disbandDialog.setCancelable(true);
		disbandDialog.setContentView(failView);
		disbandDialog.show();
		disbandDialog.getWindow().setLayout(Utility.dp2px(this, 270),
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled camera, album, crop or course screen leaves
		// every field unchanged.
		if (resultCode == RESULT_OK) { // 如果 返回的不为-1,即非ok状态表示没有数据显示
			switch (requestCode) {
			case TAKE_PICTURE:
				// The camera wrote this fixed file because the non-crop branch of
				// showPicturePicker passed it as EXTRA_OUTPUT.
				Bitmap bitmap = BitmapFactory.decodeFile(Tools.getCachePath() + "/image.jpg"); // 取得SDcard图片路径做显示
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
				// The full-size original is recycled once zoomBitmap has produced the smaller copy
				// that is shown.
				bitmap.recycle();
				iv_team_logo.setImageBitmap(newBitmap);
				ImageTools.savePhotoToSDCard(newBitmap, Tools.getCachePath(), System.currentTimeMillis() + "");
				break;
			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (photo != null) {
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE); // 压缩图片
						photo.recycle();
						iv_team_logo.setImageBitmap(smallBitmap);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case CROP:
				Uri uri = null;
				// The album returns the picked image's URI in data. When data is null or holds no
				// URI, the camera wrote to the timestamped file whose name was stored under
				// "tempName" before launch.
				if (data != null && data.getData() != null) {
					uri = data.getData();
					System.out.println("Data");
				} else {
					System.out.println("File");
					String fileName = getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
					uri = Uri.fromFile(new File(Tools.getCachePath(), fileName));
				}
				// Requests a 200x200 square crop; the crop screen answers under CROP_PICTURE.
				cropImage(uri, 200, 200, CROP_PICTURE);
				break;
			case CROP_PICTURE:

				Bitmap photo = null;
				// The crop result may come back as a file URI or as an inline bitmap. Because
				// cropImage set return-data, the inline form is read from the "data" extra below.
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
					// 与下面一样存成缓存目录里的 path.png，createTeam 上传的就是它
					if (photo != null) {
						// A new timestamp name each time, so a later crop never reuses the file
						// that path named before.
						path = System.currentTimeMillis() + "";
						ImageTools.savePhotoToSDCard(photo, Tools.getCachePath(), path);
					}
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
					}
					if (photo != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						path = System.currentTimeMillis() + "";
						ImageTools.savePhotoToSDCard(photo, Tools.getCachePath(), path);
					}
				}
				iv_team_logo.setImageBitmap(photo);
				break;
			case 4: // select default profile photo.
				// Defaults to 1 when the picker returned no index, which shows person_default1.
				setPhoto(data.getIntExtra("user_photo", 1));
				break;
			case MATCH_LOCATION:
				// Overwrites all four location fields together, so the coordinates always match
				// the place that was last chosen.
				location = data.getStringExtra("match_name");
				location_address = data.getStringExtra("match_location");
				latitude = data.getStringExtra("latitude");
				longitude = data.getStringExtra("longitude");
				tv_course_name.setText(location);
				tv_course_location.setText(location_address);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 弹出选择器
	 *
	 * @param type
	 * @param mTv
	 */
	private void showWheelPopupWindow(final int type, final TextView mTv) {
		if (!Utility.isFastDoubleClick(1000)) {
			final WheelPopupWindow wheelWindow = new WheelPopupWindow(this, type, "");
			wheelWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			wheelWindow.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {

				@Override
				public void onFinish(String time) {
					// Only these four types store a value. Any other type, such as the area
					// wheel's 0, only updates the label.
					switch (type) {
					case 16: // 常驻时间
						resident_time = time;
						break;
					case 12: // 赛制人数，去掉末尾的“人制”
						// Removes the two-character suffix, e.g. "11人制" (length 4) becomes "11".
						match_number = time.substring(0, time.length() - 2);
						break;
					case 15: // 球队类型
						team_type = time;
						break;
					case 6: // 成立时间
						// Dashes become slashes before the value is both stored and shown, so
						// "a-b-c" is saved and displayed as "a/b/c".
						time = time.replace("-", "/");
						found_time = time;
						break;
					}
					mTv.setText(time);
				}
			});
		}
	}

	/**
	 * Checks the name, logo path, area and found_time in that order, then team_type. The first
	 * empty one produces a toast and nothing is sent. Optional fields are added to the form only
	 * when they are non-empty.
	 */
	private void createTeam() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		if (Tools.isNull(et_team_data_name.getText().toString())) {
			Tools.Toast(this, "球队名称不能为空！");
		} else if (Tools.isNull(path)) {
			Tools.Toast(this, "头像不能为空！");
		} else if (Tools.isNull(area)) {
			Tools.Toast(this, "地区不能为空！");
		} else if (Tools.isNull(found_time)) {
			Tools.Toast(this, "成立时间不能为空！");
		} else {
			// Added before the type check; if the type is missing, the toast returns early and the
			// whole map is discarded.
			if (!Tools.isNull(resident_time)) {
				parmas.put("resident_time", resident_time);
			}
			if (Tools.isNull(team_type)) {
				Tools.Toast(this, "球队类型不能为空！");
			} else {
				if (!Tools.isNull(location)) {
					parmas.put("location", location);
				}
				// Latitude and longitude go only with location_address, since the course screen
				// sets all three together.
				if (!Tools.isNull(location_address)) {
					parmas.put("location_address", location_address);
					parmas.put("latitude", latitude);
					parmas.put("longitude", longitude);
				}
				if (!Tools.isNull(match_number)) {
					parmas.put("match_number", match_number);
				}
				parmas.put("name", et_team_data_name.getText().toString());
				parmas.put("area", area);
				parmas.put("found_time", found_time);
				parmas.put("type", team_type);
				parmas.put("is_recruit", isON ? "1" : "0");
				parmas.put("notice", et_team_notice.getText().toString());

				HashMap<String, File> files = new HashMap<String, File>();
				// Uploads the cache file named by path with ".png" appended, as the multipart part
				// "file".
				files.put("file", new File(Tools.getCachePath(), path + ".png"));
				InternetConfig internetConfig = new InternetConfig();
				internetConfig.setLogin(true);
				String url;
				if (isedit) {
					url = Contants.MODIFY_TEAM;
					parmas.put("team_id", team_id);
				} else {
					url = Contants.CREATE_TEAM;
				}
				FastHttp.ajaxForm(url, parmas, files, internetConfig, new AjaxCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getStatus()) {
						case 0:
							HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamDataActivity.this);
							String code = ("" + http_data.get("status"));
							// Status "y" returns RESULT_OK to the caller and closes the screen.
							// The server's msg is shown as a toast in both outcomes.
							if ("y".equals(code)) {
								setResult(RESULT_OK);
								finish();
							}
							Tools.Toast(TeamDataActivity.this, "" + http_data.get("msg"));
							break;
						// Any transport status other than 0 counts as a network failure.
						default:
							Tools.Toast(TeamDataActivity.this, "网络连接失败！");
							break;
						}
					}

					@Override
					public boolean stop() {
						return false;
					}
				});
			}
		}
	}

	/**
	 * Take information update data
	 */
	private void getTeamInfo(String team_id) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("team_id", team_id);
		InternetConfig internetConfig = new InternetConfig();
		internetConfig.setLogin(true);
		FastHttp.ajax(Contants.GET_TEAM_INFO, parmas, internetConfig, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamDataActivity.this);
					String code = ("" + http_data.get("status"));
					if ("y".equals(code)) {
						// The team record is the first element of the "data" list, and initData
						// fills the form from it.
						initData(((ArrayList<HashMap<String, Object>>) http_data.get("data")).get(0));
					} else {
						Tools.Toast(TeamDataActivity.this, "" + http_data.get("msg"));
					}
					break;
				default:
					Tools.Toast(TeamDataActivity.this, "网络连接失败！");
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
	 * 解散球队
	 */
	private void disbandTeam() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("team_id", team_id);
		InternetConfig internetConfig = new InternetConfig();
		internetConfig.setLogin(true);
		FastHttp.ajax(Contants.DISBAND, parmas, internetConfig, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamDataActivity.this);
					String code = ("" + http_data.get("status"));
					if ("y".equals(code)) {
						// The isdisband extra lets the caller tell a disbanded team from a saved
						// edit, since both return RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("isdisband", true);
						setResult(RESULT_OK, intent);
						finish();
					}
					Tools.Toast(TeamDataActivity.this, "" + http_data.get("msg"));
					break;
				default:
					Tools.Toast(TeamDataActivity.this, "网络连接失败！");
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
	 * Bottom dialog 320dp wide with four choices: default picture (request 4), camera, album and
	 * cancel. crop decides the request code that the camera and album results come back under.
	 */
	public void showPicturePicker(Context context, boolean isCrop) {
		final boolean crop = isCrop;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View updateView = View.inflate(this, R.layout.dialog_profile_photo,
				null);
		TextView tv_default = (TextView) updateView
				.findViewById(R.id.tv_default);
		TextView tv_take_photo = (TextView) updateView
				.findViewById(R.id.tv_take_photo);
		TextView tv_tv_take_album = (TextView) updateView
				.findViewById(R.id.tv_tv_take_album);
		updateView.findViewById(R.id.bt_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		tv_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TeamDataActivity.this,
						SelectDefaultPicActivity.class), 4);
				dialog.dismiss();
			}
		});
		tv_take_photo.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				int REQUEST_CODE = 0;
				String fileName = "";
				// 判断是否为需要裁剪的图片
				if (crop) {
					REQUEST_CODE = CROP;
					SharedPreferences sharedPreferences = getSharedPreferences(
							"temp", Context.MODE_PRIVATE);
					ImageTools.deletePhotoAtPathAndName(Tools.getCachePath(),
							sharedPreferences.getString("tempName", ""));
					// 删除上一张临时照片
					fileName = System.currentTimeMillis() + ".jpg";
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// 把文件名保存到SharedPreferences
					editor.putString("tempName", fileName);
					// commit writes synchronously, so the name is stored before the camera starts
					// and the CROP branch can read it on return.
					editor.commit();
				} else {
					REQUEST_CODE = TAKE_PICTURE;
					// The uncropped camera path always reuses image.jpg, which TAKE_PICTURE reads
					// back.
					fileName = "image.jpg";
				}
				Uri imageUri = Uri.fromFile(new File(Tools.getCachePath(),
						fileName));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, REQUEST_CODE);
				dialog.dismiss();
			}
		});

		tv_tv_take_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// The album picker returns under CROP when cropping is wanted and under
				// CHOOSE_PICTURE otherwise.
				int REQUEST_CODE = crop ? CROP : CHOOSE_PICTURE;
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(openAlbumIntent, REQUEST_CODE);
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.setContentView(updateView);
		dialog.show();
		dialog.getWindow().setLayout(Utility.dp2px(this, 320),
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * set selected photo.
	 * 
	 * @param which
	 */
	private void setPhoto(int which) {
		int photo_id = R.drawable.person_default1;
		// Any index outside 1 to 5 keeps the initial person_default1.
		switch (which) {
		case 1:
			photo_id = R.drawable.person_default1;
			break;
		case 2:
			photo_id = R.drawable.person_default2;
			break;
		case 3:
			photo_id = R.drawable.person_default3;
			break;
		case 4:
			photo_id = R.drawable.person_default4;
			break;
		case 5:
			photo_id = R.drawable.person_default5;
			break;
		}
		iv_team_logo.setImageResource(photo_id);
		// Saves the chosen drawable under a new timestamp name so createTeam has a logo file to
		// upload.
		path = System.currentTimeMillis() + "";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), photo_id);
		ImageTools.savePhotoToSDCard(bmp, Tools.getCachePath(), path);
	}

	/**
	 * Launches the system crop action with a 1:1 aspect and an outputX by outputY result. Because
	 * return-data is set, the cropped bitmap can come back in the "data" extra that CROP_PICTURE
	 * reads.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
}
