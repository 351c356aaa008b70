/*
 * Connects to the socket server and logs in away from the UI thread, then reports the result on
 * the UI thread. doInBackground starts the connection and waits two seconds. Only if the shared
 * socket is connected does it ask the HTTP server to log in with the verification code and keep
 * the returned room name. onPostExecute shows a toast for the result. For a real room name it also
 * signals LoginActivity and sets the global login and room state.
 */
package cn.com.torvania.phone12a.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import cn.com.torvania.phone12a.activity.LoginActivity;
import cn.com.torvania.phone12a.value.GreatValue;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class ConnectSocketTask extends AsyncTask<String, Integer, SocketClient> {

	private Context context;
	SocketClient socketClient;
	String roomName;
	public ConnectSocketTask (Context context){
		
		this.context = context;
	}
	@Override
	protected SocketClient doInBackground(String... params) {
		
		// Port 9000 is fixed here, while the IP comes from GreatValue.
		socketClient = new SocketClient(GreatValue.SOCKET_SERVER_IP,9000);
		socketClient.connectSocketServer();
		try {
			// connectSocketServer connects on its own thread and returns at once; this two-second
			// wait matches its two-second connect timeout before the check below.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(SocketClient.isConnected()){
			System.out.println("SocketClient.isConnected()");
			HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
			roomName = httpSendServer.sendLogin(GreatValue.VERIFICATION_CODE);
		}
		return socketClient;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(SocketClient result) {
		super.onPostExecute(result);
		// roomName is null when the socket was not connected at the check in doInBackground, even
		// if it has connected since; no login was sent then.
		if(SocketClient.isConnected() && roomName != null){
			Toast.makeText(context, "socket 连接["+GreatValue.SOCKET_SERVER_IP+"] 成功!",	Toast.LENGTH_SHORT).show();
			// "ERROR" and "CLOSE" are the two replies that mean no login; any other string is
			// taken as the room number.
			if(roomName.equals("ERROR")){
				Toast.makeText(context, "登录失败! 验证码失效请重新生成...",	Toast.LENGTH_SHORT).show();
			}else if(roomName.equals("CLOSE")){
				Toast.makeText(context, "该房间现在处于关房状态,请稍后登陆.",	Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "登录成功! 房间号为 ["+roomName+"]",	Toast.LENGTH_SHORT).show();
				// LoginActivity is signalled before the global flags are set.
				LoginActivity.loginHandler.sendMessage(new Message());
				GreatValue.LOGIN_STATE = true;
				GreatValue.ROOM_STATE = "OPEN";
			}
		}else{
			Toast.makeText(context, "socket 连接["+GreatValue.SOCKET_SERVER_IP+"] 失败!",	Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
