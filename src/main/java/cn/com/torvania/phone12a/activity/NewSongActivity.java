/*
 * Shows a three-item grid for the month, season and year new-song charts and opens the chosen
 * chart inside HomeActivityGroup's embedded activity stack. onCreate builds the grid from image
 * and text pairs through a SimpleAdapter. A click puts the matching GreatValue constant in the
 * "selectSong" extra, starts SongListActivity under the id "newSongList", adds its window to
 * HomeActivityGroup.idList and shows it. The back key hands navigation to the group instead of
 * finishing this activity.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

// 最新歌单页面
public class NewSongActivity extends Activity {

	GridView gridview;
	/**
	 * One intent is reused for every click, so each click overwrites the "selectSong" extra.
	 */
	final Intent intent = new Intent();
	View currentView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----NewSongActivity--------");
		initUI();

		// 导航栏点击事件处理
		OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Positions follow the order of meumList below: 0 is month, 1 is season and 2 is
				// year; any other position keeps the previous extra.
				switch (position) {
				case 0:
					intent.putExtra("selectSong", GreatValue.NEWSONG_MONTH);
					break;// 月榜
				case 1:
					intent.putExtra("selectSong", GreatValue.NEWSONG_SEASON);
					break;// 季榜
				case 2:
					intent.putExtra("selectSong", GreatValue.NEWSONG_YEAR);
					break;// 年榜
				}
				intent.setClass(NewSongActivity.this, SongListActivity.class);
				// With CLEAR_TOP and a fixed id, the embedded activity under "newSongList" is
				// restarted with the new intent rather than a second one being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = HomeActivityGroup.group
						.getLocalActivityManager().startActivity("newSongList",
								intent);
				currentView = subActivity.getDecorView();
				gridview.clearFocus();
				// The view is recorded in the group's idList and then made the group's content
				// view.
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);

			}
		};
		// 生成动态数组，并且转入数据
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.btn_newsong_month);
		map.put("ItemText", getText(R.string.newsong_month));
		meumList.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.btn_newsong_season);
		map.put("ItemText", getText(R.string.newsong_season));
		meumList.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.btn_newsong_year);
		map.put("ItemText", getText(R.string.newsong_year));
		meumList.add(map);
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,
				R.layout.item_nine, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });

		gridview.setAdapter(saMenuItem);
		gridview.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Loads the layout and the grid; the size check only logs the grid's top on a 768 by 976
	 * display.
	 */
	private void initUI() {
		setContentView(R.layout.newsong_page);
		gridview = (GridView) findViewById(R.id.gridView_newsong);
		System.out.println("h=" + GreatValue.DISPLAY_HEIGHT);
		System.out.println("w=" + GreatValue.DISPLAY_WIDTH);
		if (GreatValue.DISPLAY_HEIGHT == 976 && GreatValue.DISPLAY_WIDTH == 768) {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			int top = gridview.getTop();

			System.out.println("top=>" + top);
		}
		System.out.println("NewSongActivity...initUI()...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the group handles navigation and this embedded activity is not
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
