/*
 * Shows one category of songs from the local SQLite database as a list that grows page by page,
 * lets the user filter it by pinyin-initial prefix, and sends a song-selection request when a row
 * is tapped. onCreate resets state, builds the footer view and starts LoadSongThread. That thread
 * runs the first query through getList, builds the adapter and posts to loadSongHandler. The
 * handler then builds the screen on the main thread. Every later load goes through
 * updateListSongView, which appends to the same mylist that the adapter displays. pageNum,
 * togalPageNum and searchCondition are shared between getList, getCount and makeConditionSql.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * The intent extra "selectSong" picks the category, so the same activity serves every theme,
 * ranking and new-song list.
 */
public class SongListActivity extends Activity {

	ListView listView;
	SQLiteDatabase db;
	/**
	 * After LoadSongThread runs, this holds the very object mylist, because getList returns mylist
	 * itself, and the adapter is bound to it.
	 */
	ArrayList<Map<String, Object>> list;
	SongSimpleAdapter adapter;	//默认Adapter
	/**
	 * It is static so other code can post to it. It is created in setUpViews on the main thread,
	 * and each message appends one more page.
	 */
	public static UpdateListSongViewHandler updateListSongViewHandler;
	public static HashMap<String, Object>[] mapArray = new HashMap[50];
	/**
	 * Being static, it outlives any one activity instance, so initState sets it back to 0 in every
	 * onCreate.
	 */
	private static int pageNum = 0;		//加载页数(0是第1页)
	private static int index = 0;
	/**
	 * Rows from every loaded page pile up here; only a search clears it.
	 */
	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String,Object>>();	//所有列表项的数组
	private int pageSize = 50;			//每页条数
	/**
	 * Set to count / pageSize by integer division. For example, 120 rows give 2, so pages 0, 1 and
	 * 2 (50, 50 and 20 rows) pass the check in the scroll listener.
	 */
	private int togalPageNum = 0;		//总页数
	
	LayoutInflater inflater;							
	View loadingView;					//底部加载view
	TextView tv_msg;					//加载提示
	LinearLayout loading;				//加载动画
	ImageButton addSongButton;			//添加歌曲button
	int lastItem;
	/**
	 * The scroll listener sets it to true when the last row comes into view and more pages remain;
	 * updateListSongView clears it.
	 */
	boolean isLoading = false;
	/**
	 * An empty value means browsing with paging. A non-empty value means makeConditionSql adds the
	 * filter and ordering, and getList drops the limit.
	 */
	private String searchCondition = "";
	
	ProgressDialog progressDialog;
	/**
	 * 初始化状态
	 */
	private void initState() {
		// db must be set before LoadSongThread calls getList, so onCreate runs this before
		// starting the thread.
		db = HomeActivity.getSQLiteDatabase();
		pageNum = 0;	//加载页数(0是第1页)
		index = 0;
	}

