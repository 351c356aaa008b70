/*
 * Hosts the home tab's pages as embedded activities and keeps a stack of their views in idList,
 * with the HomeActivity view at the bottom. Pages push their views onto idList and set them as
 * content. back() pops one view and redisplays the one before it, and backToHome() drops
 * everything above the home view. Static fields let the hosted activities reach this group and the
 * stack.
 */
package cn.com.torvania.phone12a.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import cn.com.torvania.phone12a.R;

import java.util.ArrayList;

public class HomeActivityGroup extends ActivityGroup {
	public static HomeActivityGroup group;

	public static ArrayList<View> idList;

	public static View homeView;
	
	public static boolean isSelectedPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("HomeGroup...Create...");
		// idList and group are set before HomeActivity is started, because HomeActivity's code
		// reads both.
		idList = new ArrayList<View>();
		group = this;
		
		System.out.println("HomeGroup...OnResume...");	
		Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		Window w = group.getLocalActivityManager().startActivity("home", intent);		
		homeView = w.getDecorView();	
		idList.add(homeView);
		group.setContentView(homeView);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and routed through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@SuppressLint( { "ParserError", "ParserError", "ParserError" })
	public int back() {
		isSelectedPage = false;
		System.out.println("idList.size() => " + idList.size());
		// With two views left, this back returns to the home view, so MainActivity is sent what 1
		// before the pop.
		if(idList.size() == 2) {
			Message msg = new Message();
			msg.what = 1;
			MainActivity.homeButtonHandler.sendMessage(msg);
		}

		Log.d("Group", "Back overridden");
		// Example: with [home, singer, list], the list view is removed and the singer view is
		// shown with zoom_in. Focus moves to its pageLoadList if it has one, and 2 is returned.
		// With only [home], nothing is removed, MainActivity is asked to show its quit dialog and
		// -1 is returned.
		if (idList.size() > 1) {
			Log.d("Group", "History called");
			idList.remove(idList.size() - 1);
			View oldView = idList.get(idList.size() - 1);
			
			Animation anim = AnimationUtils.loadAnimation(
					this, R.anim.zoom_in);
			oldView.startAnimation(anim);
			oldView.clearFocus();
			boolean flag = oldView.requestFocus();
			ListView listView = (ListView) oldView.findViewById(R.id.pageLoadList);
			if(listView!=null) listView.requestFocus();
			System.out.println("视图请求焦点=> " + flag);
			group.setContentView(oldView);

			return idList.size();
		} else {
			Message message = new Message();
			message.what = 0;
			MainActivity.showQuitDialogHandler.sendMessage(message);
			return -1;
		}
	}

	public void backToHome() {
		// Does nothing when only the home view is on the stack; otherwise it shows homeView,
		// empties idList and puts homeView back as its only entry.
		if (idList.size() > 1) {
			isSelectedPage = false;
			Log.d("Group", "History called");
			Animation anim = AnimationUtils.loadAnimation(
					this, android.R.anim.slide_in_left);
			homeView.startAnimation(anim);
			group.setContentView(homeView);
			idList.removeAll(idList);
			idList.add(homeView);
			Message msg = new Message();
			msg.what = 1;
			MainActivity.homeButtonHandler.sendMessage(msg);
		}
	}

}
