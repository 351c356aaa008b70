/*
 * Keeps one static socket connection to the server, reads its messages and keeps the connection
 * alive. connectSocketServer connects on a new thread with a two-second timeout and starts a
 * SocketThread to read lines. It also schedules a check that first runs after two seconds and then
 * every five. Each check reports 1 or 0 to MainActivity.socketConnectHandler and reconnects with a
 * new reader thread when the probe in isConnected fails. The reader saves each recognised one-line
 * data message to an XML file under shine/ and signals the screen that shows it; a room close
 * message instead updates global state and notifies HomeActivity.
 */
package cn.com.torvania.phone12a.service;

import android.annotation.SuppressLint;
import android.os.Message;

import cn.com.torvania.phone12a.activity.HelpActivity;
import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.activity.MainActivity;
import cn.com.torvania.phone12a.activity.SelectedSongListActivity;
import cn.com.torvania.phone12a.download.FileUtils;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SocketClient 类 功能： 负责Socket与远程SocketServer连接。 从Socket接受消息。 把接受到的消息，发送给UIHandler，由Handler处理消息
 */
public class SocketClient {

	/**
	 * Static, so isConnected and every SocketThread see whichever connection any instance made
	 * most recently.
	 */
	public static Socket socketClient;
	public static SocketThread socketThread;
	String socketServerIP;
	int socketServerPort;
	BufferedReader br = null;
	InputStream inputStream;

	/**
	 * Static and created only once, so repeated connectSocketServer calls add more periodic tasks
	 * to the same timer.
	 */
	public static Timer connectTimer;

	/**
	 * 保存服务端地址和端口
	 * 
	 * @param ServerIP
	 *            服务端IP地址
	 * @param httpServerPort
	 *            端口
	 */
	public SocketClient(String ServerIP, int httpServerPort) {
		this.socketServerIP = ServerIP;
		this.socketServerPort = httpServerPort;
	}

	/**
	 * 获取socket线程
	 * @return
	 */
	private SocketThread getSocketThread() {
		// Returns the existing thread when one is set; connectSocketServer clears the field first,
		// so a new thread is made there.
		if(socketThread == null){
			socketThread = new SocketThread();
		}
		return socketThread;
	}

	/**
	 * 建立socket服务端连接，连接成功后启动读取线程，并定时检查连接、断开时重连
	 */
	public void connectSocketServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socketClient = new Socket();
					socketClient.getKeepAlive();
					try {
						socketClient.connect(new InetSocketAddress(
								socketServerIP, socketServerPort), 2 * 1000);
					} catch (SocketTimeoutException se) {
						// Returns before the timer is scheduled, so a first attempt that times out
						// leaves no periodic check from this call; isConnected then reports false
						// because the field is null.
						socketClient.close();
						socketClient = null;
						return;
					}
					// Set before the reader starts, because SocketThread builds its Scanner from
					// this field.
					inputStream = socketClient.getInputStream();

					// The reader thread is replaced, because a Thread can be started only once; a
					// live one is interrupted first. An interrupt does not stop a read that is
					// blocked on the old stream.
					if (socketThread != null) {
						if (socketThread.isAlive()) {
							socketThread.interrupt();
						}
						socketThread = null;
					}
					// 开启读取线程
					socketThread = getSocketThread();
					socketThread.start();

					if (connectTimer == null) {
						connectTimer = new Timer();
					}
					
