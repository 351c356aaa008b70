/*
 * Shows the songs already selected, read from an XML file rather than from the database. onCreate
 * registers a static update handler, shows a progress dialog and starts LoadSongThread. That
 * thread parses the file through getList, builds the adapter and messages loadSongHandler, which
 * closes the dialog, sets the list layout and attaches the adapter. When other code posts to
 * updateListSongViewHandler, the current row count is stored in GreatValue.SELECTED_SONG_COUNT and
 * the load cycle runs again, replacing layout and adapter.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.adapter.SelectedSongSimpleAdapter;
import cn.com.torvania.phone12a.download.FileUtils;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * 已点歌曲列表
 */

public class SelectedSongListActivity extends Activity {
	SQLiteDatabase db;
	
	ListView listView;
	ArrayList<Map<String, Object>> list;
	SimpleAdapter adapter;
	int lastItem;
	ProgressDialog progressDialog;
	
	/*
	 * 加载信息
	 */
	View loadingView;
	
	boolean isLoading = false;
	
	ArrayList<Map<String, Object>> mylist;
	
	ImageButton addSongButton;

	/**
	 * Public and static so code outside this activity can post to it; each onCreate replaces it
	 * with a handler tied to the newest instance.
	 */
	public static Handler updateListSongViewHandler;
	
	/*
	 * 初始化UI
	 */
	private void initUI() {
		System.out.println("SelectedSongListActivity...initUI()...");
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that created the activity, which
	 * lets it change views that the worker thread must not touch.
	 */
	final Handler loadSongHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭提示框
			progressDialog.dismiss();
			
			// 显示歌曲列表
			setContentView(R.layout.search_page_load);
			LinearLayout layoutListView = (LinearLayout) findViewById(R.id.layout_listview);
			layoutListView.setBackgroundColor(android.graphics.Color.WHITE);
			listView = (ListView) findViewById(R.id.pageLoadList);
			listView.setBackgroundResource(R.drawable.bg_white);	// 设置列表背景图片
			
			listView.setAdapter(adapter);
		}
	};
	
	/*
	 * 创建适配器
	 */
	private SimpleAdapter getAdapter() {
		SimpleAdapter adapter = new SelectedSongSimpleAdapter(
				this,
				list,
				R.layout.song_item,
				new String[] { "songID" , "singerName" , "songName"},
				new int[] { R.id.songID, R.id.singerName ,R.id.songName });
		
		return adapter;
	}
	
	private ArrayList<Map<String, Object>> getList() {
		// A new list on each call, so a reload never changes the list held by an existing adapter.
		mylist = new ArrayList<Map<String,Object>>();
		
		String fileName = "shine/selectedsong.xml";
		FileUtils myFileUtils = new FileUtils();
		DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
		// 不展开XML实体引用
		myFactory.setExpandEntityReferences(false);
		
		try {
			File fileReader = myFileUtils.createSDFile(fileName);
			DocumentBuilder myDocumentBuilder = myFactory.newDocumentBuilder();
			
			Document doc = myDocumentBuilder.parse(fileReader);
			Element root = doc.getDocumentElement();
			NodeList entries = root.getElementsByTagName("info");
			// Expects at least one info element, and every child node of the first one must be an
			// element, since each is cast to Element. Each child's id, name and singer attributes
			// fill songID, songName and singerName.
			NodeList songs = entries.item(0).getChildNodes();
			
			for (int i = 0; i < songs.getLength(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Element item = (Element) songs.item(i);
				
				map.put("songID", item.getAttribute("id"));
				map.put("songName", item.getAttribute("name"));
				map.put("singerName", item.getAttribute("singer"));
				mylist.add(map);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mylist;
	}

    protected void onCreate(Bundle savedInstanceState) {
    	System.out.println("SingerSongList...");
        super.onCreate(savedInstanceState);  
        
        db = HomeActivity.getSQLiteDatabase();
        
        updateListSongViewHandler = new UpdateListSongViewHandler();
        
        initUI();

        // 等待提示框
    	progressDialog = ProgressDialog.show(HomeActivityGroup.group,
				"提示", "正在加载,请稍后...", true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.progress_dialog);
		// This overrides the cancelable true passed to show, so the user cannot dismiss the
		// dialog; only loadSongHandler closes it.
		progressDialog.setCancelable(false);
		
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	System.out.println("Selected SongList back()...");
      		HomeActivityGroup.group.back();
        	result = true;
        }
        else {
        	result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
	public class UpdateListSongViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// 当前已点歌曲数量
			GreatValue.SELECTED_SONG_COUNT = listView.getCount();
        	// 更新歌曲列表 
        	System.out.println("-------updateListSongView();-----------");
        	updateListSongView();
		}
		
	}
	
	public void updateListSongView() {
		getList();
		// The refreshed rows reach the screen through the thread started next, which rebuilds list
		// and adapter and has loadSongHandler attach them.
		adapter.notifyDataSetChanged();
		
		LoadSongThread loadSongThread = new LoadSongThread();
		loadSongThread.start();
	}
	
	public class LoadSongThread extends Thread {
		public void run() {
			System.out.println("getList start...");
			// The elapsed parse time in milliseconds is only logged.
			int t1 = (int) System.currentTimeMillis();
			list = getList();
			int t2 = (int) System.currentTimeMillis();
			System.out.println("getList end  ...");
			System.out.println("getList--> " + (t2-t1));
			adapter = getAdapter();
			
			// 发送通知，处理歌曲提示框
			Message msg = new Message();	
			// Views are updated by posting to the handler, because this code runs off the UI
			// thread.
			loadSongHandler.sendMessage(msg);
		}
	}

}
