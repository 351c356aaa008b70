package cn.com.torvania.phone12a.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 房间服务器的Http请求, 一个请求一个URL: http://ip:port/命令=参数, 如 /SINGERIMAGE=歌手名
 */
public class HttpSendServer {

	// 选歌类型: 点歌
	public static final int SELECT_SONG = 1;

	/**
	 * In milliseconds; used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 3 * 1000;

	private String serverIP;
	private String serverPort;

	public HttpSendServer(String ip, String port) {
		this.serverIP = ip;
		this.serverPort = port;
	}

	/**
	 * 打开命令的Http连接, 服务器不回答 200 时返回 null
	 */
	private HttpURLConnection openConnection(String command) throws IOException {
		// The host and port are inserted as given and the command follows the first slash; for
		// example, LOGIN=1234 becomes .../LOGIN=1234.
		URL url = new URL("http://" + serverIP + ":" + serverPort + "/" + command);
		System.out.println("http send=> " + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// getResponseCode sends the request; any status other than 200 disconnects and returns
		// null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn;
	}

	/**
	 * 发送命令, 返回服务器的回答(UTF-8文本), 请求失败时返回空串
	 */
	private String send(String command) {
		try {
			HttpURLConnection conn = openConnection(command);
			if (conn == null) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two reads stays intact.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Timeouts and refused connections arrive here as IOException and become the empty
			// string.
			return "";
		}
	}

	/**
	 * 用验证码登录房间, 返回房间号, 验证码失效时 "ERROR", 关房时 "CLOSE"; 服务器无法访问也返回 "ERROR"
	 */
	public String sendLogin(String code) {
		// Trimmed so that a trailing newline or spaces are not part of the room number; an empty
		// reply, which includes any failed request, becomes ERROR.
		String result = send("LOGIN=" + code).trim();
		return result.isEmpty() ? "ERROR" : result;
	}

	/**
	 * 请求已点歌曲列表, 服务器通过socket推送
	 */
	public void requestSelectSongSList() {
		send("SELECTEDSONG");
	}

	public void selectSong(String songId, int type) {
		// type is sent as its number; for example, SELECT_SONG gives SELECTSONG=<id>&TYPE=1.
		send("SELECTSONG=" + songId + "&TYPE=" + type);
	}

	/**
	 * 下载歌手图片, 没有图片时返回 null
	 */
	public Bitmap requestSingerImage(String singerName) {
		try {
			HttpURLConnection conn = openConnection("SINGERIMAGE="
					+ URLEncoder.encode(singerName, "UTF-8"));
			if (conn == null) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the body is not an image, so callers see it the same
			// way as a missing image.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 请求图片列表(ktv_picture、sale_picture、fire_picture、help_picture), 返回XML
	 */
	public String requestImage(String kind) {
		// Returns the raw reply, or an empty string on failure.
		return send("IMAGE=" + kind);
	}

	public void sendGameCMD(int cmd) {
		send("GAMECMD=" + cmd);
	}

	public void sendShakeGame(int object, int state) {
		// Both values are sent as decimal numbers; for example, object 2 and state 1 give
		// SHAKEGAME=2&STATE=1.
		send("SHAKEGAME=" + object + "&STATE=" + state);
	}
}