	/**
	 * 初始化组件
	 */
	private void setUpViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once here and attached in loadSongHandler, so setUpViews must run
		// before that handler's message is handled.
		loadingView = inflater.inflate(R.layout.loading, null);
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		tv_msg.setWidth(GreatValue.DISPLAY_WIDTH);
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);
		loading.setMinimumWidth(GreatValue.DISPLAY_WIDTH);
		updateListSongViewHandler = new UpdateListSongViewHandler();
	}
	
	/**
	 * 初始化监听事件
	 */
	protected void setUpListeners() {
		// 加载更多
		tv_msg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("加载更多...");
				// The text is swapped for the loading animation while the next page loads;
				// updateListSongView swaps them back.
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				// The load goes through the handler, so updateListSongView runs as a queued
				// message on the main thread.
				updateListSongViewHandler.sendMessage(new Message());
			}
		});
	}
	
	private SongSimpleAdapter getAdapter() {
		// Keys songID, singerName and songName of each row map are bound to the three TextViews of
		// song_item in that order.
		SongSimpleAdapter adapter = new SongSimpleAdapter(this,
				list, R.layout.song_item, new String[] {
	                    "songID", "singerName", "songName" }, new int[] {
	                    R.id.songID, R.id.singerName, R.id.songName });
		
		return adapter;
	}
	
	/**
	 * This handler is created as a field on the main thread, so handleMessage runs there once
	 * LoadSongThread has finished its first query.
	 */
	final Handler loadSongHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onCreate creates progressDialog right after starting the thread. This message is
			// handled on the main thread only after onCreate returns, so the dialog already exists
			// when it is dismissed.
			progressDialog.dismiss();
			setContentView(R.layout.page_load);
			LinearLayout llayout_listview = (LinearLayout) findViewById(R.id.layout_listview);
			llayout_listview.setBackgroundColor(Color.WHITE);
			
			final EditText searchEditText = (EditText) findViewById(R.id.editText_songName);
			ImageButton searchImageButton = (ImageButton)findViewById(R.id.btn_search);
			searchImageButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The input is trimmed and upper-cased because it is matched as a prefix of
					// the initials column, for example "ab " becomes LIKE 'AB%'.
					String songName = searchEditText.getText().toString().trim().toUpperCase();
					// 转义单引号,防止拼接SQL出错
					searchCondition = " and spell_first_letter_abbreviation like '" + songName.replace("'", "''") + "%'";
					Toast.makeText(SongListActivity.this, "search", Toast.LENGTH_SHORT).show();
					// Clearing the list and resetting pageNum makes the search replace the shown
					// rows instead of appending to them.
					mylist.clear();
					pageNum = 0;
					updateListSongView();
					
					// hide input method
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					View view = SongListActivity.this.getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(),0);
					}
					
				}
			});
			listView = (ListView) findViewById(R.id.pageLoadList);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Nothing happens unless logged in. Once logged in, the toast shows even when
					// the socket is not connected and no request is sent.
					if (GreatValue.LOGIN_STATE) {
						// Each item is the HashMap that getList built for that row.
						HashMap<String, Object> map = (HashMap<String, Object>) listView
								.getItemAtPosition(arg2);
						String songID = (String) map.get("songID");
						String songName = (String)map.get("songName");
						
						Toast.makeText(HomeActivityGroup.group, "请求选歌 ["+ songName + "] 成功！", Toast.LENGTH_SHORT)
								.show();
						if (SocketClient.isConnected()) {
							HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
							httpSendServer.selectSong(songID, HttpSendServer.SELECT_SONG);
						}
					}
				}
			});
			// The list slides up from 300 pixels below into place over 300 ms.
			Animation anim = new TranslateAnimation(0, 0, 300, 0);
			anim.setDuration(300);
			listView.setAnimation(anim);
			
			// 背景色
			listView.setBackgroundResource(R.drawable.bg_white); 
			// The footer is passed with isSelectable false so taps on it do not reach the item
			// click listener. It is added before setAdapter, as older platform versions require.
			listView.addFooterView(loadingView, null, false);
			listView.setAdapter(adapter);
			listView.startAnimation(anim);
			
			// 滚动事件获取
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// totalItemCount is 0 while the adapter is empty, and nothing is checked then.
					if (totalItemCount != 0) {
						System.out.println("pageNum=" + pageNum);
						System.out.println("togalPageNum=" + togalPageNum);
						// True when the last row, the footer included, is visible. For example,
						// firstVisibleItem 45 + visibleItemCount 6 equals totalItemCount 51 (50
						// rows plus footer).
						if (!isLoading && (firstVisibleItem + visibleItemCount) == totalItemCount ) {
							System.out.println("loading...");
							// After a search, pageNum is togalPageNum + 1, so this branch runs.
							// Removing the listener stops tv_msg from loading again.
							if (pageNum > togalPageNum) {
								System.out.println("已无更多");
								tv_msg.setText("已无更多");
								tv_msg.setOnClickListener(null);
							} else {
								// This only marks the load and shows the footer; the next page is
								// fetched when tv_msg is tapped.
								isLoading = true;
								loadingView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
	};

	/**
	 * 获取返回结果list
	 * 
	 * @return
	 */
	private ArrayList<Map<String, Object>> getList() {
		Intent intent = getIntent();
		// 点击类别
		int flag = intent.getIntExtra("selectSong", -1); // flag标示不同要求的数据
		
		String sql = "";
		Cursor cur;
		// Every case selects song_id, song_name and singer_name in that order, which matches the
		// column indexes 0 to 2 read below. Song categories read table song, and ranking
		// categories read top_song.
		switch (flag) {
		case GreatValue.THEME_DJ:
			// 歌曲——迪曲——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='迪曲' ";
			sql = makeConditionSql(sql);
			// getCount applies the same search filter, so togalPageNum reflects the matches while
			// searching.
			togalPageNum = getCount(GreatValue.THEME_DJ) / pageSize;
			System.out.println(getCount(GreatValue.THEME_DJ));
			break;
		case GreatValue.THEME_DANCE:
			// 歌曲——舞曲——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='舞曲' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_DANCE) / pageSize;
			break;
		case GreatValue.THEME_ARMY:
			// 歌曲——革命歌曲、军歌——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme in('革命歌曲', '军歌') ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_ARMY) / pageSize;
			break;
		case GreatValue.THEME_DUET:
			// 歌曲——对唱合唱——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='对唱合唱' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_DUET) / pageSize;
			break;
		case GreatValue.THEME_CLASSIC:
			// 歌曲——老歌——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='经典老歌' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_CLASSIC) / pageSize;
			break;
		case GreatValue.THEME_CHILDREN:
			// 歌曲——儿歌——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='儿歌' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_CHILDREN) / pageSize;
			break;
		case GreatValue.THEME_BLESS:
			// 歌曲——祝福歌——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_theme='祝福歌' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_BLESS) / pageSize;
			break;
		case GreatValue.THEME_FOLK:
			// 歌曲——民族——拼音首字母
			sql = "select song_id, song_name, singer_name from song where song_type='民族' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.THEME_FOLK) / pageSize;
			break;
		case GreatValue.TOPSONG_CHINESE:
			// 热榜——国语
			sql = "select song_id, song_name, singer_name from top_song where language='国语' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_CHINESE) / pageSize;
			break;
		case GreatValue.TOPSONG_CANTONESE:
			// 热榜——粤语
			sql = "select song_id, song_name, singer_name from top_song where language='粤语' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_CANTONESE) / pageSize;
			break;
		case GreatValue.TOPSONG_MINNAN:
			// 热榜——闽南
			sql = "select song_id, song_name, singer_name from top_song where language='闽南' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_MINNAN) / pageSize;
			break;
		case GreatValue.TOPSONG_ENGLISH:
			// 热榜——英语
			sql = "select song_id, song_name, singer_name from top_song where language='英语' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_ENGLISH) / pageSize;
			break;
		case GreatValue.TOPSONG_JAPAN:
			// 热榜——日语
			sql = "select song_id, song_name, singer_name from top_song where language='日语' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_JAPAN) / pageSize;
			break;
		case GreatValue.TOPSONG_KOR:
			// 热榜——韩语
			sql = "select song_id, song_name, singer_name from top_song where language='韩语' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_KOR) / pageSize;
			break;
		case GreatValue.TOPSONG_OTHER:
			// 热榜——其他语种
			sql = "select song_id, song_name, singer_name from top_song where language not in('国语', '粤语', '闽南', '英语', '日语', '韩语') ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_OTHER) / pageSize;
			break;
		case GreatValue.TOPSONG_ALL:
			// 热榜总榜
			sql = "select song_id, song_name, singer_name from top_song where 1=1 ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.TOPSONG_ALL) / pageSize;
			break;
		case GreatValue.NEWSONG_MONTH:
			// 本月新歌
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-1 month')  ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.NEWSONG_MONTH) / pageSize;
			break;
		case GreatValue.NEWSONG_SEASON:
			// 三月内新歌
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-3 month') ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.NEWSONG_SEASON) / pageSize;
			break;
		case GreatValue.NEWSONG_YEAR:
			// 一年内新歌
			sql = "select song_id, song_name, singer_name from song where new_song_date > date('now','-12 month')  ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.NEWSONG_YEAR) / pageSize;
			break;
		}
		
		// With a search active the limit is left off, so the whole match set loads in one pass,
		// no page is left after it, and paging only applies to browsing.
		if (searchCondition.isEmpty()) {
			// 控制搜索结果时不分页查询
			sql += " limit " + pageNum * pageSize + ", " + pageSize;
		} else {
			// After the increment below, pageNum becomes togalPageNum + 1, which the scroll
			// listener reads as no pages left.
			pageNum = togalPageNum;
		}
		
		System.out.println("sql=> " + sql);
		// The statement is passed whole with no bind arguments, so every value in it must already
		// be quoted in the string.
		cur = db.rawQuery(sql, null);

		// Rows are appended, so each call adds one page to what the adapter already shows.
		while (cur.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("songID", cur.getString(0));
			map.put("songName", cur.getString(1));
			map.put("singerName", cur.getString(2));
			mylist.add(map);
		}
		cur.close();
		
		// The increment happens after every query, so the next call fetches the following page;
		// after a search it passes the last page.
		pageNum ++;
		// The shared mylist is returned, not a copy, so callers and the adapter see the same rows.
		return mylist;
	}

	//加载歌曲列表线程
	public class LoadSongThread extends Thread {
		/**
		 * The query and adapter are built off the main thread; only the handler message touches
		 * views.
		 */
		public void run() {
			list = getList();
			adapter = getAdapter();
			Message msg = new Message();
			loadSongHandler.sendMessage(msg);
		}
	}
	
 	/*
	 * 更新列表项View
	 */
	public void updateListSongView() {
		// Clearing this first lets the scroll listener request another page after this one.
		isLoading = false;
		// The return value is not needed, because getList fills mylist in place and the adapter
		// already holds it.
		getList();
		adapter.notifyDataSetChanged();
		tv_msg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	public class UpdateListSongViewHandler extends Handler{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListSongView();
		}
	}
	
	/**
	 * 按页加载歌曲列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("SongList...");
		super.onCreate(savedInstanceState);
		
		// The order matters: initState provides db, setUpViews creates the footer and handler, and
		// both must exist before the thread's message is handled.
		initState();
		setUpViews();
		setUpListeners();
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
		
		this.showProgressDialog();
	}

	private void showProgressDialog() {
		// The dialog uses HomeActivityGroup.group as its context, the same context the item-click
		// toast uses.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true, true);
		
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		
		// The size is fixed at 327 by 205 pixels.
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		// This overrides the cancelable true passed to show, so the user cannot dismiss the
		// dialog; only loadSongHandler does.
		progressDialog.setCancelable(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			// Back is handed to the group, and returning true keeps the default handling from
			// finishing this activity.
			HomeActivityGroup.group.back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 获得条数
	 * @param flag
	 * @return
	 */
	public int getCount(int flag) {
		// It stays 0 when the cursor has no row.
		int count = 0;
		String sql = "";
		Cursor c = null;
		
		switch (flag) {
		case GreatValue.THEME_DJ:
			// 歌曲——迪曲
			sql = "select count(*) from song where song_theme='迪曲' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_DANCE:
			// 歌曲——舞曲
			sql = "select count(*) from song where song_theme='舞曲' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_ARMY:
			// 歌曲——革命歌曲、军歌
			sql = "select count(*) from song where song_theme in('革命歌曲', '军歌')";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_DUET:
			// 歌曲——对唱合唱
			sql = "select count(*) from song where song_theme='对唱合唱' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_CLASSIC:
			// 歌曲——老歌
			sql = "select count(*) from song where song_theme='经典老歌' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_CHILDREN:
			// 歌曲——儿歌
			sql = "select count(*) from song where song_theme='儿歌' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_BLESS:
			// 歌曲——祝福歌
			sql = "select count(*) from song where song_theme='祝福歌'";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.THEME_FOLK:
			// 歌曲——民族
			sql = "select count(*) from song where song_type='民族' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_CHINESE:
			// 热榜——国语
			sql = "select count(*) from top_song where language='国语' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_CANTONESE:
			// 热榜——粤语
			sql = "select count(*) from top_song where language='粤语' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_MINNAN:
			// 热榜——闽南
			sql = "select count(*) from top_song where language='闽南' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_ENGLISH:
			// 热榜——英语
			sql = "select count(*) from top_song where language='英语' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_JAPAN:
			// 热榜——日语
			sql = "select count(*) from top_song where language='日语' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_KOR:
			// 热榜——韩语
			sql = "select count(*) from top_song where language='韩语' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_OTHER:
			// 热榜——其他语种
			sql = "select count(*) from top_song where language not in('国语', '粤语', '闽南', '英语', '日语', '韩语') ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.TOPSONG_ALL:
			// 热榜总榜
			sql = "select count(*) from top_song where 1=1 ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.NEWSONG_MONTH:
			// 本月新歌
			sql = "select count(*) from song where new_song_date > date('now','-1 month') ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.NEWSONG_SEASON:
			// 三月内新歌
			sql = "select count(*) from song where new_song_date > date('now','-3 month') ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.NEWSONG_YEAR:
			// 一年内新歌
			sql = "select count(*) from song where new_song_date > date('now','-12 month') ";
			sql = makeConditionSql(sql);
			break;
		}
		
		System.out.println("sql=> " + sql);
		c = db.rawQuery(sql, null);
    	if (c.moveToNext()) {
    		count = c.getInt(0);
    	}
    	c.close();
    	
    	return count;
	}
	
	
	/**
	 * Returns sql unchanged while browsing. While searching it adds the prefix filter, then orders
	 * by sing_number descending and song_name_word_count, for example "... where song_theme='儿歌'
	 * and spell_first_letter_abbreviation like 'AB%' ORDER BY sing_number DESC,
	 * song_name_word_count".
	 */
	private String makeConditionSql(String sql) {
		if (!searchCondition.isEmpty()) {	// 搜索时按点歌次数排序
			sql += (searchCondition + " ORDER BY sing_number DESC, song_name_word_count");
		}
		return sql;
	}
}
