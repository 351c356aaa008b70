/*
 * Scans a QR code with the camera. Once the preview surface exists, the camera opens and streams
 * frames to onPreviewFrame, which passes each frame's luminance to zxing's QRCodeReader. The first
 * successful decode is returned to the caller and the activity finishes; frames without a code are
 * dropped. The camera is released when the surface goes away, on pause, or after a hit, and
 * releaseCamera sets the field to null so that repeated calls do nothing.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.com.torvania.phone12a.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描房间验证码的二维码: 摄像头的每一帧预览交给 zxing 解码, 识别后以结果码 0 返回 "barcode"
 */
public class ZXingScannerActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();
	private TextView msgTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		msgTextView = (TextView) findViewById(R.id.textView_msg);
		msgTextView.setText("将二维码放入取景框内, 即可自动扫描");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
		surfaceView.getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is opened only once the surface exists, because setPreviewDisplay needs a
			// ready holder.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the preview never starts, so no frames arrive and the screen only shows
			// this message.
			msgTextView.setText("无法打开摄像头");
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame once the
			// camera is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// null marks the camera as released, so whichever of onPause and surfaceDestroyed runs
			// second does nothing.
			camera = null;
		}
	}

	/**
	 * 预览帧(NV21)的前 width * height 个字节就是亮度
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame: left 0, top 0, full width and height, not mirrored.
		// Example: a 640x480 preview uses the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("barcode", result.getText());
			setResult(0, intent);
			// Released before finish so that frames stop arriving right after the hit.
			releaseCamera();
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码, 继续扫描
		} finally {
			// Reset in finally so state from one attempt, failed or not, does not carry into the
			// next frame.
			reader.reset();
		}
	}
}
