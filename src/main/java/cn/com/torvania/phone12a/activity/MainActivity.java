/*
 * Hosts the main screen: a top bar with back and home buttons, a content area that runs
 * HomeActivityGroup as an embedded activity, and a counter of selected songs. Other components
 * reach it through its static Handlers. The back, home and selected-songs buttons act on
 * HomeActivityGroup.group and push views onto its shared idList. The button-state and
 * selected-song handlers re-read XML files from external storage into GreatValue fields and
 * refresh the counter.
 */
package cn.com.torvania.phone12a.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.download.FileUtils;
import cn.com.torvania.phone12a.value.GreatValue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 主界面: 顶部的返回、首页按钮, 中间(mygroup)运行 HomeActivityGroup, 底部是已点歌曲
 */
public class MainActivity extends ActivityGroup {

	/**
	 * what = 0: 打开了首页之上的页面, 显示返回、首页按钮; what = 1: 回到首页, 隐藏它们
	 */
	public static Handler homeButtonHandler;
	/**
	 * Any message shows a confirm dialog; the message content is never read, and only the positive
	 * button finishes this activity.
	 */
	public static Handler showQuitDialogHandler;
	/**
	 * SocketClient 每5秒检查一次连接: what = 1 已连接, 0 已断开
	 */
	public static Handler socketConnectHandler;
	/**
	 * Any message reloads the player state from shine/buttonstate.xml into GreatValue; the
	 * message's what is not checked.
	 */
	public static Handler buttonStateHandler;
	/**
	 * Any message recounts the selected songs from shine/selectedsong.xml and shows the number in
	 * selectedTextView.
	 */
	public static Handler selectedSongHandler;

	Button backButton;
	Button homeButton;
	TextView selectedTextView;
	/**
	 * Starts true, so a first report of "connected" shows no toast; only a change of state does.
	 */
	boolean isConnected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);

		backButton = (Button) findViewById(R.id.top_btn_back);
		homeButton = (Button) findViewById(R.id.top_btn_home);
		selectedTextView = (TextView) findViewById(R.id.textView_selected);
		// The handlers are built before the home group starts below, so pages started inside it
		// can already post to them.
		setUpHandler();
		setUpListeners();

		Intent intent = new Intent(this, HomeActivityGroup.class);
		// Runs HomeActivityGroup under the id homeGroup, then places its decor view in the mygroup
		// container so it fills it.
		Window window = getLocalActivityManager().startActivity("homeGroup", intent);
		LinearLayout container = (LinearLayout) findViewById(R.id.mygroup);
		container.addView(window.getDecorView(), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void setUpListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HomeActivityGroup.group.back();
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HomeActivityGroup.group.backToHome();
			}
		});
		// 已点歌曲页面, 与 HomeActivity 打开页面的方式相同
		findViewById(R.id.btn_main_selected).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When the selected list is already shown, the tap is ignored so the same page is
				// not pushed onto idList a second time.
				if (HomeActivityGroup.isSelectedPage) {
					return;
				}
				Intent intent = new Intent(MainActivity.this, SelectedSongListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window subActivity = HomeActivityGroup.group.getLocalActivityManager()
						.startActivity("selectedSong", intent);
				View view = subActivity.getDecorView();
				// The view goes onto the group's shared idList before it becomes the group's
				// content, the same way other pages are opened.
				HomeActivityGroup.idList.add(view);
				HomeActivityGroup.group.setContentView(view);
				HomeActivityGroup.isSelectedPage = true;
				// what 0 shows back and home, as for any page above the home page.
				homeButtonHandler.sendEmptyMessage(0);
			}
		});
	}

	private void setUpHandler() {
		homeButtonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any what other than 0 hides the buttons; INVISIBLE keeps their space in the
				// layout, so the bar does not shift.
				int visibility = msg.what == 0 ? View.VISIBLE : View.INVISIBLE;
				backButton.setVisibility(visibility);
				homeButton.setVisibility(visibility);
			}
		};

		showQuitDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				new AlertDialog.Builder(MainActivity.this).setMessage("确定要退出吗?")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		};

		socketConnectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 means connected, and any other value counts as disconnected. Example: the
				// messages 1, 1, 0, 0, 1 toast only at the third (disconnected) and the fifth
				// (reconnected).
				boolean connected = msg.what == 1;
				if (connected != isConnected) {
					isConnected = connected;
					Toast.makeText(MainActivity.this, connected ? "已重新连接到房间服务器"
							: "与房间服务器的连接已断开...", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 播放器状态: 按 GreatValue 的注释保存为文本
		buttonStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A missing file is created empty by createSDFile and fails to parse, giving null,
				// so the GreatValue fields keep their previous values.
				Document doc = parseSDFile("shine/buttonstate.xml");
				if (doc == null) {
					return;
				}
				// Each field gets the text of the first element with that tag.
				GreatValue.MIC_NUM = getValue(doc, "micNum");
				GreatValue.MUSIC_NUM = getValue(doc, "musicNum");
				GreatValue.TONE_NUM = getValue(doc, "toneNum");
				GreatValue.IS_MUTE = getValue(doc, "isMute");
				GreatValue.IS_TRACK = getValue(doc, "isTrack");
				GreatValue.IS_PLAY = getValue(doc, "isPlay");
			}
		};

		selectedSongHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Document doc = parseSDFile("shine/selectedsong.xml");
				// Without an info element there is nothing to count, and the shown number stays as
				// it was.
				if (doc == null || doc.getElementsByTagName("info").getLength() == 0) {
					return;
				}
				// The count is the number of child nodes of the first info element.
				GreatValue.SELECTED_SONG_COUNT = doc.getElementsByTagName("info").item(0)
						.getChildNodes().getLength();
				selectedTextView.setText(String.valueOf(GreatValue.SELECTED_SONG_COUNT));
			}
		};
	}

	private static String getValue(Document doc, String tagName) {
		return doc.getElementsByTagName(tagName).item(0).getTextContent();
	}

	/**
	 * 解析SD卡上 SocketClient 写下的XML文件, 失败时返回 null
	 */
	private static Document parseSDFile(String fileName) {
		// Any failure, from storage or from parsing, is printed and turned into null, which both
		// handlers treat as "leave the state unchanged".
		try {
			FileUtils fileUtils = new FileUtils();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(fileUtils.createSDFile(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
