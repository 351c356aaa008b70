/*
 * Plays a shake animation when the device is shaken and reports each animation's start and end to
 * the server along with the chosen instrument. A ShakeDetector calls onShake, which starts the
 * animation unless one is already running. The animation listener sends sendShakeGame with 1 on
 * start and 2 on end, and then clears isShake. Two buttons choose between sandhammer and ring; the
 * choice is stored in SHAKE_OBJECT and read when each message is sent.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.service.SocketClient;
import cn.com.torvania.phone12a.value.GreatValue;

public class ShakeActivity extends Activity {
	ImageView shakeContentImage;  
	Animation shakeAnimation; //动画效果
	ImageButton ringImageButton, sandHammerImageButton;  //设置
		
	ShakeDetector.OnShakeListener shakeListener;  //摇一摇监听
	ShakeDetector sd;
	
	/**
	 * Static, so every instance shares it; it is true from the first shake until the animation
	 * ends.
	 */
	public static boolean isShake = false;	//是否执行动画
	
	private static final int SHAKE_OBJECT_SANDHAMMER = 1;	//沙槌
	private static final int SHAKE_OBJECT_RING = 2;			//铃铛
	/**
	 * Read at send time, so switching instrument during an animation sends the end message with
	 * the new value.
	 */
	private static int SHAKE_OBJECT = 0;
	
	int num = 1000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前页面的布局
		setContentView(R.layout.page_shake);
		
		shakeContentImage = (ImageView) findViewById(R.id.btn_shake_content);   
		
		//加载动画
		shakeAnimation = AnimationUtils.loadAnimation(this,R.anim.test);  
		
		//用CycleInterpolator类设置一个重复次数
		shakeAnimation.setInterpolator(new CycleInterpolator(10));
		
		shakeListener = new ShakeDetector.OnShakeListener() {
			public void onShake() {
				// Shakes during a running animation are ignored, which keeps one start/end pair
				// per animation.
				if (!isShake) {
					shakeContentImage.startAnimation(shakeAnimation);
				}
				isShake = true;
			}
		};
		sd = new ShakeDetector(ShakeActivity.this);  
		
		//为动画添加监听器
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {  
  
			public void onAnimationStart(Animation animation) {
				if (SocketClient.isConnected()) {
					HttpSendServer httpSendServer = new HttpSendServer(
							GreatValue.HTTP_SERVER_IP,
							GreatValue.HTTP_SERVER_PORT);
					// 发送摇一摇音符动画（1：开始）
					httpSendServer.sendShakeGame(SHAKE_OBJECT, 1);
				}
			}
  
			public void onAnimationRepeat(Animation animation) {
				
			}
  
			public void onAnimationEnd(Animation animation) {
				if (SocketClient.isConnected()) {
					// 发送摇一摇音符动画（2：结束）
					HttpSendServer httpSendServer = new HttpSendServer(GreatValue.HTTP_SERVER_IP, GreatValue.HTTP_SERVER_PORT);
					httpSendServer.sendShakeGame(SHAKE_OBJECT, 2);
				}
				
				isShake = false;
			}  
		});
		
		sd.registerOnShakeListener(shakeListener);  
		sd.start();
		
		ringImageButton = (ImageButton) findViewById(R.id.btn_shake_ring);
		sandHammerImageButton = (ImageButton) findViewById(R.id.btn_shake_sandhammer);
		// Sandhammer is the default on every create, whatever was chosen before.
		SHAKE_OBJECT = SHAKE_OBJECT_SANDHAMMER;
		sandHammerImageButton.setSelected(true);
		sandHammerImageButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				sandHammerImageButton.setSelected(true);
				ringImageButton.setSelected(false);
				SHAKE_OBJECT = SHAKE_OBJECT_SANDHAMMER;
			}
		});
		
		ringImageButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ringImageButton.setSelected(true);
				sandHammerImageButton.setSelected(false);
				SHAKE_OBJECT = SHAKE_OBJECT_RING;
			}
		});
	}
	
	public void testAnimationSet(View v){
		float ex = v.getWidth();
		float ey = v.getHeight();
	}
	
	protected void onResume() {
		super.onResume();
		// Registering again on resume restores the listener removed in onStop.
		sd.registerOnShakeListener(shakeListener);  
		sd.start();
	}
	
	protected void onStop() {
		super.onStop();
		sd.start(); 
		//需要在onStop里面取消传感器的监听，加速度传感器的资源。
		sd.unregisterOnShakeListener(shakeListener);  
	}
}
