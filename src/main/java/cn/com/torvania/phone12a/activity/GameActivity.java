/*
 * Turns a screen of seven image buttons into remote game commands. Each click is mapped from its
 * view id to a GreatValue code and sent over HTTP to the configured server, but only while
 * SocketClient reports a connection.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.service.SocketClient;
import cn.com.torvania.phone12a.value.GreatValue;

public class GameActivity extends Activity {
	ImageButton topImageButton, leftImageButton, bottomImageButton,
			rightImageButton, okImageButton, backImageButton,
			openOrCloseImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_game);

		// 实例化控件
		topImageButton = (ImageButton) findViewById(R.id.btn_game_top);
		leftImageButton = (ImageButton) findViewById(R.id.btn_game_left);
		bottomImageButton = (ImageButton) findViewById(R.id.btn_game_bottom);
		rightImageButton = (ImageButton) findViewById(R.id.btn_game_right);
		okImageButton = (ImageButton) findViewById(R.id.btn_game_ok);
		backImageButton = (ImageButton) findViewById(R.id.btn_game_back);
		openOrCloseImageButton = (ImageButton) findViewById(R.id.btn_game_open_or_close);

		// 添加监听
		topImageButton.setOnClickListener(cmdOnClickListener);
		leftImageButton.setOnClickListener(cmdOnClickListener);
		bottomImageButton.setOnClickListener(cmdOnClickListener);
		rightImageButton.setOnClickListener(cmdOnClickListener);
		okImageButton.setOnClickListener(cmdOnClickListener);
		backImageButton.setOnClickListener(cmdOnClickListener);
		openOrCloseImageButton.setOnClickListener(cmdOnClickListener);
	}

	/**
	 * 把按键对应的游戏指令码发送给服务器
	 */
	OnClickListener cmdOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			// 0 stands for "no mapped button". A click that leaves cmd at 0 sends nothing, so a
			// game constant equal to 0 could never be sent.
			int cmd = 0;
			switch (viewID) {
			case R.id.btn_game_ok:
				cmd = GreatValue.GAME_OK;
				break;
			case R.id.btn_game_left:
				cmd = GreatValue.GAME_LEFT;
				break;
			case R.id.btn_game_top:
				cmd = GreatValue.GAME_TOP;
				break;
			case R.id.btn_game_bottom:
				cmd = GreatValue.GAME_BOTTOM;
				break;
			case R.id.btn_game_right:
				cmd = GreatValue.GAME_RIGHT;
				break;
			case R.id.btn_game_back:
				cmd = GreatValue.GAME_BACK;
				break;
			case R.id.btn_game_open_or_close:
				cmd = GreatValue.GAME_OPEN_OR_CLOSE;
				break;
			}

			// A new HttpSendServer is built for every click, and the send runs on the UI thread
			// inside onClick. When there is no connection, the press is dropped without any
			// message to the user.
			if (SocketClient.isConnected() && (cmd!=0)) {
				HttpSendServer hss = new HttpSendServer(
						GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
				hss.sendGameCMD(cmd);
			}
		}
	};

}
