/*
 * Shows singer categories as a grid and opens the singer list for the tapped category inside
 * HomeActivityGroup. The three arrays are read together: grid cell i takes its image and label
 * from index i and passes SINGER_TYPES[i] to SingerListActivity as selectedRegion. To open a page,
 * the activity starts it in the group's LocalActivityManager, pushes its decor view onto
 * HomeActivityGroup.idList and makes that view the group's content. The back key is handed to the
 * group's back().
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 歌星类别页面, 点击类别进入 SingerListActivity
 */
public class SingerActivity extends Activity {

	// 歌星类别, 与 SingerListActivity 的查询条件一一对应
	private static final int[] SINGER_TYPES = { GreatValue.SINGER_CHINESE_MAN,
			GreatValue.SINGER_CHINESE_WOMAN, GreatValue.SINGER_CHINESE_GROUP,
			GreatValue.SINGER_JPKOR, GreatValue.SINGER_EUROPE, GreatValue.SINGER_FOREIGN,
			GreatValue.SINGER_HOT, GreatValue.SINGER_ALL, GreatValue.SINGER_JAPAN,
			GreatValue.SINGER_KOREA, GreatValue.SINGER_INTERNET };
	/**
	 * SINGER_TEXTS and SINGER_IMAGES must keep the same length and order as SINGER_TYPES, because
	 * onCreate reads all three with the same index i.
	 */
	private static final int[] SINGER_TEXTS = { R.string.singer_chinese_man,
			R.string.singer_chinese_woman, R.string.singer_chinese_group, R.string.singer_jpkor,
			R.string.singer_europe, R.string.singer_foreign, R.string.singer_hot,
			R.string.singer_all, R.string.singer_japan, R.string.singer_korea,
			R.string.singer_internet };
	private static final int[] SINGER_IMAGES = { R.drawable.singertype_cn_m,
			R.drawable.singertype_cn_f, R.drawable.singertype_group,
			R.drawable.singertype_foreign_m, R.drawable.singertype_erou,
			R.drawable.singertype_foreign_f, R.drawable.singertype_hk_m,
			R.drawable.singertype_all, R.drawable.singertype_japan,
			R.drawable.singertype_korea, R.drawable.singertype_other };

	GridView gridview;
	/**
	 * The decor view of the singer list opened last.
	 */
	View currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_page);
		gridview = (GridView) findViewById(R.id.GridView);

		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < SINGER_TYPES.length; i++) {
			// ItemImage holds a drawable id and ItemText the label; SimpleAdapter binds them to
			// R.id.ItemImage and R.id.ItemText in item_nine.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", SINGER_IMAGES[i]);
			map.put("ItemText", getText(SINGER_TEXTS[i]));
			meumList.add(map);
		}
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,
				R.layout.item_nine, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saMenuItem);

		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The grid position is the array index; for example, tapping the second cell sends
				// GreatValue.SINGER_CHINESE_WOMAN.
				intent.putExtra("selectedRegion", SINGER_TYPES[position]);
				intent.setClass(SingerActivity.this, SingerListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Every category is started under the same id, singerList.
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager()
						.startActivity("singerList", intent);
				currentView = subActivity.getDecorView();
				Animation anim = AnimationUtils.loadAnimation(SingerActivity.this, R.anim.push_left_in);
				currentView.startAnimation(anim);
				gridview.clearFocus();
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and passed to the group instead of the default handling, which
		// would finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
