/*
 * Acts as the launch screen. It records the display size in GreatValue, copies the bundled demo
 * database on the first run, and offers two ways in: the room button opens LoginActivity, and the
 * demo button opens MainActivity directly without a login. The screen stays open beneath them
 * until a message on handleRoomCloseHandler finishes it.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页: 进入房间(登录)或演示模式
 */
public class StartActivity extends Activity {

	/**
	 * An absolute path in the app's private data directory; whether this file exists is the only
	 * check that decides if the copy runs.
	 */
	private static final String DEMO_DB = "/data/data/cn.com.torvania.phone12a/databases/demo.db";

	/**
	 * 登录成功打开主界面后, LoginActivity 发消息关闭启动页
	 */
	public static Handler handleRoomCloseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// 屏幕分辨率, 列表底部"加载更多"的宽度用到
		Display display = getWindowManager().getDefaultDisplay();
		GreatValue.DISPLAY_WIDTH = display.getWidth();
		GreatValue.DISPLAY_HEIGHT = display.getHeight();

		copyDemoDataBase();

		// Reassigned on every onCreate, so the static handler always refers to the newest start
		// screen.
		handleRoomCloseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message finishes this screen; the message itself is never read.
				finish();
			}
		};

		findViewById(R.id.btn_start_room).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
			}
		});

		// 演示模式: 不登录, 使用内置的演示数据库
		findViewById(R.id.btn_start_demo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, MainActivity.class));
			}
		});
	}

	/**
	 * 第一次启动时把 res/raw/demo 复制为 HomeActivity 打开的演示数据库
	 */
	private void copyDemoDataBase() {
		File dbFile = new File(DEMO_DB);
		// Any existing file is kept, so the copy runs only until the file is there.
		if (dbFile.exists()) {
			return;
		}
		// Creates the databases directory, which a fresh install may not have yet.
		dbFile.getParentFile().mkdirs();
		try {
			InputStream is = getResources().openRawResource(R.raw.demo);
			OutputStream os = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 at the end of the resource.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			// A failed copy is only printed, and onCreate goes on to set up the buttons.
			e.printStackTrace();
		}
	}
}
