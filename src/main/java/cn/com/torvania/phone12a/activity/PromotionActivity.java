/*
 * Shows promotion pictures from the server in a swipeable ViewPager. onCreate shows a warning when
 * the user is not logged in; otherwise it starts LoadImageThread and a progress dialog. The thread
 * fetches an XML list of image paths, saves it to shine/image.xml, parses it, downloads each image
 * into an ImageView and bitmapList, then messages loadImageHandler. That handler closes the dialog
 * and attaches MyAdapter to the pager only while hasImg is still true. The back key returns
 * through HomeActivityGroup and recycles the downloaded bitmaps.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.download.FileUtils;
import cn.com.torvania.phone12a.download.HttpDownloader;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.service.SocketClient;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * purpose : 促销
 *
 */
public class PromotionActivity extends Activity {
	final Intent intent = new Intent();

	private static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	public static Handler imageDownloadHander;
	/**
	 * Keeps every downloaded bitmap so the back key can recycle them.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	ProgressDialog progressDialog;
	/**
	 * Filled by LoadImageThread and read by MyAdapter and ScrollTask; stays null until a list with
	 * at least one child node has been parsed.
	 */
	private List<ImageView> imageViews;

	// 滚动图片

	private ViewPager viewPager;
	private int[] imageResId;
	/**
	 * Index of the shown page; written by the page listener and ScrollTask, and read by handler.
	 */
	private int currentItem = 0;
	/**
	 * Starts true and is cleared only by the failure paths in LoadImageThread; it decides whether
	 * the pager gets an adapter.
	 */
	private boolean hasImg = true;
	private ScheduledExecutorService scheduledExecutorService;
	PagerAdapter adapter = new MyAdapter();

	private TextView tv_title;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----fire page--------");
		initUI();
		if(!GreatValue.LOGIN_STATE){
			Toast.makeText(PromotionActivity.this, "请先登录...", 300).show();
		}else{
			Thread startFireThread = new LoadImageThread();
			startFireThread.start();
			showProgressDialog();
		}
	}

	/**
	 * Uses HomeActivityGroup.group rather than this activity as the dialog's context. The user
	 * cannot cancel the dialog, so only LoadImageHandler closes it.
	 */
	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示", "正在加载,请稍后...",
				true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Sets a fixed 327 by 205 window with the progress_dialog background.
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.progress_dialog);
		progressDialog.setCancelable(false);

	}

	class LoadImageThread extends Thread {

		@Override
		public void run() {
			// When not connected the handler is still notified, so the progress dialog closes.
			if (SocketClient.isConnected()) {
				HttpSendServer httpSendServer = new HttpSendServer(
						GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
				// 设置Http连接基础设置

				String imgStr = httpSendServer.requestImage("sale_picture");
				FileUtils fileUtils = new FileUtils();
				String imgFileName = "shine" + File.separator + "image"
						+ ".xml";

				// The old copy is deleted first, so a stale list is never parsed.
				if (fileUtils.isFileExist(imgFileName)) {
					fileUtils.deleteFile(imgFileName);
				}

				DocumentBuilderFactory factory = null;
				DocumentBuilder builder = null;
				Document document = null;
				File introFile;
				try {
					introFile = fileUtils.createSDFile(imgFileName);
					FileWriter fileWriter = new FileWriter(introFile);
					fileWriter.write(imgStr);
					fileWriter.flush();
					fileWriter.close();

					// Any exception in this block leaves document null, which the check below
					// sends down the no-images path.
					factory = DocumentBuilderFactory.newInstance();
					// 不展开实体引用
					factory.setExpandEntityReferences(false);

					builder = factory.newDocumentBuilder();
					document = builder.parse(introFile);
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (document == null) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
					return;
				}
				NodeList sNodeList = document.getDocumentElement()
						.getElementsByTagName("FileName");
				// Only the first FileName element is read; its children are the image entries,
				// mixed with whitespace text nodes.
				NodeList fileNodeList = sNodeList.item(0).getChildNodes();
				if (fileNodeList.getLength() == 0) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
				} else {
					HttpDownloader httpDownloader = new HttpDownloader();
					imageViews = new ArrayList<ImageView>();
					for (int i = 0; i < fileNodeList.getLength(); i++) {
						if (!(fileNodeList.item(i) instanceof Element))
							continue;// 跳过标签之间的空白文本
						Element element = (Element) fileNodeList.item(i);
						ImageView image=new ImageView(PromotionActivity.this);
						Bitmap introductionBitmap = httpDownloader
								.downloadImg("http://"
										+ GreatValue.HTTP_SERVER_IP
										+ ":"
										+ GreatValue.HTTP_SERVER_PORT
										+ element.getAttribute("name"));
						image.setImageBitmap(introductionBitmap);
						bitmapList.add(introductionBitmap);
						image.setScaleType(ScaleType.CENTER_INSIDE);
						imageViews.add(image);

					}
					loadImageHandler.sendMessage(new Message());
				}
			} else {
				// 未连接: 关闭进度框, 提示没有图片
				hasImg = false;
				loadImageHandler.sendMessage(new Message());
			}
		}
	}

	/**
	 * Created on the main thread during field setup, so its messages run there and may touch
	 * views.
	 */
	Handler loadImageHandler = new LoadImageHandler();

	public class LoadImageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("-------ImageDownloadHander-----------");
			// The dialog is dismissed on every message, success or not, which is why each failure
			// path in the thread still sends one.
			progressDialog.dismiss();
			viewPager = (ViewPager) findViewById(R.id.vp);
			if (hasImg) {
				// notifyDataSetChanged makes the pager read getCount again after imageViews was
				// filled.
				viewPager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// 设置一个监听器，当ViewPager中的页面改变时调用
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			} else {
				Toast.makeText(PromotionActivity.this, "no images",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 换行切换任务
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps around, so with 3 images the order is 0, 1, 2, 0. This runs off the main
				// thread, so the page change is posted to handler rather than made here.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * 
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * This method will be invoked when a new page becomes selected. position: 新页位置
		 */
		public void onPageSelected(int position) {
			// Keeps currentItem on the page the user swiped to, so an automatic advance continues
			// from there.
			currentItem = position;
			oldPosition = position;
		}
	}

	/**
	 * 
	 * 填充ViewPager页面的适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Returns the ImageView itself as the page key, which is why isViewFromObject compares by
		 * identity and destroyItem removes that same object.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	/**
	 * The help_page layout supplies the ViewPager with id vp that LoadImageHandler looks up.
	 */
	private void initUI() {
		setContentView(R.layout.help_page);
		System.out.println("IntroductionActivity...initUI()...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			// Bitmaps are recycled after the group has gone back; the isRecycled check skips any
			// bitmap already recycled by an earlier back press.
			for (int i = 0; i < bitmapList.size(); i++) {
				if(!bitmapList.get(i).isRecycled()){
					bitmapList.get(i).recycle();
					System.gc();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
