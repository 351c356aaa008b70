/*
 * Shows the songs of one singer, named by the "singerName" intent extra, as a paged list read from
 * the local SQLite song table. onCreate starts LoadSongThread, which loads the first page into
 * mylist and builds the adapter off the UI thread, then posts to loadSongHandler, which builds the
 * screen on the UI thread. Later pages come from updateListSongView, which a tap on the footer's
 * tv_msg triggers, while the scroll listener only decides whether to offer or end loading. The
 * search button filters by first-letter abbreviation through searchCondition, which getCount and
 * getList both append via makeConditionSql. pageNum and togalPageNum together decide whether
 * another page exists.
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
import android.widget.AbsListView.OnScrollListener;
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

public class SingerSongListActivity extends Activity {

	public static HashMap<String, Object>[] mapArray = new HashMap[50];

	ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

	ListView listView;
	SongSimpleAdapter adapter;
	ProgressDialog progressDialog;
	ImageButton addSongButton;

	/**
	 * Static, so it is shared by every instance of this activity; initState resets it to 0 so a
	 * new singer starts at the first page.
	 */
	private static int pageNum = 0;
	private static int index = 0;

	View loadingView;// 底部进度条
	LayoutInflater inflater;
	SQLiteDatabase db;
	TextView tv_msg;
	int lastItem;
	LinearLayout loading;
	private int pageSize = 20;
	/**
	 * Index of the last page by integer division; getList allows pages 0 through this value
	 * inclusive.
	 */
	private int togalPageNum=0;

	/**
	 * Set by the scroll listener when the footer is shown, cleared by updateListSongView; while
	 * true, scroll events are ignored.
	 */
	boolean isLoading = false;// 数据状态

	/**
	 * Either empty or a full " and ..." SQL fragment; once set by a search, no shown code resets
	 * it to empty.
	 */
	private String searchCondition = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initState();
		setUpViews();
		setUpListeners();
		// The first query runs off the UI thread; the dialog shown next is dismissed by
		// loadSongHandler when that thread finishes.
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
		showProgressDialog();


	}

	private void initState()
	{
		db = HomeActivity.getSQLiteDatabase();
		pageNum=0;
		index=0;
	}

	private void setUpViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView =  inflater.inflate(R.layout.loading, null);
		tv_msg = (TextView)loadingView.findViewById(R.id.tv_msg);
		   loading = (LinearLayout)loadingView.findViewById(R.id.loading);

	}

	protected void setUpListeners() {
		// The footer text acts as the "load more" button; the scroll listener removes this
		// listener once no page is left.
		tv_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				Handler UpdateListSongViewHandler = new UpdateListSongViewHandler();
				UpdateListSongViewHandler.sendMessage(new Message());
			}
		});
	}

	private SongSimpleAdapter getAdapter(){

		SongSimpleAdapter adapter = new SongSimpleAdapter(
				this,
				mylist,
				R.layout.song_item,
				new String[] {"songID","singerName","songName"},
				new int[] {R.id.songID,R.id.singerName,R.id.songName});
		return adapter;
	}

	/**
	 * Appends the current page to the shared mylist and returns it, or returns null when pageNum
	 * is past the last page; the callers shown ignore the return value and rely on mylist.
	 * Example: 45 songs gives togalPageNum 2, so pages 0, 1 and 2 load 20, 20 and 5 rows; with
	 * exactly 40 songs, page 2 loads nothing but still advances pageNum to 3.
	 */
	private ArrayList<Map<String, Object>> getList() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String singerName = bundle.getString("singerName");

		int songCount = getCount(singerName);
		togalPageNum = songCount/pageSize;

		System.out.println("songCount="+songCount);
		System.out.println("togalPageNum="+togalPageNum);
		System.out.println("pageNum="+pageNum);

		ArrayList<Map<String, Object>> list = null ;
		if(pageNum<=togalPageNum){
			// 转义单引号，防止拼接SQL出错
			String escapedName = singerName.replace("'", "''");
			// The OR group is wrapped in parentheses so an appended " and ..." condition limits
			// all three name matches, not only the last one.
			String sql = "select song_id, song_name, singer_name from song where (singer_name='"
					+ escapedName
					+ "' or singer_name like '%/"
					+ escapedName
					+ "%' or singer_name like '"
					+ escapedName + "/%')";
			sql = makeConditionSql(sql);
			if (searchCondition.isEmpty()) {
				// Offset is pageNum * pageSize; page 2 gives "limit 40, 20". With a search
				// condition there is no limit, so the whole filtered result comes in one pass
				// and no page is left after it.
				sql += " limit " + (pageNum * pageSize) + ", " + pageSize;
			} else {
				pageNum = togalPageNum;
			}
			System.out.println("sql=>" + sql);
				Cursor cur = db.rawQuery(sql, null);
				while (cur.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("songID", cur.getString(0));
					map.put("songName", cur.getString(1));
					map.put("singerName", cur.getString(2));
					System.out.println(cur.getString(1));
					// The list is not cleared here, so each page adds to the rows already shown; a
					// search clears it before calling.
					mylist.add(map);
				}
				cur.close();
				// Advancing past togalPageNum is what makes the scroll listener show "已无更多".
				pageNum++;
			return mylist;
		}else{
			return list;
		}

	}

	private void showProgressDialog(){
		// Uses the hosting group's context; setCancelable(false) below overrides the cancelable
		// true passed here, so only loadSongHandler can close the dialog.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	final Handler loadSongHandler = new Handler(){
		public void handleMessage(Message msg){

			super.handleMessage(msg);

			progressDialog.dismiss();
			// The content view is set only here, after the first page has loaded, so every
			// findViewById below depends on this order.
			setContentView(R.layout.page_load);

			LinearLayout layout_listview=(LinearLayout)findViewById(R.id.layout_listview);
			layout_listview.setBackgroundColor(Color.WHITE);


			final EditText searchEditText = (EditText) findViewById(R.id.editText_songName);
			ImageButton searchImageButton = (ImageButton) findViewById(R.id.btn_search);
			searchImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String songName = searchEditText.getText().toString().trim().toUpperCase();
					// The typed text is upper-cased and has quotes doubled before it goes into the
					// LIKE prefix; empty input gives "like '%'", which matches every non-null
					// abbreviation.
					searchCondition = " and spell_first_letter_abbreviation like '"+songName.replace("'", "''")+"%' ";
					Toast.makeText(SingerSongListActivity.this, "search", Toast.LENGTH_SHORT).show();
					// Clearing the list and resetting pageNum makes getList count and load the
					// filtered result from the start.
					mylist.clear();
					pageNum=0;
					updateListSongView();
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					View view = getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			});

			listView = (ListView)findViewById(R.id.pageLoadList);

			Animation anim = new TranslateAnimation(0,0,300,0);
			anim.setDuration(300);
			listView.setAnimation(anim);
			listView.setBackgroundResource(R.drawable.bg_white);
			// The footer holds tv_msg and the spinner; with isSelectable false it cannot be
			// clicked as a list item.
			listView.addFooterView(loadingView, null, false);
			listView.setAdapter(adapter);
			listView.startAnimation(anim);

			listView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					// 判断是否滚到底部
					if (totalItemCount == 0 ) {
						return;
					}
					// 数据正在加载....
					if (isLoading ) {
						return;
					}
					// 到最后一项，进行加载更多
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						System.out.println("loading...");
						if(pageNum > togalPageNum){
							tv_msg.setText("已无更多");
							tv_msg.setOnClickListener(null);
							return;
						}
						isLoading = true;
						loadingView.setVisibility(View.VISIBLE);
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Nothing happens unless logged in; the toast appears before the socket check,
					// so it shows even when no request is sent.
					if(GreatValue.LOGIN_STATE){
						HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
						String songID = (String) map.get("songID");
						String songName = (String) map.get("songName");
						Toast.makeText(HomeActivityGroup.group, "请求选歌 ["+songName+"] 成功！", Toast.LENGTH_SHORT).show();
						if(SocketClient.isConnected()){
							HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
							httpSendServer.selectSong(songID,HttpSendServer.SELECT_SONG);
						}
					}

				}});
		}
	};

	public class LoadSongThread extends Thread{
		public void run(){
			getList();
			// The adapter is built after the first page is in mylist, so the list is already
			// filled when loadSongHandler attaches it.
			adapter = getAdapter();
			Message msg = new Message();
			loadSongHandler.sendMessage(msg);
		}
	}

	public class UpdateListSongViewHandler extends Handler{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			updateListSongView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){

			System.out.println("SingerSongList back()...");
			// Back is handled by the hosting group and consumed by returning true, so this
			// activity does not finish itself here.
			HomeActivityGroup.group.back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 刷新listview的显示
	 */
	public void updateListSongView(){
		System.out.println("----------updateListSongView------------");
		// Clears isLoading before querying so the scroll listener can react again; runs on the UI
		// thread through UpdateListSongViewHandler or the search click.
		isLoading = false;
		getList();
		adapter.notifyDataSetChanged();
		tv_msg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Uses bound arguments, so the name needs no quote escaping here, unlike the string built in
	 * getList.
	 */
	public int getCount(String singerName){
		// The same singers as getList: the exact name, or the name inside a '/'-separated list.
		String sql = "select count(*) from song where (singer_name=? or singer_name like ? or singer_name like ?) ";
		// Appending the same search fragment keeps the count, and with it togalPageNum, in step
		// with the rows getList returns.
		sql = makeConditionSql(sql);
		Cursor cursor =db.rawQuery(sql, new String[] { singerName, "%/" + singerName + "%", singerName + "/%" });
		int count = 0;
		if(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;

	}

	/**
	 * Returns the query unchanged while no search is set.
	 */
	private String makeConditionSql(String sql) {
		if (!searchCondition.isEmpty())
			sql += searchCondition;
		return sql;
	}


}
