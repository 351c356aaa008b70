/*
 * Hosts ThemeActivity as an embedded child through LocalActivityManager, showing the child's
 * window view as its own content. The static group and idList let children reach the host and its
 * history of shown views. onResume restarts the theme page and resets the history to just that
 * view. back() pops the history or finishes the group.
 */
package cn.com.torvania.phone12a.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class ThemeActivityGroup extends ActivityGroup {
	
	
	/**
	 * Set in onCreate; stays null until the first group is created.
	 */
	public static ThemeActivityGroup group;
	
	/**
	 * History stack of shown views; the last element is the one on screen.
	 */
	public static ArrayList<View> idList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idList = new ArrayList<View>();
		group = this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyBack;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(group, ThemeActivity.class);
			// Back reloads the theme page under the same id without changing idList.
			Window w1 = group.getLocalActivityManager().startActivity("theme", intent);
			View view = w1.getDecorView();
			Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			view.startAnimation(anim);
			group.setContentView(view);
			keyBack=true;
			break;
		default:
			keyBack= super.onKeyDown(keyCode, event);;
			break;
		}
		return keyBack;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// CLEAR_TOP makes the manager recreate the theme activity on each resume.
		Intent intent = new Intent(this, ThemeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		Window w1 = group.getLocalActivityManager().startActivity("theme", intent);
		View view = w1.getDecorView() ;
		// 重新开始的主题页面是历史中唯一的页面
		idList.clear();
		idList.add(view);
		group.setContentView(view);
	}
	
	public void back() {
		Log.d("Group", "Back overridden");
		// With more than one view, pops the top and shows the new top, e.g. [theme, list] becomes
		// [theme]; with one or none, finishes the group.
		if (idList.size() > 1) {
			Log.d("Group", "History called");
			idList.remove(idList.size()-1);
			View view = idList.get(idList.size()-1);
			Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			view.startAnimation(anim);
			group.setContentView(view);
		} else {
			Log.d("Group", "Program finished");
			finish();
		}
		return;
	}
}
