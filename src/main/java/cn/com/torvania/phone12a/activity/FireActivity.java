/*
 * Shows a swipeable gallery of the images the server lists for the "fire_picture" request, but
 * only after login. onCreate starts LoadImageThread, which fetches the list, saves it as
 * shine/image.xml, parses it, and downloads each image into imageViews and bitmapList. The thread
 * then posts one message to loadImageHandler. On the UI thread, that handler closes the progress
 * dialog and binds MyAdapter to the pager. hasImg carries a failed or empty outcome from the
 * thread to the handler. Pressing back leaves through HomeActivityGroup and recycles the
 * downloaded bitmaps.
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

public class FireActivity extends Activity {
	public static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<ImageView> imageViews; // 滑动的图片集合
	private int[] imageResId; // 图片ID
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 图片集合，要释放资源
	private TextView tv_title;
	private int currentItem = 0;
	/**
	 * Cleared by the loading thread when the list cannot be fetched or parsed, or is empty.
	 * LoadImageHandler reads it to choose between binding the pager and showing a toast.
	 */
	private boolean hasImg = true;
	PagerAdapter adapter = new MyAdapter();
	final Intent intent = new Intent();

	public static Handler imageDownloadHander;

	private ScheduledExecutorService scheduledExecutorService;

	ProgressDialog progressDialog;
	/**
	 * Runs on the UI thread and moves the pager to currentItem. ScrollTask posts here instead of
	 * touching the pager from its own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			viewPager.setCurrentItem(currentItem);

		}
	};
	/**
	 * Created while the activity is built on the UI thread, so its messages are handled there.
	 * They run only after onCreate returns, so progressDialog is already set even though the
	 * thread starts before the dialog is shown.
	 */
	Handler loadImageHandler = new LoadImageHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----fire page--------");

		initUI();// 初始化界面
		// Without login nothing is fetched and no dialog opens, so the pager never gets an
		// adapter.
		if (!GreatValue.LOGIN_STATE) {
			Toast.makeText(FireActivity.this, "请先登录...", 300).show();
		} else {
			Thread loadImageThread = new LoadImageThread();
			loadImageThread.start();

			showProgressDialog();
		}

	}

	private void showProgressDialog() {
		// The dialog belongs to HomeActivityGroup.group, not this activity. setCancelable(false)
		// below overrides the cancelable true passed here, so only LoadImageHandler closes the
		// dialog.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示",
				"正在加载,请稍后...", true, true);
		progressDialog.getWindow().setWindowAnimations(-1);// 不要动画
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.progress_dialog);
		progressDialog.setCancelable(false);
	}

	private void initUI() {
		this.setContentView(R.layout.help_page);

		System.out.println("IntroductionActivity...initUI()...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. Navigation goes through HomeActivityGroup first, then each bitmap
		// not already recycled is freed; the isRecycled check stops a second back press from
		// recycling twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			for (int i = 0; i < bitmapList.size(); i++) {// 释放资源
				if (!bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();// 回收图片所占的内存
					System.gc();// 提醒系统及时回收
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

	public class LoadImageHandler extends Handler {// 使用Handler更新UI
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			System.out.println("-------ImageDownloadHander-----------");
			progressDialog.dismiss();// 关闭进度条显示框

			// The pager is looked up here rather than in initUI, so viewPager stays null until the
			// first message arrives.
			viewPager = (ViewPager) findViewById(R.id.vp);

			if (hasImg) {
				viewPager.setAdapter(adapter);// 为ViewPager设置adapter
				hasImg = true;
				adapter.notifyDataSetChanged();
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			} else {
				Toast.makeText(FireActivity.this, "no images", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 加载轮播图片
	 * 
	 */
	class LoadImageThread extends Thread {
		@Override
		public void run() {
			// Each path that finishes sends exactly one message to loadImageHandler, which is what
			// dismisses the progress dialog.
			if (SocketClient.isConnected()) {
				HttpSendServer hss = new HttpSendServer(
						GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
				// The response is written to shine/image.xml and then parsed back from that file.
				// Any older copy is deleted first, so the file holds only this response.
				String imgStr = hss.requestImage("fire_picture");
				FileUtils fileUtils = new FileUtils();
				String imgFileName = "shine/image.xml";
				if (fileUtils.isFileExist(imgFileName))
					fileUtils.deleteFile(imgFileName);
				Document document = null;
				try {
					File imgFile = fileUtils.createSDFile(imgFileName);
					FileWriter fileWriter = new FileWriter(imgFile);
					fileWriter.write(imgStr);
					fileWriter.flush();
					fileWriter.close();// 释放资源

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						// With DOCTYPE declarations forbidden, the response cannot declare
						// entities for the parser to expand. A parser without this feature skips
						// the setting and parses as before.
						factory.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);
					} catch (ParserConfigurationException e) {
						// 解析器不支持该特性
					}
					DocumentBuilder builder;
					builder = factory.newDocumentBuilder();
					document = builder.parse(imgFile);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An unreadable or missing image list reports no images. An XML with no FileName
				// element still throws at item(0).
				if (document == null) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
					return;
				}
				NodeList items = document.getDocumentElement()
						.getElementsByTagName("FileName");
				// Only the first FileName element is read. getLength also counts whitespace text
				// nodes, so a FileName holding only whitespace passes the check below and leaves
				// imageViews empty while hasImg stays true.
				NodeList images = items.item(0).getChildNodes();

				if (images.getLength() == 0) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
				} else {
					HttpDownloader hdl = new HttpDownloader();
					// The list is created only here, on this thread, so getCount throws until a
					// non-empty image list has loaded.
					imageViews = new ArrayList<ImageView>();
					for (int i = 0; i < images.getLength(); i++) {
						if (!(images.item(i) instanceof Element))
							continue;// 跳过标签之间的空白文本
						Element img = (Element) images.item(i);

						ImageView iv = new ImageView(FireActivity.this);

						Bitmap introductionBitmap = hdl
								.downloadImg("http://"
										+ GreatValue.HTTP_SERVER_IP + ":"
										+ GreatValue.HTTP_SERVER_PORT
										+ img.getAttribute("name"));
						iv.setImageBitmap(introductionBitmap);
						// Kept here so onKeyDown can recycle it when the page is left.
						bitmapList.add(introductionBitmap);// 放入图片集合
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						imageViews.add(iv);
					}
					// One message once every image is in the list, so the pager never reads it
					// while this thread is still adding to it.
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
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */

		@Override
		public void onPageSelected(int position) {
			// Recording the selected page lets ScrollTask continue from wherever the user swiped.
			currentItem = position;
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * 用于实现图片轮流播放的自定义任务类(重复)
	 * 
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps from the last page to the first. With 3 images, currentItem 2 becomes (2 +
				// 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// The pager is not touched on this thread; the message makes handler move it on
				// the UI thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

}
