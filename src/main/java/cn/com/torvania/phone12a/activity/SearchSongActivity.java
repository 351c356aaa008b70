/*
 * Lets the user search the local song table by the initials typed into a text field, then pick a
 * result to send to the server. onCreate builds the layout through initUI, takes the shared
 * database from HomeActivity and wires the search button. Each click reads the input, runs
 * getList, wraps the rows in a new adapter from getAdapter, then swaps the prompt layout for the
 * animated list with a footer. Tapping a row while logged in sends that song's ID through
 * HttpSendServer, but only if SocketClient reports a connection. The back key hands navigation to
 * HomeActivityGroup.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.adapter.SongSimpleAdapter;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.service.SocketClient;
import cn.com.torvania.phone12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 搜索歌曲.
 */
public class SearchSongActivity extends Activity {
	
	
	
	/**
	 * Holds the rows of the latest search; getList returns mylist, so after a search both fields
	 * refer to the same object.
	 */
	ArrayList<Map<String, Object>> list;
	
	SongSimpleAdapter adapter;
	
	ListView listView;
	
	LinearLayout loading;
	
	/**
	 * Reused by every search: getList clears and refills it rather than allocating a new list.
	 */
	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String,Object>>();
	
	SQLiteDatabase db;
	
	/**
	 * The trimmed, uppercased search text; getList reads it, so it must be set before getList
	 * runs.
	 */
	String songName;
	
	ProgressDialog progressDialog;
	
	/* 局部布局View */
	View currentView;
	
	LayoutInflater inflater;	
	View loadingView;
	
	LinearLayout listViewLayout;	// 列表布局
	LinearLayout promptLayout;		// 提示布局
	TextView tv_msg;				// 加载数据
	
	final Intent intent = new Intent();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----SearchSongActivity page--------");
		
		initUI();
		
		db = HomeActivity.getSQLiteDatabase();
		final EditText searchSongEditText = (EditText) findViewById(R.id.editText_songName);
		
		ImageButton searchImageButton = (ImageButton) findViewById(R.id.btn_search);
		searchImageButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Input is uppercased before the prefix match, e.g. " zg " becomes "ZG".
				songName = searchSongEditText.getText().toString().trim().toUpperCase();
				if (songName.isEmpty()) {
					Toast.makeText(SearchSongActivity.this, "请输入查询条件...", Toast.LENGTH_SHORT).show();
				} else {
					// 该处执行搜索操作
					Toast.makeText(SearchSongActivity.this, "search", Toast.LENGTH_SHORT).show();
					
					// 影藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Only a focused view's window token can close the keyboard, so nothing is
					// hidden when no view has focus.
					View view = getCurrentFocus();
		        	if (view != null) {
		        		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 	
		        	}

					// Order matters: getAdapter reads the list field, so the query has to finish
					// first.
					list = getList();
					adapter = getAdapter();
					
					
					// The list starts 300 pixels below its place and slides up to it over 300 ms.
					Animation anim = new TranslateAnimation(0, 0, 300, 0);
					anim.setDuration(300);
					
					listView.setAnimation(anim);
					listView.setBackgroundResource(R.drawable.bg_white);	// 设置列表背景图片
					
				 	promptLayout.setVisibility(View.GONE);
					listViewLayout.setVisibility(View.VISIBLE);
					
					System.out.println("已无更多");
					// All matches load at once, so the footer only states there is nothing more,
					// and its click listener is cleared.
					tv_msg.setText("已无更多");
					tv_msg.setOnClickListener(null);
					
					// The footer is added on the first search only; later searches on this
					// ListView keep it. It is not a song row, so tapping it selects nothing.
					if (listView.getFooterViewsCount() == 0)
						listView.addFooterView(loadingView, null, false);
					loadingView.setVisibility(View.VISIBLE);
					
					// On the first search the footer is added before setAdapter, so the ListView
					// wraps the adapter with the footer already in place.
					listView.setAdapter(adapter);
					listView.startAnimation(anim);
				}
			}
		});
	}
	
	private void initUI() {
		setContentView(R.layout.searchsong_page);
		
		listViewLayout = (LinearLayout) findViewById(R.id.layout_searchSong_listView);
		promptLayout = (LinearLayout) findViewById(R.id.layout_searchSong_prompt);
		listViewLayout.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.pageLoadList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row taps are ignored while not logged in.
				if (GreatValue.LOGIN_STATE) {
					// The cast holds because getList fills the list with HashMap rows keyed
					// songID, songName and singerName.
					HashMap<String, Object> map = (HashMap<String, Object>) listView
							.getItemAtPosition(position);
					String songID = (String) map.get("songID");
					String songName = (String) map.get("songName");
					
					// The toast is shown before the connection check, so it appears even when
					// nothing is sent; a duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(HomeActivityGroup.group,
							"请求选歌 [" + songName + "] 成功！", 0).show();
						// 发送选歌信息
					// 判断与服务器是否连接
					if (SocketClient.isConnected()) {
						HttpSendServer httpSendServer = new HttpSendServer(
								GreatValue.HTTP_SERVER_IP,
								GreatValue.HTTP_SERVER_PORT);
						httpSendServer.selectSong(songID,
								HttpSendServer.SELECT_SONG);
					}
				}
			}
		});
	
		// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once here and reused as the footer by every search.
		loadingView = inflater.inflate(R.layout.loading, null);
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		tv_msg.setWidth(GreatValue.DISPLAY_WIDTH); // 设置加载信息框宽度为屏幕的宽度
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);
		loading.setMinimumWidth(GreatValue.DISPLAY_WIDTH);
	}
	
    /*
     * 创建适配器
     */
    private SongSimpleAdapter getAdapter() {
    	// Each key in the from array fills the view ID at the same index, e.g. "singerName" fills
    	// R.id.singerName.
    	SongSimpleAdapter adapter = new SongSimpleAdapter(
    			this,
    			list,
    			R.layout.song_item,
    			new String[] { "songID" , "singerName" , "songName"},
    			new int[] { R.id.songID, R.id.singerName ,R.id.songName });	
    	
        return adapter;
    }
	
	/*
	 * 数据库查询歌曲信息 
	 */
	private ArrayList<Map<String,Object>> getList(){
		String sql = "select song_id, song_name, singer_name from song where spell_first_letter_abbreviation like ?";
		System.out.println("sql => " + sql);
			// The trailing % makes this a prefix match: input "ZG" matches abbreviations such as
			// "ZGR". Binding the text as an argument keeps it out of the SQL string.
			Cursor cur = db.rawQuery(sql, new String[] { songName + "%" });
			mylist.clear();
			// Columns are read by their position in the select list: 0 song_id, 1 song_name, 2
			// singer_name. An empty result leaves the list empty, and the ListView then shows only
			// the footer.
			while (cur.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("songID", cur.getString(0));
				map.put("songName", cur.getString(1));
				map.put("singerName", cur.getString(2));
				mylist.add(map);
			}
			cur.close();
		
		return mylist;
	}
	
	/*
	 * 退回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;

        // Back is consumed here and routed to HomeActivityGroup.group.back(), so the default
        // handling for this activity never runs; other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	System.out.println("SearchSongList back()...");
    		HomeActivityGroup.group.back();
    		result = true;
	    }
        else {
        	result = super.onKeyDown(keyCode, event);
        }
    	
        return result;
    }

}
