/*
 * Shows a grid of eight song-chart categories grouped by language. Tapping a cell starts
 * SongListActivity inside HomeActivityGroup with the matching constant as the "selectSong" extra.
 * The list's window view is added to the group's idList history and made the group's content. The
 * back key defers to HomeActivityGroup.back().
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

public class TopSongActivity extends Activity{
	GridView gridview;
	/**
	 * Shared by every tap; each tap overwrites "selectSong" in this one Intent.
	 */
	final Intent intent = new Intent();
	
	View currentView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----topSongPage--------");
		initUI();
		OnItemClickListener itemClickListener =new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Cases follow the order of meumList below: 0 is Chinese and 7 is all. With eight
				// cells only 0 to 7 occur; default keeps whatever extra the last tap set.
				switch (position) {
				case 0:
					intent.putExtra("selectSong",GreatValue.TOPSONG_CHINESE);
					break;
				case 1:
					intent.putExtra("selectSong",GreatValue.TOPSONG_CANTONESE);
					break;
				case 2:
					intent.putExtra("selectSong",GreatValue.TOPSONG_MINNAN);
					break;
				case 3:
					intent.putExtra("selectSong",GreatValue.TOPSONG_ENGLISH);
					break;
				case 4:
					intent.putExtra("selectSong",GreatValue.TOPSONG_JAPAN);
					break;
				case 5:
					intent.putExtra("selectSong",GreatValue.TOPSONG_KOR);
					break;
				case 6:
					intent.putExtra("selectSong",GreatValue.TOPSONG_OTHER);
					break;
				case 7:
					intent.putExtra("selectSong",GreatValue.TOPSONG_ALL);
					break;
				default:
					break;
				}
				intent.setClass(TopSongActivity.this, SongListActivity.class);
				// If "topSongList" is already running, CLEAR_TOP makes LocalActivityManager
				// recreate it so the new category takes effect.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				
				// Runs under the id "topSongList", so it does not replace the list started from
				// the theme grid.
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager()
						.startActivity("topSongList",intent);
				currentView = subActivity.getDecorView();
				gridview.clearFocus();
				// Recorded in the group history so the group's back() can pop it and show the
				// previous view again.
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);
				
			}
		};
		gridview = (GridView) findViewById(R.id.gridView_topsong);
	    ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	 
	    // Map order sets the grid positions that the click switch relies on; reordering the maps
	    // requires reordering the cases.
	    HashMap<String, Object> map1 = new HashMap<String, Object>();
	    map1.put("ItemImage", R.drawable.btn_topsong_chinese);
	    map1.put("ItemText", this.getText(R.string.topsong_chinese));
	    meumList.add(map1);
	    
	    HashMap<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("ItemImage", R.drawable.btn_topsong_cantonese);
	    map2.put("ItemText", this.getText(R.string.topsong_cantonese));
	    meumList.add(map2);
	    
	    HashMap<String, Object> map3 = new HashMap<String, Object>();
	    map3.put("ItemImage", R.drawable.btn_topsong_minnan);
	    map3.put("ItemText", this.getText(R.string.topsong_minnan));
	    meumList.add(map3);
	    
	    HashMap<String, Object> map4 = new HashMap<String, Object>();
	    map4.put("ItemImage", R.drawable.btn_topsong_english);
	    map4.put("ItemText", this.getText(R.string.topsong_english));
	    meumList.add(map4);
	    
	    
	    HashMap<String, Object> map5 = new HashMap<String, Object>();
	    map5.put("ItemImage", R.drawable.btn_topsong_japan);
	    map5.put("ItemText", this.getText(R.string.topsong_japan));
	    meumList.add(map5);
	    
	    HashMap<String, Object> map6 = new HashMap<String, Object>();
	    map6.put("ItemImage", R.drawable.btn_topsong_kor);
	    // The Korean cell's label resource is topsong_korea while its icon is btn_topsong_kor.
	    map6.put("ItemText", this.getText(R.string.topsong_korea));
	    meumList.add(map6);
	    
	    HashMap<String, Object> map7 = new HashMap<String, Object>();
	    map7.put("ItemImage", R.drawable.btn_topsong_other);
	    map7.put("ItemText", this.getText(R.string.topsong_other));
	    meumList.add(map7);
	    
	    HashMap<String, Object> map8 = new HashMap<String, Object>();
	    map8.put("ItemImage", R.drawable.btn_topsong_all);
	    map8.put("ItemText", this.getText(R.string.topsong_all));
	    meumList.add(map8);
	    
	   
	    
	    
	    // Binds ItemImage and ItemText to the same-named views in item_nine, one cell per map.
	    SimpleAdapter saMenuItem = new SimpleAdapter(this,
	            meumList,
	            R.layout.item_nine,
	    
	            new String[] {"ItemImage","ItemText"}, 
	            
	            new int[] {R.id.ItemImage,R.id.ItemText});        
	    gridview.setAdapter(saMenuItem);
	    gridview.setOnItemClickListener(itemClickListener);
	}
	

	private void initUI() {
		setContentView(R.layout.topsong_page);
		System.out.println("TopSongActivity...initUI()...");	

	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyBack;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("SingerSongList back()...");
			// Consumes the key after delegating, so the default back handling does not also finish
			// this activity.
			HomeActivityGroup.group.back();
			keyBack=true;
			break;
		default:
			keyBack= super.onKeyDown(keyCode, event);;
			break;
		}
		return keyBack;
	}


	
}
