/*
 * Hosts the singer pages inside one window and keeps a stack of their views for back navigation.
 * onResume restarts the "singer" activity and resets idList to its view. back pops the top view
 * and shows the one beneath, or finishes the group when only one view or none remains. The static
 * group field lets hosted pages reach this instance.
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

/**
 * 歌星界面
 */
public class SingerActivityGroup extends ActivityGroup {
	public static SingerActivityGroup group;

	/**
	 * Used as a stack: the last element is the view on screen.
	 */
	public static ArrayList<View> idList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		idList = new ArrayList<View>();

		group = this;
	}

	/*
	 * 按退回键返回歌星页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// A back press always reloads the "singer" activity inside the group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The class is looked up from the running "singer" activity, so it must already have
			// been started, as onResume does.
			Intent intent = new Intent(group,
					group.getLocalActivityManager().getActivity("singer")
							.getClass());
			Window window = group.getLocalActivityManager().startActivity(
					"singer", intent);
			View view = window.getDecorView();

			Animation anim = AnimationUtils.loadAnimation(
					this, android.R.anim.slide_in_left);

			view.startAnimation(anim);
			group.setContentView(view);

			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void back() {

		Log.d("Group", "Back overridden");
		// With views A, B and C, back removes C and shows B; with only A left, the group finishes.
		if (idList.size() > 1) {
			Log.d("Group", "History called");
			idList.remove(idList.size() - 1);

			View oldView = idList.get(idList.size() - 1);

			Animation anim = AnimationUtils.loadAnimation(
					this, android.R.anim.slide_out_right);

			oldView.startAnimation(anim);

			group.setContentView(oldView);

		} else {
			Log.d("Group", "Program finished");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = new Intent(this, SingerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Every resume starts the "singer" page again, and it becomes the only view in idList.
		Window window = group.getLocalActivityManager().startActivity("singer",
				intent);
		View view = window.getDecorView();

		idList.clear();
		idList.add(view);
		group.setContentView(view);
	}

}
