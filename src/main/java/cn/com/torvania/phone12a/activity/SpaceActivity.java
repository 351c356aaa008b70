/*
 * Shows a swipeable pager of images that the server lists and serves over HTTP. When the user is
 * logged in, onCreate starts LoadImageThread and shows a progress dialog. The thread fetches an
 * XML list of image names, writes it to a file, parses it and downloads each image into an
 * ImageView. It then posts a single message to LoadImageHandler on the UI thread, which closes the
 * dialog and either attaches the pager adapter or shows a "no images" toast. hasImg, imageViews
 * and bitmapList are written by the thread before that message is sent and are read only after it
 * arrives.
 */
package cn.com.torvania.phone12a.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("ParserError")
public class SpaceActivity extends Activity {
	private TextView tv_title;
	final Intent intent = new Intent();
	public static Handler imageDownloadHander;
	private static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	private int[] imageResId;
	private List<ImageView> imageViews;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Holds every downloaded bitmap so the back key can recycle them all.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	/**
	 * Index of the selected page: written by MyPageChangeListener and advanced by ScrollTask
	 * before the pager is moved to it.
	 */
	private int currentItem = 0;

	/**
	 * Starts true and is cleared by the loader thread when there is no connection, the XML cannot
	 * be parsed, or the list has no children; the handler reads it only after the thread's
	 * message.
	 */
	private boolean hasImg = true;
	/**
	 * Built with the activity but attached to the pager only when hasImg is still true, so
	 * getCount never runs before imageViews exists.
	 */
	PagerAdapter adapter = new MyAdapter();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----space page--------");
		initUI();

		if (!GreatValue.LOGIN_STATE) {
			// When not logged in, no thread or dialog is started and the pager stays empty.
			Toast.makeText(this, "请先登录...", 300).show();
		} else {
			// Network and file work runs off the UI thread; results return only through
			// loadImageHandler.
			Thread loadImageThread = new LoadImageThread();
			loadImageThread.start();

			// loadImageHandler was built on the main thread, so its message is handled only after
			// onCreate returns and progressDialog is already assigned when dismiss() runs.
			showProgressDialog();
		}

	}

	ProgressDialog progressDialog;

	private void showProgressDialog() {
		// Uses the hosting group activity as the dialog's context rather than this embedded
		// activity.
		progressDialog = ProgressDialog.show(HomeActivityGroup.group, "提示",
				"正在加载,请稍后...", true, true);
		progressDialog.getWindow().setWindowAnimations(-1);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		// Fixed window size in pixels, matched to the progress_dialog background.
		progressDialog.getWindow().setLayout(327, 205);
		progressDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.progress_dialog);
		// Overrides the cancelable flag passed to show(), so only the loader's message can close
		// the dialog.
		progressDialog.setCancelable(false);
	}

	private void initUI() {
		// The layout must hold a ViewPager with id vp, which the handler looks up later.
		setContentView(R.layout.help_page);
		System.out.println("IntroductionActivity...initUI()...");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyBack;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("SingerSongList back()...");
			// Navigation goes first; the bitmaps are recycled afterwards and cannot be drawn
			// again.
			HomeActivityGroup.group.back();
			for (int i = 0; i < bitmapList.size(); i++) {
				// The isRecycled check keeps a second back press from recycling the same bitmap
				// twice.
				if (!bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();
					System.gc();
				}
			}
			keyBack = true;
			break;
		default:
			keyBack = super.onKeyDown(keyCode, event);
			break;
		}
		return keyBack;
	}

	/**
	 * Runs on the main thread, once per load, after the loader has filled hasImg and imageViews.
	 */
	public class LoadImageHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("-------ImageDownloadHander-----------");
			progressDialog.dismiss();
			// The pager is looked up here rather than in initUI, just before it is used.
			viewPager = (ViewPager) findViewById(R.id.vp);
			if (hasImg) {
				viewPager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			} else {
				Toast.makeText(SpaceActivity.this, "no images",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	Handler loadImageHandler = new LoadImageHandler();

	class LoadImageThread extends Thread {
		@Override
		public void run() {
			// Without a socket connection nothing is requested and the else branch reports no
			// images.
			if (SocketClient.isConnected()) {
				HttpSendServer httpSendServer = new HttpSendServer(
						GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
				String imgStr = httpSendServer.requestImage("ktv_picture");

				FileUtils fileUtils = new FileUtils();
				String imgFileName = "shine/image.xml";
				// Removes any earlier copy so the file holds only this response.
				if (fileUtils.isFileExist(imgFileName)) {
					fileUtils.deleteFile(imgFileName);
				}
				Document document = null;
				File imgFile;
				try {
					// The response is written to shine/image.xml and parsed back from that file;
					// an IO, parser or SAX failure leaves document null.
					imgFile = fileUtils.createSDFile(imgFileName);
					FileWriter fileWriter = new FileWriter(imgFile);
					fileWriter.write(imgStr);
					fileWriter.flush();
					fileWriter.close();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references stay unexpanded while the list is parsed.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					document = builder.parse(imgFile);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// unreadable or missing image list: report no images
				if (document == null) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
					return;
				}

				// Only the first FileName element is read; its child elements each carry a name
				// attribute holding a server path.
				NodeList items = document.getDocumentElement()
						.getElementsByTagName("FileName");
				NodeList images = items.item(0).getChildNodes();

				// The length counts whitespace text nodes as well as elements, so this branch runs
				// only when FileName has no children at all.
				if (images.getLength() == 0) {
					hasImg = false;
					loadImageHandler.sendMessage(new Message());
				} else {
					HttpDownloader httpDownloader = new HttpDownloader();
					imageViews = new ArrayList<ImageView>();
					Bitmap introductionBitmap;
					// Whitespace nodes are skipped, so imageViews gets one view per element child,
					// in document order.
					for (int i = 0; i < images.getLength(); i++) {
						if (!(images.item(i) instanceof Element))
							continue;// 跳过标签之间的空白文本
						Element img = (Element) images.item(i);
	
						ImageView imageView = new ImageView(
								SpaceActivity.this);
						introductionBitmap = httpDownloader
								.downloadImg("http://"
										+ GreatValue.HTTP_SERVER_IP
										+ ":"
										+ GreatValue.HTTP_SERVER_PORT
										+ img.getAttribute("name"));
						imageView.setImageBitmap(introductionBitmap);
						bitmapList.add(introductionBitmap);
						imageView.setScaleType(ScaleType.CENTER_INSIDE);
	
						imageViews.add(imageView);
					}
					// Sent once, after all downloads, so the pager appears only when every image
					// has been fetched.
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
	 * One page per ImageView; each view is also its page key, which is why isViewFromObject
	 * compares identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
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
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved across restarts.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Records the selected page in currentItem so that ScrollTask continues from it.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	/**
	 * Moves the pager on the main thread to the index ScrollTask computed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * Advances currentItem with wrap-around, e.g. with 3 images, 2 becomes (2+1)%3 = 0, then posts
	 * to handler so the page change runs on the UI thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}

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
