/*
 * Builds the home page: an eight-cell grid whose taps start sub-pages inside HomeActivityGroup and
 * push each page's view onto the group's idList, so back navigation can pop it. During creation it
 * picks which SQLite file backs the shared static db field. When logged in, it asks whether to
 * sync the song database. It also deletes three cached XML files and sends a selected-song request
 * to the configured HTTP server. Static handlers let other code reopen the sync prompt, report
 * download progress into progressDialog and close the room. A sync runs on InitThread and ends
 * when DownHandler sees what 100 or 200, and both of those reopen db.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.download.DatabaseHelper;
import cn.com.torvania.phone12a.download.FileUtils;
import cn.com.torvania.phone12a.download.HttpDownloader;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends Activity {
	private final static String TAB_TAG_NEXT = "tab_tag_next";

	/*
	 * 查询 歌星 新歌 排行 推广 餐吧空间
	 */
	LinearLayout searchLayout;
	LinearLayout singerLayout;
	LinearLayout newSongLayout;
	LinearLayout topSongLayout;
	LinearLayout themeLayout;
	LinearLayout introductionLayout;
	
	/**
	 * Built by createListeners; maps each of the six home layout ids from setUpViews to the page
	 * it opens.
	 */
	View.OnClickListener homeLayoutOnClickListener;
	GridView gridview;
	View currentView;
	/**
	 * One instance shared by every grid tap: onItemClick sets its target class and adds CLEAR_TOP
	 * on this same object each time.
	 */
	final Intent intent = new Intent();
	
	/**
	 * Created by the Update button in loadDB; DownHandler writes progress into it and dismisses
	 * it, so it must exist before the first download message is handled.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Public and static so code outside this activity can post to these handlers; setUpHandler
	 * reassigns them on every onCreate, so they point at the latest HomeActivity instance.
	 */
	public static DownHandler downHandler;
	public static ShowDownDialogHandler showDownDialogHandler;
	public static HandleRoomCloseHandler handleRoomCloseHandler;
	
	private void prepareIntent() {

	}

	private void setUpViews() {
		searchLayout = (LinearLayout) findViewById(R.id.layout_home_search);
		singerLayout = (LinearLayout) findViewById(R.id.layout_home_singer);
		newSongLayout = (LinearLayout) findViewById(R.id.layout_home_newSong);
		introductionLayout = (LinearLayout) findViewById(R.id.layout_home_introduction);
		themeLayout = (LinearLayout) findViewById(R.id.layout_home_theme);
		topSongLayout = (LinearLayout) findViewById(R.id.layout_home_topSong);
	}

	/*
	 * 新建事件
	 */
	private void createListeners() {
		// Opens a page the same way as the grid's item listener, but builds a local Intent and
		// plays zoom_in instead of push_left_in.
		homeLayoutOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				LinearLayout homeLayout = (LinearLayout) v;
				switch (homeLayout.getId()) {
				case R.id.layout_home_search:// 查询栏目按钮
					intent.setClass(HomeActivity.this,
							SearchSongActivity.class);
					break;
				case R.id.layout_home_singer:// 歌星栏目按钮
					intent.setClass(HomeActivity.this, SingerActivity.class);
					break;
				case R.id.layout_home_newSong:// 新歌栏目按钮
					intent.setClass(HomeActivity.this, NewSongActivity.class);
					break;
				case R.id.layout_home_introduction:// 餐吧空间栏目按钮
					intent.setClass(HomeActivity.this,
							IntroductionActivity.class);
					break;
				case R.id.layout_home_topSong:// 排行栏目按钮
					intent.setClass(HomeActivity.this, TopSongActivity.class);
					break;
				case R.id.layout_home_theme:// 推广栏目按钮
					intent.setClass(HomeActivity.this, ThemeActivity.class);
					break;
				}
				// what 0 is posted to MainActivity each time a sub-page is opened; the group's
				// back() and backToHome() post what 1 on the way back to the home view.
				Message msg = new Message();
				msg.what = 0;
				MainActivity.homeButtonHandler.sendMessage(msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The started window's decor view is animated, pushed onto idList and shown as the
				// group's content, so HomeActivityGroup.back() can later pop it and show the view
				// below.
				Window subActivity = HomeActivityGroup.group
						.getLocalActivityManager().startActivity(
								"home", intent);
				View view = subActivity.getDecorView();
				Animation anim = AnimationUtils.loadAnimation(HomeActivity.this,
						R.anim.zoom_in);
				view.startAnimation(anim);
				HomeActivityGroup.idList.add(view);
				HomeActivityGroup.group.setContentView(view);
			}
		};
	}

	private void setUpListeners() {
	}

	/**
	 * Runs in onCreate before any database or dialog work, so the handlers exist before loadDB's
	 * download can report to them.
	 */
	private void setUpHandler() {
		downHandler = new DownHandler();
		showDownDialogHandler = new ShowDownDialogHandler();
		handleRoomCloseHandler = new HandleRoomCloseHandler();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		setUpViews();
		createListeners();
		setUpListeners();
		setUpHandler();
		
		// 新建按钮事件监听
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order meumList is filled below: 0 search, 1 singer, 2 new
				// songs, 3 introduction, 4 top songs, 5 theme, 6 shake, 7 game. Changing either
				// list means changing the other to match.
				switch (position) {
				case 0:// 查询
					intent
							.setClass(HomeActivity.this,
									SearchSongActivity.class);
					break;
				case 1:// 歌星
					intent.setClass(HomeActivity.this, SingerActivity.class);
					break;
				case 2:// 新歌
					intent.setClass(HomeActivity.this, NewSongActivity.class);
					break;
				case 3:// 餐吧空间
					intent.setClass(HomeActivity.this,
							IntroductionActivity.class);
					break;
				case 4:// 排行
					intent.setClass(HomeActivity.this, TopSongActivity.class);
					break;
				case 5:// 推广
					intent.setClass(HomeActivity.this, ThemeActivity.class);
					break;
				case 6:// 摇麦
					intent.setClass(HomeActivity.this, ShakeActivity.class);
					break;
				case 7:// 游戏
					intent.setClass(HomeActivity.this, GameActivity.class);
					break;
				}
				Message msg = new Message();
				msg.what = 0;
				MainActivity.homeButtonHandler.sendMessage(msg);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The sub-activity runs inside the group's LocalActivityManager, so only its view
				// is swapped into the group rather than a new screen being launched.
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("home", intent);
				
				currentView = subActivity.getDecorView();
				
				Animation anim = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_left_in);
				
				currentView.startAnimation(anim );
				// Focus is cleared before the grid's view is replaced, so the hidden grid does not
				// keep it.
				gridview.clearFocus();
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);
			}
		};

		// 新建GridView界面
		gridview = (GridView) findViewById(R.id.gridView_home);
		
		// Each map supplies one grid cell; the adapter below binds key ItemImage to R.id.ItemImage
		// and ItemText to R.id.ItemText in item_nine, so every map must use exactly these two
		// keys.
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.search_1); 
		map1.put("ItemText", HomeActivity.this.getText(R.string.home_search));
		meumList.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.btn_singer_1);
		map2.put("ItemText", HomeActivity.this.getText(R.string.home_singer));
		meumList.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.newsong_1);
		map3.put("ItemText", HomeActivity.this.getText(R.string.home_newsong));
		meumList.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.introduction_1);
		map4.put("ItemText", HomeActivity.this
				.getText(R.string.home_introduction));
		meumList.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.topsong_1);
		map5.put("ItemText", HomeActivity.this.getText(R.string.home_topsong));
		meumList.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.theme_1);
		map6.put("ItemText", HomeActivity.this.getText(R.string.home_theme));
		meumList.add(map6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.btn_shake_1);
		map7.put("ItemText", HomeActivity.this.getText(R.string.home_shake));
		meumList.add(map7);
		
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("ItemImage", R.drawable.btn_game_1);
		map8.put("ItemText", HomeActivity.this.getText(R.string.home_game));
		meumList.add(map8);

		// 新建adapter
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,
				R.layout.item_nine, 
				new String[] { 
							   "ItemImage", "ItemText"
							   },
				new int[] {
						   R.id.ItemImage, R.id.ItemText
						   });
		gridview.setAdapter(saMenuItem);
	    gridview.setOnItemClickListener(itemClickListener);
		
		// Three cases pick the database. If logged in and not re-logging in, loadDB asks the user,
		// and db is left as it was until a button is pressed. On re-login, torvania.db on the
		// sdcard is opened readable through a version-1 helper. Otherwise the bundled demo.db is
		// opened readable.
		if (GreatValue.LOGIN_STATE && !GreatValue.IS_RELOGIN) {
			loadDB();
		} else if(GreatValue.IS_RELOGIN){
			helper = new DatabaseHelper(this, "/mnt/sdcard/shine/torvania.db",
					null, 1);
			db = helper.getReadableDatabase();
		}else {
			db = getDemoDataBase().getReadableDatabase();
		}
		
		// 清空临时文件缓存
		clearTempFile();
		
		// 发送选歌请求
		HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
		// Sent after the database has been chosen; the server address and port come from
		// GreatValue.
		httpSendServer.requestSelectSongSList();
		
	}

	/*
	 * 更新数据库
	 */
	private void loadDB() {
		// Built on HomeActivityGroup.group rather than on this activity, like every dialog and
		// toast in this class; setCancelable(false) forces a choice of button.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				HomeActivityGroup.group);
		builder.setMessage("是否要同步歌曲数据?").setCancelable(false)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Update starts the download on InitThread, then shows a
								// horizontal progress bar at the top of the screen. Cancel skips
								// the download and opens the existing sdcard torvania.db writable.
								InitThread initThread = new InitThread();
								initThread.start();
								progressDialog = new ProgressDialog(HomeActivityGroup.group);
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setIndeterminate(false);
								progressDialog.setTitle("提示");
								progressDialog.setMessage("给力下载中,请等待...");
								progressDialog.getWindow().setGravity(
										Gravity.TOP);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						db = getDataBase().getWritableDatabase(); 
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 数据库表单引用
	 */
	public static SQLiteDatabase db = getSQLiteDatabase();

	/**
	 * Helper behind db. getDataBase and getDemoDataBase replace it, and the re-login branch of
	 * onCreate sets it directly.
	 */
	static private DatabaseHelper helper;

	/**
	 * Used as db's static initializer, it reads db before db has been assigned, so db starts out
	 * null.
	 */
	public static SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	/**
	 * If a helper already exists, it is closed first; each call returns a fresh helper on
	 * /mnt/sdcard/shine/torvania.db, so callers take their database from the returned helper.
	 */
	public DatabaseHelper getDataBase() {
		if(helper==null){
			System.out.println("db=torvania.db");
			helper = new DatabaseHelper(this, "/mnt/sdcard/shine/torvania.db");
		}else{
			helper.close();
			helper = new DatabaseHelper(this, "/mnt/sdcard/shine/torvania.db");
		}
		return helper;
	}
	
	/**
	 * Replaces helper with one on the app's private demo.db; onCreate uses it when not logged in.
	 */
	public DatabaseHelper getDemoDataBase() {
		System.out.println("db=demo.db");
		helper = new DatabaseHelper(this, "/data/data/cn.com.torvania.phone12a/databases/demo.db");
		return helper;
	}
	
	/*
	 * 更新数据线程（下载）
	 */
	public class InitThread extends Thread {
		/**
		 * Closes the shared db first so no connection is open while the download runs, then
		 * reopens torvania.db writable through getDataBase.
		 */
		public void run() {
			if (db != null && db.isOpen()) {
				db.close();
			}
			HttpDownloader httpDownloader = new HttpDownloader();
			httpDownloader.downloadDBFromHttp();
			db = getDataBase().getWritableDatabase();
		}
	}

	@SuppressWarnings("unused")
	public class ShowDownDialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (GreatValue.LOGIN_STATE) {
				loadDB();
			} else {
				Toast.makeText(HomeActivityGroup.group, "未登录房间不可以更新数据,请先登录。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class DownHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries either a progress value or a status. Below 100 it is set on the
			// bar, whose default maximum is 100, so what 42 fills 42 percent. 100 means success
			// and 200 means a network failure; both dismiss the dialog and reopen db through
			// getDataBase. Any other value of 101 or more is ignored.
			if (msg.what < 100) {
				progressDialog.setProgress(msg.what);
			}
			if (msg.what == 100) {
				Toast.makeText(HomeActivityGroup.group, "下载成功！", Toast.LENGTH_SHORT).show();
				System.out.println("下载成功");
				progressDialog.dismiss();
				db = getDataBase().getWritableDatabase();
			}
			if (msg.what == 200) {
				Toast.makeText(HomeActivityGroup.group, "网络问题,请重试或联系管理员...", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				db = getDataBase().getWritableDatabase();
			}
		}
	}

	/*
	 * 清空临时文件
	 */
	@SuppressWarnings("static-access")
	public void clearTempFile() {
		// Removes three cached XML files under shine/ if they exist, so each new home page starts
		// without them; FileUtils resolves the relative paths.
		FileUtils fileUtils = new FileUtils();
		if (fileUtils.isFileExist("shine/buttonstate.xml")) {
			fileUtils.deleteFile("shine/buttonstate.xml");
		}
		if (fileUtils.isFileExist("shine/selectedsong.xml")) {
			fileUtils.deleteFile("shine/selectedsong.xml");
		}
		if (fileUtils.isFileExist("shine/image.xml")) {
			fileUtils.deleteFile("shine/image.xml");
		}
	}
	
	/*
	 * 房间关闭处理
	 */
	public class HandleRoomCloseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sends the user back to StartActivity and finishes the whole group that hosts the
			// home pages.
			Intent startIntent = new Intent();
			startIntent.setClass(HomeActivity.this, StartActivity.class);
			HomeActivity.this.startActivity(startIntent);
			HomeActivityGroup.group.finish();
		}
	}

}
