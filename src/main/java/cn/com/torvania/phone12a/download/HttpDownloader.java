/*
 * Downloads files over HTTP into external storage. downloadDBFromHttp clears any old database file
 * and hands off to downloadDB, which streams the body into the file and posts the percent done as
 * Message.what to HomeActivity.downHandler. A one-shot timer task posts 200 if no percent has been
 * reached five seconds after the start, and a failed download also posts 200. downloadImgFromHttp
 * removes help.png and then decodes the image from the network at reduced size. download writes a
 * stream into a file unless that file already exists, and makeSDDir creates the shine/ directory.
 */
package cn.com.torvania.phone12a.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;

import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class HttpDownloader {

	private URL url = null;
	/**
	 * Database URL built from the GreatValue server address, port and path; it is the only URI
	 * downloadDBFromHttp passes to downloadDB.
	 */
	private String downloadDBURI = "http://"+GreatValue.HTTP_SERVER_IP+":"+GreatValue.HTTP_SERVER_PORT+GreatValue.KTV_DB;
	/**
	 * Content length of the current download and the divisor in the percent calculation; it starts
	 * at 1.
	 */
	private int size = 1;
	/**
	 * Running count of bytes written, compared with size to detect the end of the body.
	 */
	private int hasRead = 0;
	private int len = 0;
	/**
	 * Read chunk: each loop pass copies at most 4096 bytes.
	 */
	private byte[] buffer = new byte[4096];
	/**
	 * Last percent sent. timerTask reads it on the timer thread, so any value above 0 stops its
	 * 200 message.
	 */
	private int index = 0;
	/**
	 * Holds the latest message; both the download loop and timerTask assign it.
	 */
	private Message message = null;
	InputStream dbInputStream;
	OutputStream dbOutputStream;

	
	/**
	 * Runs timerTask once for each downloadDB call and is cancelled when a download fails.
	 */
	Timer timer = new Timer();
	
	/**
	 * 下载数据库文件到SD卡，并通过 HomeActivity.downHandler 发送下载进度
	 * 
	 * @param downUri
	 * @param fileName
	 * @return true, false when the download failed
	 */
	@SuppressLint("ParserError")
	public boolean downloadDB(String downUri, String fileName) {
		// index is reset so that timerTask, scheduled here to run once after 5 seconds and sending
		// 200 only while index <= 0, treats a fresh call as having no progress yet.
		index = 0;
		timer.schedule(timerTask, 5 * 1000);
		System.out.println("downloadDB....");
		try {
			URL url = new URL(downUri);
			System.out.println("downUri" + downUri);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();

			/** 下面是获取文件的长度 */
			size = conn.getContentLength();
			/** 获取下载文件的输入流 */
			dbInputStream = conn.getInputStream();
			FileUtils fu = new FileUtils();
			/** 文件在SD卡中保存的目录 */
			String relativeFilePath = Environment.getExternalStorageDirectory()
					+ "/" + "shine/";
			if (!fu.isFileExist(relativeFilePath)) {
				fu.createSDDir(relativeFilePath);
			}
			/** 利用输出流将文件保存的SD卡上面 */
			File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ fileName);
			dbOutputStream = new FileOutputStream(file);
			// read returns -1 at the end of the stream, which ends the loop; each chunk is written
			// before the counter and the percent are updated.
			while ((len = dbInputStream.read(buffer)) != -1) {
				dbOutputStream.write(buffer, 0, len);
				hasRead += len;

				// size*0.01 is the number of bytes in one percent; for example, size 2000 and
				// hasRead 1000 give 1000 / 20.0 = 50.
				index = (int) (hasRead / (size * 0.01));
				// Floating-point rounding of size*0.01 can leave the last chunk at 99 even though
				// every byte has arrived; this raises it to 100.
				if(index == 99 && hasRead == size){
					index = 100;
				}
				System.out.println("index="+index);
				// A new Message is made for each chunk, because a sent Message belongs to the
				// handler's queue.
				message = new Message();
				message.what = index;
				
				HomeActivity.downHandler.sendMessage(message);
			}
			dbOutputStream.flush();
			dbOutputStream.close();
			dbInputStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败: 通知网络问题, 不论是否已有进度; 5秒检查不必再发
			timer.cancel();
			// 200 is the same code timerTask sends, so the handler sees one value for both a stall
			// and a failure.
			HomeActivity.downHandler.sendEmptyMessage(200);
			return false;
		}
		return true;
	}
	/**
	 * download Img file
	 * @param imgUrl
	 * @return
	 */
	public Bitmap downloadImg(String  imgUrl){

		URL fileURL = null;
		Bitmap bitmap = null;
		try {
			fileURL = new URL(imgUrl);
		} catch (MalformedURLException err) {
			err.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			int length = conn.getContentLength();
			// -1 means the server sent no content length; the method then returns null without
			// decoding.
			if (length != -1) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes the image at half its width and half its height, a
				// quarter of the pixels.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	
	}
	/**
	 * download Img from http; an existing help.png is deleted first
	 * 
	 * @return
	 */
	public Bitmap downloadImgFromHttp(String downloadImgURI) {


		FileUtils fu = new FileUtils();
		String fileName = "shine/pic/help/help.png";
		Bitmap bitmap = null;

		if (!fu.isFileExist("shine/")) {
			makeSDDir();
		}
		if (fu.isFileExist(fileName)) {

			System.out.println("help.png 已经存在...");
			// When help.png cannot be deleted, nothing is downloaded and null is returned.
			boolean deleteFile = fu.deleteFile(fileName);
			if (deleteFile) {
				System.out.println("help.png 删除成功...");
				System.out.println("help.png 开始从新下载...");

				// downloadImg only decodes into memory; nothing is written to help.png here.
				bitmap = downloadImg(downloadImgURI);
			}
		} else {
			System.out.println("help.png 开始从新下载...");
			
			bitmap = downloadImg(downloadImgURI);

		}
		return bitmap;

	}
	/**
	 * download db file from http; an existing file is deleted first,
	 * returns false if it cannot be deleted
	 * 
	 * @return
	 */
	public boolean downloadDBFromHttp() {

		System.out.println("downloadDBFromHttp....");

		FileUtils fu = new FileUtils();
		String fileName = "shine/torvania.db";
		boolean flag = true;
		if (!fu.isFileExist("shine/")) {
			makeSDDir();
		}
		if (fu.isFileExist(fileName)) {

			System.out.println("torvania.db已经存在...");
			boolean deleteFile = fu.deleteFile(fileName);
			if (deleteFile) {
				System.out.println("torvania.db 删除成功...");
				System.out.println("torvania.db 开始从新下载...");

				// flag is false when the old file could not be deleted. Otherwise it is
				// downloadDB's result, false when the download failed.
				flag = downloadDB(downloadDBURI, fileName);
			} else {
				flag = false;
			}
		} else {

			flag = downloadDB(downloadDBURI, fileName);

		}
		return flag;

	}

	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return -1：下载失败或文件已存在 0：下载成功
	 */
	public int download(String urlStr, String path, String fileName) {
		System.out.println("down url==> " + urlStr);
		// -1 is returned when the file already exists, when the write returns null and when
		// anything throws; only a written file sets 0.
		int state = -1;

		// 执行下载将下载的文件转化为inputStream
		InputStream is = null;

		FileUtils fileUtils = new FileUtils();
		try {
			// The existence check uses fileName alone, while the write below uses both path and
			// fileName.
			if (fileUtils.isFileExist(fileName)) {
				return state;
			} else {
				is = getInputStreamFromURL(urlStr);
				// A null result from wirte2SDFromInput is what marks the write as failed.
				File resultFile = fileUtils.wirte2SDFromInput(path, fileName, is);

				// 判断下载是否成功
				if (resultFile == null) {
					return state;
				} else {
					state = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream on every path, including the early returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return state;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws IOException {
		InputStream is = null;

		URL url = new URL(urlStr);
		// The caller owns the returned stream and has to close it.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		is = connection.getInputStream();
		return is;
	}

	/**
	 * 在SD卡上创建目录 shine/
	 * 
	 * @return
	 */
	private boolean makeSDDir() {
		FileUtils fu = new FileUtils();

		// Returns false only when createSDDir gives back null; a directory that already exists
		// counts as success.
		if (!fu.isFileExist("shine/")) {
			File file = fu.createSDDir("shine/");
			if (file == null) {
				System.out.println("创建SD卡目录 /shine/ 失败...");
				return false;
			}
		}
		return true;

	}
	/**
	 * downloadDB 开始5秒后仍没有进度时发送 200 消息
	 */
	TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {
			message = new Message();
			System.out.println("timerTask=>");
			System.out.println("index="+message.what);
			// If index is still 0 or below five seconds after downloadDB started, no percent was
			// reached, so the handler gets 200.
			if(index <= 0){
				try {
					message.what = 200;
					System.out.println("HomeActivity.downHandler.sendMessage()");
					// The empty catch swallows any failure of the send, such as a null handler, so
					// the timer thread is not ended by it.
					HomeActivity.downHandler.sendMessage(message);
				} catch (Exception e) {
				}
				
			
			}
		}
	};
}
