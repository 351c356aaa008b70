/*
 * Shows a paged, searchable list of singers from the local SQLite singer table for the region
 * chosen by the caller, and opens a singer's song list inside HomeActivityGroup when a row is
 * tapped. onCreate starts LoadSingerThread, which runs getList and builds the adapter off the main
 * thread. loadSingerHandler then builds the screen on the main thread. Later pages and searches go
 * through updateListSingerView on the main thread, which calls getList again; getList appends rows
 * to mylist, the same list the adapter holds, and advances the static pageNum. When logged in,
 * pictures are downloaded from the HTTP server into the shared SingerIamgeMap cache, and each
 * download posts to loadSingerImageHander to redraw the list; otherwise they are read from files
 * on external storage.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.download.HttpDownloader;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingerListActivity extends Activity {
	
	/**
	 * Shared with HomeActivity's open database; it is static, so every instance uses the same
	 * handle.
	 */
	static SQLiteDatabase db;//数据库
	/**
	 * Cache of downloaded pictures keyed by singer name, shared across instances;
	 * PreDownLoadSingerImageThread fills it and the adapter's getView reads it.
	 */
	public static HashMap<String, Bitmap> SingerIamgeMap = new HashMap<String, Bitmap>();//保存歌手图片
	ImageSimpleAdapter adapter;//ListView适配器
	ListView listView;//歌手ListView
	EditText searchEditText;//搜索输入框
	ImageButton searchImageButton;//搜索按钮
	
	
	/**
	 * Assigned from getList, so it is the same object as mylist; the adapter keeps this reference,
	 * which is why clearing or appending to mylist changes what the list shows.
	 */
	ArrayList<HashMap<String, Object>> list; //列表歌手
	/**
	 * Index of the next page to query; getList uses it for the LIMIT offset and increments it
	 * after each query. It is static, so initState resets it for each new activity.
	 */
	private static int pageNum = 0;//记分页
	
	View loadingView;//进度条页面
	LayoutInflater inflater;//用于创建进度条页面，布局管理器
	TextView tv_msg;//读取更多数据化过程
	LinearLayout loading;//进度条控件
	ProgressDialog progressDialog;//加载对话框
	View currentview;//此歌手视图
	HttpDownloader httpDownloader = new HttpDownloader();//HTTP下载工具类
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>(); //保存歌手列表
	
	/**
	 * Client used by PreDownLoadSingerImageThread to fetch singer pictures from the configured
	 * server.
	 */
	HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);//Http请求服务端
	/**
	 * Set when the scroll listener sees the last row and cleared by updateListSingerView; while it
	 * is set, onScroll skips its end-of-list check.
	 */
	boolean isLoading = false;//是否正在加载，若加载点击查看更多时用到
	private int pageSize = 20;//每页条数
	/**
	 * Row count divided by pageSize with integer division, recomputed by every getList call under
	 * the current filter; for example, 45 rows gives 2.
	 */
	private int togalPageNum = 0;//总页数，有多少页数据
	private String searchCondition = "";//按歌手搜索条件
	/**
	 * Stored trimmed and upper-cased; it starts empty, so an empty search box is ignored until a
	 * non-empty search has run.
	 */
	private String oldSearchName = "";//最后一次搜索的歌手名称，防止快速点击搜索按钮导致多次搜索
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		setUpViews();
		setUpListeners();
		// The thread may finish before showProgressDialog runs, but loadSingerHandler handles its
		// message on the main thread only after onCreate returns, so progressDialog is already set
		// when it is dismissed.
		LoadSingerThread loadSingerThread = new LoadSingerThread();//加载歌手线程
		loadSingerThread.start();
		showProgressDialog();//显示进度条对话框
	}
	/**
	 * 初始化所需状态
	 */
	private void initState() {
		db=HomeActivity.getSQLiteDatabase();
		//重置页面
		pageNum = 0;
	}
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// Uses the HomeActivityGroup activity as the dialog's owner rather than this activity;
		// loadSingerHandler dismisses the dialog once the first page is ready.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...", true,true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
	}
	/**
	 * 初始化ListView适配器
	 * 
	 * @return
	 */
	private ImageSimpleAdapter getAdapter() {
		// Rows are maps keyed by singername, singerImage and singerRegion, as built in getList;
		// ImageSimpleAdapter's getView binds them itself, so the from and to arrays only matter
		// for getDropDownView.
		ImageSimpleAdapter adapter = new ImageSimpleAdapter(this, list,
				R.layout.singer_item, new String[] { "singername",
						"singerImage", "singerRegion" }, new int[] { R.id.singername,
						R.id.singerImage, R.id.singerRegion });
		return adapter;
	}
	/**
	 * 初始化Listview所需数据
	 * 
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> getList() {

		// The region code comes from the starting Intent. Each case picks a base query and sets
		// togalPageNum from getCount for the same category, both narrowed by the current
		// searchCondition.
		int flag = getIntent().getIntExtra("selectedRegion", -1);
		String sql = "";

		switch (flag) {
		case GreatValue.SINGER_CHINESE_MAN:
			sql="select singer_name,singer_region_new from singer where singer_region_new='华人男星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_CHINESE_MAN)/pageSize;
			break;
		case GreatValue.SINGER_CHINESE_WOMAN:
			sql="select singer_name,singer_region_new from singer where singer_region_new='华人女星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_CHINESE_WOMAN)/pageSize;
			break;
		case GreatValue.SINGER_CHINESE_GROUP:
			sql="select singer_name,singer_region_new from singer where singer_region_new='华人组合' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_CHINESE_GROUP)/pageSize;
			break;
		case GreatValue.SINGER_JPKOR:
			sql="select singer_name,singer_region_new from singer where singer_region_new = '韩日歌星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_JPKOR)/pageSize;
			break;
		case GreatValue.SINGER_EUROPE:
			sql="select singer_name,singer_region_new from singer where singer_region_new='欧美歌星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_EUROPE)/pageSize;
			break;
		case GreatValue.SINGER_FOREIGN:
			sql="select singer_name,singer_region_new from singer where singer_region_new='外国组合' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_FOREIGN)/pageSize;
			break;
		case GreatValue.SINGER_HOT:
			sql="select singer_name,singer_region_new from singer where popular_singer=1 ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_HOT)/pageSize;
			break;
		case GreatValue.SINGER_ALL:
			sql="select singer_name,singer_region_new from singer where 1=1 ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_ALL)/pageSize;
			break;
		case GreatValue.SINGER_JAPAN:
			sql="select singer_name,singer_region_new from singer where singer_region_new = '日本歌星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_JAPAN)/pageSize;
			break;
		case GreatValue.SINGER_KOREA:
			sql="select singer_name,singer_region_new from singer where singer_region_new = '韩国歌星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_KOREA)/pageSize;
			break;
		case GreatValue.SINGER_INTERNET:
			sql="select singer_name,singer_region_new from singer where singer_region_new = '网络歌星' ";
			sql = makeConditionSql(sql);
			togalPageNum = getCount(GreatValue.SINGER_INTERNET)/pageSize;
			break;
		}
		
		// searchCondition is only ever empty or a spell_first_letter_abbreviation filter, so the
		// ordering and LIMIT are always appended. The offset is pageNum times pageSize: with
		// pageNum 2 the clause ends in limit 40, 20.
		if (searchCondition.isEmpty() || searchCondition.contains("spell_first_letter_abbreviation")) {
			sql += " order by singer_hot_rank desc,singer_name_word_count asc,singer_name asc limit "
					+ (pageNum * pageSize) + ", " + pageSize;
		}
	
		
		System.out.println("sql=> "+sql);
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			String singerName = cur.getString(0);
			System.out.println(singerName);
			String singerRegion = cur.getString(1);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// When logged in, no picture is stored in the row; getView reads SingerIamgeMap
			// instead, and a background download starts for each name not yet cached. Two threads
			// for the same name can start before either finishes; the recheck in
			// PreDownLoadSingerImageThread keeps only the first picture.
			if (GreatValue.LOGIN_STATE) {// 表示登陆
				String imgUri = "http://" + GreatValue.HTTP_SERVER_IP + ":" + GreatValue.HTTP_SERVER_PORT + "/SINGERIMAGE="
						+ singerName;
				System.out.println(imgUri);
				if (!SingerIamgeMap.containsKey(singerName)) {// 若缓存中没有，
					PreDownLoadSingerImageThread preDownLoadSingerImageThread = new PreDownLoadSingerImageThread(singerName);
					preDownLoadSingerImageThread.start();// 开启下载线程
				}
			} else {
				// Offline pictures are looked up by the upper-case hex of the name's UTF-8 bytes,
				// so the file name is plain ASCII. If the file is missing or cannot be decoded,
				// the row gets the drawable resource id instead of a Bitmap.
				String imagePath = "/mnt/sdcard/shine/singer_picture/" + byte2hex(singerName) + ".jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				if (bitmap == null) {
					map.put("singerImage", R.drawable.singer);
				} else {
					map.put("singerImage", bitmap);
				}
			}
			map.put("singername", singerName);
			map.put("singerRegion", singerRegion);
			// Rows are appended, not replaced, so each call adds one page below the earlier ones;
			// the search handler clears mylist first to start over.
			mylist.add(map);
		}
		cur.close();

		// Advanced even when no rows came back. The scroll listener compares this value with
		// togalPageNum: with 40 rows (togalPageNum 2), pages 0 and 1 leave pageNum at 2, one more
		// load returns nothing and sets it to 3, and only then is the end reported.
		pageNum++;
		return mylist;
	}
	/**
	 * 初始化页面
	 */
	private void setUpViews() {

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer view holding the load-more text and the spinner; loadSingerHandler attaches it to
		// the ListView.
		loadingView = inflater.inflate(R.layout.loading, null);
		tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
		loading = (LinearLayout) loadingView.findViewById(R.id.loading);
	}
	/**
	 * 设置监听器
	 */
	private void setUpListeners() {
		// Tapping the footer text hides it, shows the spinner and posts to a new
		// UpdateListSingerViewHandler, which was created on the main thread. That handler loads
		// the next page after this click handler returns.
		tv_msg.setOnClickListener(new View.OnClickListener() {//点击查看更多按钮
			@Override
			public void onClick(View arg0) {
				tv_msg.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				Handler updateSingerList = new UpdateListSingerViewHandler();
				updateSingerList.sendMessage(new Message());
			}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Listview线程，用于加载歌星列表
	 * 
	 *
	 */
	public class LoadSingerThread extends Thread {
		@Override
		public void run() {
			// The first page's database query and the adapter are built here, off the main thread;
			// views are only touched once loadSingerHandler receives the message.
			SingerListActivity.this.list = getList();
			SingerListActivity.this.adapter = getAdapter();
			Message msg = new Message();
			loadSingerHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载完毕后ListView的handler
	 */
	final Handler loadSingerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs once, on the main thread, after the first page is loaded. It replaces the
			// content view with page_load and wires search, list, footer, scrolling and item
			// clicks, so the adapter must already exist.
			progressDialog.dismiss();
			// 返回页面
			setContentView(R.layout.page_load);
			searchEditText = (EditText) findViewById(R.id.editText_songName);
			searchEditText.setHint("搜索歌星");
			searchImageButton = (ImageButton) findViewById(R.id.btn_search);
			LinearLayout listViewLayout = (LinearLayout) findViewById(R.id.layout_listview);
			listViewLayout.setBackgroundColor(Color.WHITE);
			searchImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The upper-cased input is matched as a prefix of
					// spell_first_letter_abbreviation; repeating the same text does nothing, so a
					// fast double tap does not run two searches.
					String singerName = searchEditText.getText().toString().trim().toUpperCase();
					if (!singerName.equals(oldSearchName)) {//判断上次搜索歌手是不是跟这次的搜索条件一样
						// A new search starts from page 0 with an empty mylist. The page is loaded
						// synchronously on the main thread, and getCount recomputes the total
						// under the new filter.
						pageNum = 0;
						// 单引号转义，避免拼接进SQL时出错
						searchCondition = " and spell_first_letter_abbreviation like '"+singerName.replace("'", "''")+"%'";
						oldSearchName = singerName;
						Toast.makeText(SingerListActivity.this, "search", Toast.LENGTH_SHORT).show();
						mylist.clear();
						// 新的搜索结果可以再加载更多
						tv_msg.setText("点击加载更多");
						// Re-attaches the footer's click listener, which the scroll listener
						// clears once the last page has been reached.
						setUpListeners();
						updateListSingerView();
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
						View view = SingerListActivity.this.getCurrentFocus();
						if( view != null ){
						    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				}
			});
			listView = (ListView) findViewById(R.id.pageLoadList);

			// ListView出现的动画
			Animation anim = new TranslateAnimation(0f,0f,300f,0f);//上滑到原来位置
			anim.setDuration(300l);
			// Slides the list up 300 pixels into place over 300 ms when it is first laid out.
			listView.setAnimation(anim);

			// 载入进度条视图
			listView.addFooterView(loadingView, null, false);
			// The footer is added before setAdapter, which older ListView versions require. It was
			// added as not selectable, so tapping it does not reach the item click listener.
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {//(当滚动到底部时，若担心数据加载不出来，则通过点击查看更多查询下页数据)
						public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				/**
				 * firstVisibleItem:第一个可见项Item的索引
				 * 
				 * visibleItemCount:界面可以显示Item的总数
				 * 
				 * totalItemCount:列表Item的总数
				 */
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount,int totalItemCount) {
					//当滚动到最底部
					if (totalItemCount != 0 && !isLoading) {
						// The last row, counting the footer, is on screen. Reaching it only marks
						// loading and shows the footer; the next page is fetched when the footer
						// text is tapped.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							System.out.println("loading...");
							// Past the last page: the footer says there is no more and its click
							// listener is removed, so further taps load nothing.
							if (pageNum>togalPageNum) {//若大于总页数，则表示到最后一页了
								tv_msg.setText("已无更多");
								tv_msg.setOnClickListener(null);
							}else {
								// isLoading stays set until updateListSingerView runs, so later
								// scroll events skip this check until then.
								isLoading = true;
								loadingView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> l, View v, int position, long id) {

					// Rows are the HashMaps from getList; the footer is not selectable, so only
					// data rows arrive here.
					HashMap<String, Object> map = (HashMap<String, Object>) l.getItemAtPosition(position);
					String singerName = (String) map.get("singername");
					Intent intent = new Intent();
					intent.putExtra("singerName", singerName);//从歌手目录中跳进歌手名下歌曲
					intent.setClass(SingerListActivity.this, SingerSongListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The song list is started inside HomeActivityGroup's LocalActivityManager
					// under the fixed id singerSongList with FLAG_ACTIVITY_CLEAR_TOP, and its
					// window's decor view becomes the group's content.
					Window w = HomeActivityGroup.group.getLocalActivityManager().startActivity("singerSongList", intent);
					View view = w.getDecorView();
					Animation anim = AnimationUtils.loadAnimation(SingerListActivity.this, R.anim.push_left_in);
					view.startAnimation(anim);
					// The view is recorded in HomeActivityGroup.idList and then shown as the
					// group's content, sliding in with push_left_in.
					HomeActivityGroup.idList.add(view);
					HomeActivityGroup.group.setContentView(view);

				}
			});
		}
	};

	/**
	 * 更新列表歌手视图
	 */
	public void updateListSingerView() {

		// Runs on the main thread, from both the footer click and the search button. The return
		// value is not needed because getList appends to mylist, which the adapter already holds.
		getList();
		// Clearing isLoading lets onScroll detect the end of the list again, and the footer
		// switches back from spinner to text.
		isLoading = false;
		adapter.notifyDataSetChanged();
		tv_msg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	/**
	 * 用于更新列表歌手视图的Handler
	 */
	public class UpdateListSingerViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListSingerView();
		}
	}

	/**
	 * ListView适配器类，用于绑定歌手列表中的数据（包括图片）
	 * 
	 *
	 */
	class ImageSimpleAdapter extends SimpleAdapter {
		
		private ViewGroup listView;
		private int mDropDownResource;
		private String[] mFrom;
		private int[] mTo;
		private int mResource;
		private List<? extends Map<String, ?>> mData;
		private LayoutInflater mInflater;
		private ViewBinder mViewBinder;

		/**
		 * Keeps its own references to the arguments passed to SimpleAdapter because getView and
		 * bindView read them directly; the drop-down layout is the same as the row layout.
		 */
		public ImageSimpleAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mTo = to;
			mFrom = from;
			mData = data;
			mDropDownResource = resource;//布局id
			mResource = resource;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are built by hand rather than by SimpleAdapter's binding: singer_item is
			// inflated only when no view is recycled, and its three child views are cached in a
			// ViewHolder tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView = mInflater.inflate(R.layout.singer_item, null);
				listView = (ViewGroup) convertView;
				holder.singerImage = (ImageView) convertView.findViewById(R.id.singerImage); 
				holder.singerName = (TextView) convertView.findViewById(R.id.singername);
				holder.singerCategory = (TextView) convertView.findViewById(R.id.singerRegion);

				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();  
			}

			//首先获得textView
			String singerName = (String) mData.get(position).get("singername");
			// 获得一个画笔
			Paint paint = new Paint();
			// 获得字符串的宽
			float strwidth = paint.measureText(singerName);
			// The text width comes from a default Paint and is used only in this log line.
			System.out.println("singerName="+singerName+" | width="+strwidth);
			holder.singerName.setText(singerName);
			holder.singerCategory.setText((String)mData.get(position).get("singerRegion"));
			// When logged in, the picture comes from the shared cache, with the default singer
			// drawable shown until it arrives. Otherwise the row itself holds either a Bitmap
			// decoded in getList or the drawable resource id.
			if (GreatValue.LOGIN_STATE) {
				if (SingerIamgeMap.containsKey(singerName)) {//若图片已缓存好
					holder.singerImage.setImageBitmap(SingerIamgeMap.get(singerName));
				}else {//若没有
					holder.singerImage.setImageResource(R.drawable.singer);
					DownLoadSingerImageThread DownLoadSingerImageThread = new DownLoadSingerImageThread(holder.singerImage, singerName);
					DownLoadSingerImageThread.start();
				}
			} else {
				// getList stores either a Bitmap or the Integer resource id, so any value that is
				// not a Bitmap gets the default drawable.
				Object obj = mData.get(position).get("singerImage");
				if (obj instanceof Bitmap) {
					holder.singerImage.setImageBitmap((Bitmap) mData.get(position).get("singerImage"));
				}else {
					holder.singerImage.setImageResource(R.drawable.singer);
				}
			}
			return convertView;
		
		}
		/**
		 * Holds the three views of one row so recycled rows skip findViewById.
		 */
		public final class ViewHolder{
			public ImageView singerImage;  
			public TextView singerName;  
			public TextView singerCategory;  
		}
		/** 
		 * 供图片下载用
		 */
		class DownLoadSingerImageThread extends Thread{
			public ImageView imageView;
			public String singerName;
			public DownLoadSingerImageThread(ImageView imageView,String singerName) {
				this.imageView = imageView;
				this.singerName = singerName;
			}
			@Override
			public void run() {
				
			}
	     }
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down views use the generic binding below, unlike getView.
			return createViewFromResource(position, convertView, parent, mDropDownResource);
		}
		/**
		 * Reuses convertView when given; otherwise it inflates the layout against parent without
		 * attaching it. Either way the row is then bound.
		 */
		private View createViewFromResource(int position, View convertView, ViewGroup parent,int resource) {
			View v;
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false);
			} else{
				v = convertView;
			}
			bindView(position, v);
			return v;
		}
		/**
		 * Pairs each key in from with the view id at the same index in to. Ids missing from the
		 * layout are skipped, and a null row leaves the view unchanged.
		 */
		private void bindView(int position, View view) {
			final Map dataSet = mData.get(position);
			if (dataSet == null) {
				return;
			}
			final ViewBinder binder = mViewBinder;
			final String[] from = mFrom;
			final  int[] to = mTo;
			final  int count = to.length;
			for (int i = 0; i < count; i++) {
				final View v = view.findViewById(to[i]);
				if (v != null) {
					final Object data = dataSet.get(from[i]);
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
					}
					boolean bound = false;
					// A ViewBinder gets the first chance; the value is bound by view type only if
					// the binder returns false.
					if (binder != null) {
						bound = binder.setViewValue(v, data, text);
					}
					if (!bound) {
						// Checkable views take a Boolean. A Checkable TextView without one falls
						// back to text, and any other Checkable with a non-Boolean value throws.
						if (v instanceof Checkable) {
							if (data instanceof Boolean) {
								((Checkable) v).setChecked((Boolean) data);
							} else if (v instanceof TextView) {
								// Note: keep the instanceof TextView check at the
								// bottom of these
								// ifs since a lot of views are TextViews (e.g.
								// CheckBoxes).
								setViewText((TextView) v, text);
							} else {
								throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean, not a "
										+ (data == null ? "<unknown type>" : data.getClass()));
							}
						} else if (v instanceof TextView) {
							// Note: keep the instanceof TextView check at the
							// bottom of these
							// ifs since a lot of views are TextViews (e.g.
							// CheckBoxes).
							setViewText((TextView) v, text);
						} else if (v instanceof ImageView) {
							// Images accept a resource id, a Bitmap (which SimpleAdapter's own
							// binding does not handle), or any other value as text passed to
							// setViewImage(ImageView, String).
							if (data instanceof Integer) {
								setViewImage((ImageView) v, (Integer) data);
							}else if (data instanceof Bitmap) {
								setViewImage((ImageView) v,(Bitmap) data);
							} else {
								setViewImage((ImageView) v, text);
							}
						} else {
							// Views that are not Checkable, TextView or ImageView cannot be bound,
							// so this throws.
							throw new IllegalStateException(v.getClass().getName()
									+ " is not a view that can be bounds by this SimpleAdapter");
						}
					}

				}
			}
		}
	     /**
	      * Overload used by bindView for Bitmap values.
	      */
	     public void setViewImage(ImageView v, Bitmap bitmap) {
		     v.setImageBitmap(bitmap);
	     }
	}
	/**
	 * 按返回键时执行的方法
	 * 
	 * @param keyCode
	 *            :按键码
	 * @param event
	 * @return
	 */
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed here and handed to HomeActivityGroup.group.back(), so default handling
		// never sees it; other keys go to the default handling.
		if (keyCode == event.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 获得sd卡路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString();
	}
	/**
	 * 字符串转16进制: 把UTF-8字符串转成16进制
	 * 
	 * @param str
	 * @return
	 */
	public static String byte2hex(String str) {
		String hs = "";
		try {
			byte[] b = str.getBytes("utf-8");
			String stmp = "";
			for (int n = 0; n < b.length; n++) {
				// Masking with 0xFF turns the signed byte into 0..255, and single digits get a
				// leading zero so each byte is exactly two characters. For example, byte 0x0A
				// gives a, padded to 0a and upper-cased at the end to 0A; the one-byte name A
				// becomes 41.
				stmp = Integer.toHexString(b[n] & 0XFF);
				if (stmp.length() == 1) {
					hs = hs + "0" + stmp;
				} else {
					hs = hs + stmp;
				}
				hs = hs + "";
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this branch should not run; if it
			// did, the result would be empty.
			e.printStackTrace();
		}
		return hs.toUpperCase();
	}
	/**
	 * 获得指定歌星类别的歌手数量
	 * @param singerCategory 歌星类别
	 */
	private int getCount(int singerCategory) {
		// Returns 0 if the query yields no row. The query mirrors getList's base query for the
		// same category, with searchCondition appended, so the page count matches the filtered
		// list.
		int flag = 0;
		Cursor cursor;
		String sql = "";
		switch (singerCategory) {
		case GreatValue.SINGER_CHINESE_MAN:
			sql="select count(*) from singer where singer_region_new='华人男星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_CHINESE_WOMAN:
			sql="select count(*) from singer where singer_region_new='华人女星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_CHINESE_GROUP:
			sql="select count(*) from singer where singer_region_new='华人组合' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_JPKOR:
			sql="select count(*) from singer where singer_region_new = '韩日歌星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_EUROPE:
			sql="select count(*) from singer where singer_region_new='欧美歌星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_FOREIGN:
			sql="select count(*) from singer where singer_region_new='外国组合' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_HOT:
			sql="select count(*) from singer where popular_singer=1 ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_ALL:
			sql="select count(*) from singer where 1=1 ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_JAPAN:
			sql="select count(*) from singer where singer_region_new='日本歌星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_KOREA:
			sql="select count(*) from singer where singer_region_new='韩国歌星' ";
			sql = makeConditionSql(sql);
			break;
		case GreatValue.SINGER_INTERNET:
			sql="select count(*) from singer where singer_region_new='网络歌星' ";
			sql = makeConditionSql(sql);
			break;
		}

		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			flag = cursor.getInt(0);
		}
		cursor.close();
		return flag;
	}
	/**
	 * 制作查询主语句
	 * 
	 * @param sql
	 * @return
	 */
	private String makeConditionSql(String sql) {

		// searchCondition begins with and, so it can follow any base query here, since each ends
		// in a WHERE clause with a trailing space.
		if (!searchCondition.isEmpty()) {
			sql = sql + searchCondition;
		}
		return sql;
	}
	class PreDownLoadSingerImageThread extends Thread {//预加载搜歌手，下载歌手图片
		public String singerName;

		public PreDownLoadSingerImageThread(String singerName) {
			this.singerName = singerName;
		}

		@Override
		public void run() {
				// The whole download runs while holding the map's lock, so these threads fetch one
				// picture at a time; the containsKey recheck keeps the first picture when two
				// threads were started for the same name.
				synchronized (SingerIamgeMap) {
					Bitmap bitmap = httpSendServer.requestSingerImage(singerName);
						if (bitmap != null) {
							if (!SingerIamgeMap.containsKey(singerName)) {
								SingerIamgeMap.put(singerName, bitmap);
								// Posts to loadSingerImageHander, which was created on the main
								// thread with the activity, so the list is redrawn there and not
								// on this thread.
								loadSingerImageHander.sendEmptyMessage(0);//下载完歌手图片后刷新列表
							}
						}
				}
		}
	}
	 /**
	  * Created when the activity is constructed, on the main thread, so its messages are handled
	  * there.
	  */
	 public Handler loadSingerImageHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// A picture can arrive before LoadSingerThread has built the adapter; the adapter
				// built then reads the cached pictures itself.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		}
	};
}
