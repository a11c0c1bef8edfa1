/*
 * Runs the app's home screen: it sends each tile tap to another screen, keeps a set of decorative
 * images looping through move, scale and rotate animations, and on creation follows any pending
 * deep-link type and asks the server for an update. Animation timing runs through one Handler on
 * the main thread: a Timer posts message 10000 every 3000 ms to replay the top football's set, and
 * onResume queues the wave messages 10001 to 10003, which onPause removes if they have not yet
 * run. The version check compares the server's version_id with the installed version code and
 * shows an update dialog to everyone or only to the stored phone listed in the reply. Accepting
 * downloads the package behind a progress dialog and opens the installer only when the archive's
 * package name and signatures match the running app. A broadcast receiver is registered in
 * onCreate, and onDestroy unregisters it and cancels the timer.
 */
package com.ralrelio.football;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.easemob.util.DensityUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralrelio.football.activity.login.LoginActivity;
import com.ralrelio.football.activity.main.AgreePalyActivity;
import com.ralrelio.football.activity.main.FindActivity;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.activity.personal.UserAgreementActivity;
import com.ralrelio.football.activity.team.MatchDetailActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.banner.BannerDetailActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.PreferenceUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.MyProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

	/**
	 * Assigned in onCreate to the instance most recently created; nothing in this class resets it.
	 */
	public static MainActivity mInstace = null;
	/**
	 * The action that registerMessageReceiver listens for and that MessageReceiver.onReceive
	 * checks against.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralrelio.football.MESSAGE_RECEIVED_ACTION";
	ImageView iv_ball, iv_people_top, iv_people_bottom, iv_wave, iv_wave1,
			iv_wave2, iv__satellite, iv__ball_blue, home_watermelon,
			home_football_middle, home_astronaut, home_football_top,
			home_ball_yellow;
	/**
	 * True from onResume until onPause, and readable by any class through the static field.
	 */
	public static boolean isForeground = false;
	/**
	 * Both sizes come from the watermelon's layout params in initLaunchMatch; animtoTop scales
	 * them to find how far the top football travels.
	 */
	int height;// 西瓜图片的高度
	int width;// 西瓜图片的宽度
	RelativeLayout rl_center;
	private TimerTask mTimerTask = null;
	/**
	 * Created in initLaunchMatch and cancelled in onDestroy, which stops further 10000 messages.
	 */
	private Timer mTimer = null;
	// Handler是在创建之初就赋值mLooper的了，这样就关联到了派发Handler的线程上，一旦使用sendMessage进行消息派发，后续的消息处理逻辑就会在Looper所在线程中执行了
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10000 comes from the Timer task; 10001, 10002 and 10003 come from onResume, one for
			// each wave image.
			switch (msg.what) {
			case 10000:
				// The timer fires every 3000 ms, and the move below goes out for 1500 ms and back
				// for 1500 ms, so each tick starts a full round trip after the old set is cleared.
				home_football_top.clearAnimation();
				ScaleAnimation scaleAnimation_large = scaleAnimation_large(750);
				TranslateAnimation translateAnimation_large = animtoTop(
						home_football_top, 1500);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(scaleAnimation_large);
				animationSet.addAnimation(translateAnimation_large);
				home_football_top.startAnimation(animationSet);
				break;

			case 10001:
				// animWave restarts itself from its end listener, so a single message starts a
				// ripple that keeps going.
				animWave(iv_wave);
				break;
			case 10002:
				animWave(iv_wave1);
				break;
			case 10003:
				animWave(iv_wave2);
				break;

			default:
				break;
			}
		}
	};

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInstace = MainActivity.this;
		// These tiles send their clicks to onClick below, which picks the target screen from the
		// view id.
		findViewById(R.id.rl_center).setOnClickListener(this);
		findViewById(R.id.rl_gz).setOnClickListener(this);
		findViewById(R.id.rl_team).setOnClickListener(this);
		findViewById(R.id.rl_find).setOnClickListener(this);
		findViewById(R.id.rl_home_right).setOnClickListener(this);
		findViewById(R.id.rl_chat).setOnClickListener(this);
		findViewById(R.id.rl_weidian).setOnClickListener(this);
		iv_ball = (ImageView) findViewById(R.id.iv_ball);
		iv_people_top = (ImageView) findViewById(R.id.iv_people_top);
		iv_people_bottom = (ImageView) findViewById(R.id.iv_people_bottom);
		rl_center = (RelativeLayout) findViewById(R.id.rl_center);
		home_football_top = (ImageView) findViewById(R.id.home_football_top);
		home_ball_yellow = (ImageView) findViewById(R.id.home_ball_yellow);
		home_watermelon = (ImageView) findViewById(R.id.home_watermelon);
		home_astronaut = (ImageView) findViewById(R.id.home_astronaut);
		iv_wave = (ImageView) findViewById(R.id.iv_wave);
		iv_wave1 = (ImageView) findViewById(R.id.iv_wave1);
		iv_wave2 = (ImageView) findViewById(R.id.iv_wave2);
		iv__satellite = (ImageView) findViewById(R.id.iv__satellite);
		iv__ball_blue = (ImageView) findViewById(R.id.iv__ball_blue);
		animFromAtoB(iv_ball, 1500, 10, new AccelerateInterpolator());// 主页足球上下浮动的动画
		initLaunchMatch();// 初始化发起约球
		initTeam();
		initFind();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerMessageReceiver();
		// The request runs asynchronously, so the screen finishes setting up before any update
		// dialog can appear.
		checkVersion();
		if (MyApplication.scheme_type.equals("1")) {// 跳转相关方案
			// The type is reset to "0" before the jump, so a later onCreate does not repeat the
			// same deep link; "2" and "3" also pass the stored match or team id with isScheme set.
			MyApplication.scheme_type = "0";
			startActivity(new Intent(MainActivity.this,
					AgreePalyActivity.class));
		} else if (MyApplication.scheme_type.equals("2")) {
			MyApplication.scheme_type = "0";
			Intent scheme_match = new Intent(MainActivity.this,
					MatchDetailActivity.class);
			scheme_match.putExtra("match_id", MyApplication.scheme_match_id);
			scheme_match.putExtra("isScheme", true);
			startActivity(scheme_match);
		} else if (MyApplication.scheme_type.equals("3")) {
			MyApplication.scheme_type = "0";
			Intent scheme_team = new Intent(MainActivity.this,
					TeamActivity.class);
			scheme_team.putExtra("isTeam", true);
			scheme_team.putExtra("isScheme", true);
			scheme_team.putExtra("team_id", MyApplication.scheme_team_id);
			startActivity(scheme_team);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and then the switch opens the screen for the
		// tapped tile.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_center:
			startActivity(new Intent(MainActivity.this,
					AgreePalyActivity.class));
			break;
		case R.id.rl_chat:
			// This tile only shows a toast with contact details and opens no screen.
			Tools.Toast(MainActivity.this,"联系约球小秘书烦请添加她微信号：example_helper");
			break;
		case R.id.rl_team:
			startActivity(new Intent(MainActivity.this, TeamActivity.class));
			break;
		case R.id.rl_find:
			startActivity(new Intent(MainActivity.this, FindActivity.class));
			break;
		case R.id.rl_gz:
			startActivity(new Intent(MainActivity.this,
					UserAgreementActivity.class));
			break;
		case R.id.rl_home_right:
			startActivity(new Intent(MainActivity.this, MeActivity.class));
			break;
		case R.id.rl_weidian:// 微店
			// Reuses BannerDetailActivity with the weidian extra set to true.
			Intent weidian = new Intent(MainActivity.this,
					BannerDetailActivity.class);
			weidian.putExtra("weidian", true);
			startActivity(weidian);
			break;

		default:
			break;
		}
	}

	private void initLaunchMatch() {
		ViewGroup.LayoutParams para;
		// Reads the size declared in the layout, because views are not yet measured during
		// onCreate.
		para = home_watermelon.getLayoutParams();
		height = para.height;
		width = para.width;
		System.out.println("para.height----" + height);
		System.out.println("para.width----" + width);
		// The top figure moves from 0 down to 15 px, while the bottom one starts 15 px up and
		// moves back to 0, so the two drift in opposite phase.
		animFromAtoB(iv_people_top, 700, 15, new AccelerateInterpolator());
		animFromAtoB(iv_people_bottom, 700, -15, new DecelerateInterpolator());
		animFromAtoB(rl_center, 2000, 8, new LinearInterpolator());
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message; the animation itself
				// starts in handleMessage on the main thread.
				Message msg = new Message();
				msg.what = 10000;
				mHandler.sendMessage(msg);
			}
		};
		// 立即执行，每隔3000ms执行一次task
		mTimer.schedule(mTimerTask, 0, 3000);
	}

	private void initFind() {
		// Starts the satellite swing and then the blue ball's bob, which starts 10 px up.
		animRotate();
		animFromAtoB(iv__ball_blue, 1500, -10, new AccelerateInterpolator());// 蓝色足球
	}

	/**
	 * Scales from 1x to 2x about the view's centre, reversing each time and repeating without end;
	 * the handler adds the returned animation to its set.
	 */
	private ScaleAnimation scaleAnimation_large(final long druation) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
				2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setDuration(druation);
		home_football_top.setAnimation(scaleAnimation);
		scaleAnimation.start();
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hands over to scaleAnimation_reduce with the same duration, whose own end
				// listener calls scaleAnimation_large again.
				scaleAnimation_reduce(druation);
			}
		});
		return scaleAnimation;
	}

	/**
	 * Builds a new set on each call: the image grows from 1x to 2.5x about its centre and moves 70
	 * px over 2600 ms, with acceleration on the move only.
	 */
	private AnimationSet animWave(final ImageView view) {
		AnimationSet animationSet = new AnimationSet(true);
		// The same value is used for both X and Y, so the wave drifts 70 px right and 70 px down
		// at the same time.
		float toY = 70.0f;
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f,
				toY, 0.0f, toY);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f,
				2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		translateAnimation.setInterpolator(new AccelerateInterpolator());// 速度渐渐加快的动画
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		// The duration set on the group is applied to both child animations.
		animationSet.setDuration(2600);
		view.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starts a new set on the same view, so the ripple loops even after the handler
				// messages are gone.
				animWave(view);
			}
		});
		return animationSet;
	}

	/**
	 * Same as scaleAnimation_large but shrinks from 1x to 0.5x; its end listener calls
	 * scaleAnimation_large back.
	 */
	private void scaleAnimation_reduce(final long druation) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setDuration(druation);
		home_football_top.setAnimation(scaleAnimation);
		scaleAnimation.start();
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scaleAnimation_large(druation);
			}
		});
	}

	// 足球从 中心移动到西瓜上去
	private TranslateAnimation animtoTop(View fromView, long druation) {
		// Integer maths on the watermelon size: a width of 290 and a height of 310 give a move of
		// -170 px in X and +220 px in Y, that is left and down.
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f,
				-(width * 17 / 29), 0.0f, height * 22 / 31);
		translateAnimation.setDuration(druation);
		// One reversed repeat brings the ball back, so a single run lasts twice the given
		// duration.
		translateAnimation.setRepeatCount(1);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.setInterpolator(new LinearInterpolator());
		return translateAnimation;
	}

	private void animRotate() {
		// Turns from 0 to -15 degrees around the view's bottom-right corner, which gives a swing
		// and not a spin about the centre.
		RotateAnimation rotate = new RotateAnimation(0, -15, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 1f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(2500);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.REVERSE);
		iv__satellite.setAnimation(rotate);// 卫星摆动动画
		rotate.start();
	}

	/**
	 * Bobs a view up and down forever, reversing each time; toY is in pixels.
	 */
	private void animFromAtoB(View fromView, long druation, float toY,
			Interpolator interpolator) {
		TranslateAnimation translateAnimation;
		// A negative toY starts the view offset and brings it back to rest: -10 starts 10 px up
		// and ends at 0, while +15 goes from 0 down to 15.
		if (toY < 0) {
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, toY, 0.0f);
		} else {
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, toY);
		}
		translateAnimation.setDuration(druation);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.setInterpolator(interpolator);
		fromView.setAnimation(translateAnimation);
		translateAnimation.start();

	}

	private void initTeam() {
		// 小球上下移动
		animFromAtoB(home_ball_yellow, 1300, -10, new LinearInterpolator());
		// 小宇航员忽近忽远
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f,
				0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The astronaut shrinks to 0.6x and grows back over 2000 ms each way, without end.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setDuration(2000);
		home_astronaut.setAnimation(scaleAnimation);
		scaleAnimation.start();
	}

	/**
	 * Holds the time of the last back press that showed the hint; starting at 0 makes the first
	 * press always show it.
	 */
	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms of the hint exits; a press 2500 ms later only
			// shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Finishes the login screen's stored instance and then kills this process, which
				// takes down every activity at once.
				LoginActivity.mInstace.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		// Only back is consumed; other keys (volume and the rest) go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {// 运行在Activity显示到界面上的阶段
		// The flag is raised before the base class runs, so it is already true during the rest of
		// onResume.
		isForeground = true;
		super.onResume();
		// The three waves start at 0, 500 and 1500 ms, so their ripples are staggered and not in
		// step.
		mHandler.sendEmptyMessage(10001);
		mHandler.sendEmptyMessageDelayed(10002, 500);
		mHandler.sendEmptyMessageDelayed(10003, 1500);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		// Only queued messages are dropped; a wave that has already started keeps restarting
		// through its own listener.
		mHandler.removeMessages(10001);
		mHandler.removeMessages(10002);
		mHandler.removeMessages(10003);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate and stops the timer so its thread posts no more
		// 10000 messages to this activity.
		unregisterReceiver(mMessageReceiver);
		mTimer.cancel();
		super.onDestroy();
	}

	// 接收 MESSAGE_RECEIVED_ACTION 广播的内部类，目前收到后不做处理
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Matching broadcasts are accepted, but the branch does nothing.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at high priority for the custom action only, and only while this activity
		// exists.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private MessageReceiver mMessageReceiver;

	/**
	 * Sends the version request with the login flag set on its config; only status 0 is parsed,
	 * and every other status shows a network-failure toast.
	 */
	protected void checkVersion() {
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		FastHttp.ajax(Contants.CHECK_VERSION, config,
				new AjaxCallBack() {

					@Override
					public void callBack(ResponseEntity status) {
						switch (status.getStatus()) {
						case 0:// 请求成功
							HashMap<String, Object> http_data = JsonUtil
									.parseJsonFinal(
											status.getContentAsString(),
											MainActivity.this);
							// Adding "" turns a missing status into the text "null", so only a
							// reply whose status is exactly "y" goes on.
							String code = http_data.get("status") + "";
							if ("y".equals(code)) {
								ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
										.get("data");
								int versionCode = Tools
										.getVersionCode(MainActivity.this);
								if (!Tools
										.isNull(data.get(0).get("version_id")
												+ "")) {
									String phone = PreferenceUtil.getInstance(
											MainActivity.this).getStringValue(
											"phone");

									// Only the first record in data is read; version_id must be
									// integer text to compare with the installed code.
									int serverVersionCode = Integer.parseInt(data.get(
											0).get("version_id")
											+ "");
									// In this reply, status holds either "all" or a
									// comma-separated list of phone numbers allowed to update.
									String area = data.get(0).get("status")
											+ "";
									if ("all".equals(area)) {
										if (versionCode < serverVersionCode) {
											showUpdateDialog(
													data.get(0).get("path")
															+ "",
													data.get(0).get(
															"version_code")
															+ "",
													data.get(0).get("content")
															+ "", data.get(0)
															.get("size") + "");
										}
									}
									// The stored phone is checked against each entry: for "a,b"
									// with stored phone "b", the second entry matches and the
									// dialog opens if the installed version is older.
									String[] upgrade_points = area.split(",");
									for (int i = 0; i < upgrade_points.length; i++) {
										if (upgrade_points[i].equals(phone)) {
											if (versionCode < serverVersionCode) {
												showUpdateDialog(
														data.get(0).get("path")
																+ "",
														data.get(0).get(
																"version_code")
																+ "",
														data.get(0).get(
																"content")
																+ "",
														data.get(0)
																.get("size")
																+ "");
											}
										}
									}
								}
							}
							break;
						default:
							Tools.Toast(MainActivity.this, "网络连接失败！");
							break;
						}
					}

					@Override
					public boolean stop() {// 强制停止回调
						return false;
					}
				});
	}

	/**
	 * Shows an update prompt that cannot be cancelled, so only its two buttons close it; "yes"
	 * starts the download with the given URL.
	 */
	protected void showUpdateDialog(final String apkurl, String verName,
			String content, final String size) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View updateView = View.inflate(this, R.layout.dialog_update, null);
		Button btn_yes = (Button) updateView.findViewById(R.id.btn_update_yes);
		Button btn_no = (Button) updateView.findViewById(R.id.btn_update_no);
		TextView tv_tip = (TextView) updateView.findViewById(R.id.tv_tipa);
		TextView tv_update = (TextView) updateView.findViewById(R.id.tv_update);
		tv_tip.setText("随时随踢有新版本" + verName + ",请更新");
		// Each semicolon is followed by a line break, so "Fix A;Fix B" shows as "Fix A;" and "Fix
		// B" on two lines.
		tv_update.setText(content.replace(";", ";\n"));

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downloadNewApk(apkurl, size);
			}

		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setContentView(updateView);
		dialog.show();
		// The window width is set to 270 dp after show(), and the height follows the content.
		dialog.getWindow().setLayout(DensityUtil.dip2px(this, 270),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Downloads into a fixed football.apk under the app's package path while a progress dialog
	 * that cannot be cancelled stays open.
	 */
	protected void downloadNewApk(String apkurl, String size) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View updateView = View.inflate(this, R.layout.dialog_show_pb, null);
		final MyProgressBar update_progressbar = (MyProgressBar) updateView
				.findViewById(R.id.update_progressbar);
		dialog.setCancelable(false);
		dialog.setContentView(updateView);
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(apkurl, Tools.getApkPath() + "/football.apk",
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog.dismiss();
						// The progress dialog closes first, and then the saved file goes through
						// the signature check before install.
						installAPk();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// The dialog is closed on failure too, so the user is not left stuck
						// behind the progress bar.
						dialog.dismiss();
						Tools.Toast(MainActivity.this, "更新包下载失败！");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The bar maximum is the size the download reports.
						int fileSize = (int) total;
						update_progressbar.setMax(fileSize);
						// Current bytes are shown against that maximum, so the bar fills as data
						// arrives.
						update_progressbar.setProgress((int) current);
					}
				});
	}

	protected void installAPk() {
		File apkFile = new File(Tools.getApkPath() + "/football.apk");
		// A file that fails the check is deleted, so it cannot be installed later from the same
		// path.
		if (!isSignedAsThisApp(apkFile)) {
			apkFile.delete();
			Tools.Toast(MainActivity.this, "更新包校验失败！");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer is opened as a new task and given a file URI with the package MIME type.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the downloaded archive's signatures and compares them with those of the installed app
	 * under the same package name.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unreadable archive, one without signatures, or one with a different package name
			// is rejected before any comparison.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals matches the two signature arrays element by element, so both the count
			// and the order must agree.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the archive is treated as not matching.
			return false;
		}
	}
}