					// 每5秒检查一次连接状态
					connectTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (MainActivity.socketConnectHandler != null) {
								if (isConnected()) {
									MainActivity.socketConnectHandler
											.sendEmptyMessage(1);
								} else {
									MainActivity.socketConnectHandler
											.sendEmptyMessage(0);
									// On reconnect a new SocketThread reads the new stream; the
									// old one ends with the old connection.
									socketClient = new Socket();
									try {
										socketClient.getKeepAlive();
										socketClient.connect(
												new InetSocketAddress(
														socketServerIP,
														socketServerPort),
												2 * 1000);

										inputStream = socketClient
												.getInputStream();
										socketThread = new SocketThread();
										socketThread.start();
									} catch (SocketException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// br is rebuilt only in this reconnect path; readFromServer
									// reads through it.
									br = new BufferedReader(
											new InputStreamReader(inputStream));
								}
							}
						}
					}, 2 * 1000, 5 * 1000);

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 是否仍然连接
	 * 
	 * @return
	 */
	public static boolean isConnected() {
		boolean flag = false;
		if(socketClient != null){
			try {
				// Sends one byte of TCP urgent data, which throws once the connection is broken;
				// Socket.isConnected alone stays true after a successful connect.
				socketClient.sendUrgentData(0xFF);
			} catch (Exception ex) {
				flag = false;
				return flag;
			}
			flag = socketClient.isConnected();
		}
		return flag;
	}

	/**
	 * 读取服务器返回的数据
	 * 
	 * @return
	 */
	private String readFromServer() {
		String str = null;
		try {
			// Reads one line; the result is null at the end of the stream or after an IOException.
			str = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;

	}

	public class SocketThread extends Thread {

		@SuppressLint({ "ParserError", "ParserError" })
		@Override
		public void run() {

			// The Scanner wraps the stream that is current when the thread starts, so each thread
			// reads only its own connection.
			Scanner scan = new Scanner(inputStream);
			File xmlFile = null;
			FileWriter fileWriter;
			FileUtils fu = new FileUtils();
			String fileName = "";
			StringBuffer sb = new StringBuffer();
			try {
				// The loop ends when the server closes the stream, or through an exception such
				// as a write failure.
				while (scan.hasNext()) {
					if (scan.hasNext()) {
				
						String nextLine = scan.nextLine();
						System.out.println(nextLine);
						// 处理关房消息
						if (nextLine
								.contains("<data><mark>RoomState</mark><state>close</state></data>")) {
							GreatValue.ROOM_STATE = "CLOSE";
							GreatValue.IS_RELOGIN = false;
							GreatValue.LOGIN_STATE = false;

							HomeActivity.handleRoomCloseHandler.sendEmptyMessage(0);
							sb = new StringBuffer();
						} else if (nextLine.endsWith("</data>")
								&& nextLine.startsWith("<data>") ) {
							if (nextLine.startsWith("<data>")) {
								sb = new StringBuffer();
								sb.append(nextLine);
							}
							if (nextLine.contains("</data>")) {
								
								// The mark selects the target file; a line with any other mark is
								// dropped and the loop moves on.
								if(sb.toString().contains("<mark>NewSelectSong</mark>")){
									fileName = "shine/selectedsong.xml";
								}else if(sb.toString().contains("<mark>ServiceImageName</mark>")){
									fileName = "shine/image.xml";
								}else if (sb.toString().contains("<mark>ButtonStateNewValue</mark>")) {
									fileName = "shine/buttonstate.xml";
								}else{
									sb = new StringBuffer();
									continue;
								}
								
								 // The old file is removed so that createSDFile writes a fresh
								 // one.
								 if(fu.isFileExist(fileName)){
									 fu.deleteFile(fileName);
								 }
								xmlFile = fu.createSDFile(fileName);
								fileWriter = new FileWriter(xmlFile);
								// 7 is the length of "</data>", so the text ends right after the
								// first closing tag; for "<data>x</data>" the tag starts at index
								// 7 and the cut is at 14, which is the whole line.
								System.out.println(sb.toString().substring(0,
										sb.indexOf("</data>")+7));
								fileWriter.write(sb.toString().substring(0,
										sb.indexOf("</data>")+7));
								fileWriter.flush();
								fileWriter.close();
								// Handlers are signalled only after the file is closed, so they
								// see its full content; each one is checked for null because it
								// may not be set.
								if("shine/buttonstate.xml".equals(fileName)){
									if(MainActivity.buttonStateHandler != null){
										MainActivity.buttonStateHandler.sendMessage(new Message());
									}
								}else if("shine/selectedsong.xml".equals(fileName)){
									if(SelectedSongListActivity.updateListSongViewHandler != null){
										SelectedSongListActivity.updateListSongViewHandler.sendMessage(new Message());
									}
									if(MainActivity.selectedSongHandler != null){
										MainActivity.selectedSongHandler.sendMessage(new Message());
									}
								}else if("shine/image.xml".equals(fileName)){
									if (HelpActivity.imageDownloadHander!=null) {
										HelpActivity.imageDownloadHander.sendMessage(new Message());
									}
								}

							}
						}else{
							// Any other line clears the buffer, so no partial message carries over
							// to the next line.
							sb = new StringBuffer();
						}
					}
				}

			} catch (Exception ex) {
				// 读取出错: 关闭连接, 由定时器重连并开启新的读取线程
				ex.printStackTrace();
				try {
					socketClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		}

	}
}
