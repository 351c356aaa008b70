/*
 * Turns accelerometer readings into shake events. start registers this object for game-rate
 * updates. Each reading is compared with the one before it; when the summed absolute change on the
 * three axes exceeds the threshold, every registered listener's onShake runs.
 */
package cn.com.torvania.phone12a.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * 摇一摇检测: 两次加速度读数之差超过阈值即为一次摇动
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * 两次读数在 x、y、z 上的变化之和(m/s²)超过它才算摇动
	 */
	private static final float SHAKE_THRESHOLD = 15f;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private ArrayList<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
	/**
	 * Takes registerListener's result, so a missing sensor or a failed registration leaves it
	 * false and a later start can try again.
	 */
	private boolean isStarted = false;
	/**
	 * Null until the first reading, so that reading can never count as a shake.
	 */
	private float[] lastValues;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// Duplicates are ignored, so one listener is not called twice for one shake.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 开始监听加速度传感器, 已开始时不再重复注册
	 */
	public void start() {
		if (isStarted) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			isStarted = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void onSensorChanged(SensorEvent event) {
		// Cloned because the framework may reuse the event's values array for later events.
		float[] values = event.values.clone();
		if (lastValues != null) {
			// Example: (0, 9.8, 0) followed by (10, 2, 1) gives 10 + 7.8 + 1 = 18.8, which is
			// above 15, so it counts as a shake.
			float delta = Math.abs(values[0] - lastValues[0])
					+ Math.abs(values[1] - lastValues[1])
					+ Math.abs(values[2] - lastValues[2]);
			if (delta > SHAKE_THRESHOLD) {
				// Iterates over a copy, so a listener may unregister itself inside onShake.
				for (OnShakeListener listener : new ArrayList<OnShakeListener>(listeners)) {
					listener.onShake();
				}
			}
		}
		lastValues = values;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
