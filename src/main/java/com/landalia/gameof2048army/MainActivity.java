/*
 * Hosts the game screen: it wires up the score, best-score and undo-count labels, the music and
 * settings buttons, and a settings popup. It also publishes itself through a static reference, so
 * other code can call getMainActivityInstance to push score and rank updates. onResume reloads the
 * best score, best rank and undo count from the "datas" preferences and restarts music if it is
 * enabled. onPause stops the music and writes those values back. myClick dispatches button clicks
 * by view id, and the back key needs two presses within one second to close the activity.
 */
package com.landalia.gameof2048army;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class MainActivity extends Activity {

	/**
	 * Set on each construction, so it points to the most recently created activity and is null
	 * before any exists.
	 */
	private static MainActivity mainActivity = null;

	private TextView scoreTextView = null;
	private TextView bestScoreTextView = null;
	private TextView tv_go_back = null;
	private SharedPreferences sharedPreferences;
	private int score = 0;
	private int bestScore = 0;
	private ImageButton go_back_btn = null;
	private ImageButton music_btn = null;
	private ImageButton setting_btn = null;
	private boolean isPlayMusic = true;
	private int go_back_num = 10;
	/**
	 * Time of the last back press that showed the exit prompt. It is seeded in init, so the first
	 * window starts at creation.
	 */
	private long currentTime = 0;
	
	private String bestLevel = "";
	private int bestLevelNum = 0;
	
	private PopupWindow popupWindow;
	
	public MainActivity() {
		mainActivity = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}
	public void init(){
		scoreTextView = findViewById(R.id.scoreTextView);
		bestScoreTextView = findViewById(R.id.best_score_textView);
		tv_go_back = findViewById(R.id.tv_goback);
		
		sharedPreferences = getSharedPreferences("datas", MODE_PRIVATE);
		go_back_btn = findViewById(R.id.go_back_btn);
		music_btn = findViewById(R.id.music_btn);
		setting_btn = findViewById(R.id.setting_btn);
		
		currentTime = System.currentTimeMillis();
		
		//加载popupWindow
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_setting, null);
		//设置popupWindow
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置可触摸
		popupWindow.setTouchable(true);
		//设置popupWindow的颜色
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_windown));
		//设置popupWindow的消失的行为
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			//此行为通过设定TouchListener接口设定
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//如果点击屏幕，popupWindow就消失
				if (popupWindow != null && popupWindow.isShowing()) {
					// Any touch the popup receives closes it.
					popupWindow.dismiss();
				}
				//返回false，不消费该事件
				return false;
			}
		});
		
		appxBannerContainer = findViewById(R.id.relativeLayout_ad);
		
	}
	
	/**
	 * 按钮点击处理
	 * @param view
	 */
	public void myClick(View view){
		switch (view.getId()) {
		case R.id.go_back_btn:
			// Each undo spends one chance and refreshes the label before asking the game view to
			// step back; at 0, only a toast is shown.
			if (go_back_num > 0){
				go_back_num--;
				tv_go_back.setText("您还有" + go_back_num + "次撤销机会");
				GameView.getGameViewInstance().goBack();
			}else {
				Toast.makeText(this,"已经没有返回机会了。。。",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_btn:
			if (!popupWindow.isShowing()) {						
				// Shown centered in the window; tv_go_back only supplies the window token.
				popupWindow.showAtLocation(tv_go_back, Gravity.CENTER, 0, 0);
				//让其可以获得焦点
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				//刷新状态
				popupWindow.update();
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.music_btn:
			// The button image shows what the next tap will do: play after stopping, quiet after
			// starting.
			if (isPlayMusic) {
				MediaManager.stopBGM();
				music_btn.setBackgroundResource(R.drawable.play_music);
				isPlayMusic = false;
			}else {
				MediaManager.startBGM(this);
				isPlayMusic = true;
				music_btn.setBackgroundResource(R.drawable.quiet);
			}
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isPlayMusic) {
			MediaManager.startBGM(this);
		}
		// Defaults apply on first launch: score 0, 10 undos, and rank 士兵 with level number 0.
		bestScore = sharedPreferences.getInt("bestScore", 0);
		go_back_num = sharedPreferences.getInt("go_back_num", 10);
		bestLevel = sharedPreferences.getString("bestLevel", "士兵");
		bestLevelNum = sharedPreferences.getInt("bestLevelNum", 0);
		
		tv_go_back.setText("您还有" + go_back_num + "次撤销机会");
		bestScoreTextView.setText("最高分:\n" + bestLevel+ "\t" +bestScore);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MediaManager.stopBGM();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("bestScore", bestScore);
		//撤销机会总是重置为10次
		editor.putInt("go_back_num", 10);
		editor.putString("bestLevel", bestLevel);
		editor.putInt("bestLevelNum", bestLevelNum);
		// commit writes synchronously, so the values are stored before the activity can be killed.
		editor.commit();
	}
	
	public void setScoreTextView(int score){
		this.score = score;
		// The best score rises only on a strictly higher score, and it reaches storage at the next
		// onPause.
		if (score > bestScore) {
			bestScore = score;
			bestScoreTextView.setText("最高分:\n" + bestLevel + "\t" + bestScore);
		}
		this.scoreTextView.setText("分数:\n" + score);
	}
	
	/**
	 * 更新最高等级和数字
	 * @param level
	 * @param levelNum
	 */
	public void setMaxLevelText(String level, int levelNum) {
		// Ties keep the earlier rank. For example, with bestLevelNum 64, a call with 64 changes
		// nothing, while a call with 128 replaces both the name and the number.
		if (levelNum > bestLevelNum) {
			bestLevel = level;
			bestLevelNum = levelNum;
			bestScoreTextView.setText("最高分:\n" + bestLevel + "\t" + bestScore);
		}
	}
	
	public static MainActivity getMainActivityInstance() {
		return MainActivity.mainActivity;
	}
	
	private static String TAG = "AppX_BannerAd";
	private RelativeLayout appxBannerContainer = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Example: with currentTime 2000, a press at 5000 gives 3000 > 1000, so the prompt
			// shows and currentTime becomes 5000. A press at 5600 then gives 600 and finishes the
			// activity.
			if (System.currentTimeMillis()-currentTime>1000) {
				currentTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return false;
			}else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
