/*
 * Collects a ten-character hex login code, typed in or filled from a QR scan, and turns it into
 * the server address before it starts a socket connection. The login click upper-cases the code
 * and saves it in the "torvaNia" preferences. It then checks that each character is a hex digit,
 * decodes the IP into GreatValue and runs ConnectSocketTask. The static loginHandler is created in
 * onCreate and is messaged from outside once login succeeds; it records whether the code matches
 * the last one used, opens MainActivity and closes this screen. The handler reuses the editor
 * field that the click creates, so a click has to come first.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.torvania.phone12a.R;
import cn.com.torvania.phone12a.service.ConnectSocketTask;
import cn.com.torvania.phone12a.value.GreatValue;

public class LoginActivity extends Activity {

	/**
	 * Opens the scanner with request code 0; the scanned text comes back through onActivityResult.
	 */
	private final OnClickListener scanQRCode = new OnClickListener() {
		public void onClick(View arg0) {
			Intent i = new Intent();
			i.setClass(LoginActivity.this, ZXingScannerActivity.class);
			startActivityForResult(i, 0);
		}
	};

	/**
	 * Holds the last code entered, so LoginHandler can compare it with the previously saved one.
	 */
	String verificationCode;

	EditText passwdEditText;
	/**
	 * Static so code outside this activity can post the login-success message; it is replaced on
	 * each onCreate.
	 */
	public static Handler loginHandler;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);

		ImageButton mButtonLogin = (ImageButton) findViewById(R.id.btn_login_login);
		ImageButton mButtonBack = (ImageButton) findViewById(R.id.btn_login_back);
		ImageButton mButtonSearch = (ImageButton) findViewById(R.id.scan_qr_code);
		
		// When GreatValue.CAMERA_FACING_TYPE equals 1 the scan button is hidden, leaving typing as
		// the only way to enter a code.
		if(GreatValue.CAMERA_FACING_TYPE==1){
			mButtonSearch.setVisibility(View.GONE);
		}

		loginHandler = new LoginHandler();
		passwdEditText = (EditText) findViewById(R.id.editText_login_passwd);
		
		
		preferences = getSharedPreferences("torvaNia",
				MODE_PRIVATE);
		// Prefills the last saved code, or leaves the field empty on first run.
		passwdEditText.setText(preferences.getString("verificationCode", ""));// 默认为空
		
		mButtonLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(

				Context.INPUT_METHOD_SERVICE);
				View view = LoginActivity.this.getCurrentFocus();
				if (view != null) {

				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				}
				// Upper-casing lets lowercase hex pass checkVerificationCode, whose table holds
				// only uppercase digits.
				verificationCode = passwdEditText.getText().toString().toUpperCase();
				GreatValue.VERIFICATION_CODE = verificationCode;

				// The length is checked before the hex check, so the substrings in
				// verificationCode2IP, which reach index 10, stay in range.
				if (verificationCode.length() != 10)
					Toast.makeText(LoginActivity.this, "验证码为10位,请输入完整...",
							Toast.LENGTH_SHORT).show();
				else if (verificationCode.length() == 10) { 
					
					preferences = getSharedPreferences("torvaNia",
							MODE_PRIVATE);
					// The code is saved even if the hex check then fails, so a bad entry still
					// prefills next time.
					editor = preferences.edit();
					editor.putString("verificationCode", verificationCode);
					editor.commit();
					
					if (!checkVerificationCode(verificationCode)) { 
						Toast.makeText(LoginActivity.this, "验证码错误,请重新输入...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "登录中,请稍后...",
								Toast.LENGTH_SHORT).show();

						// HTTP and socket traffic both go to the same decoded host.
						GreatValue.HTTP_SERVER_IP = verificationCode2IP(verificationCode);
						GreatValue.SOCKET_SERVER_IP = GreatValue.HTTP_SERVER_IP;

						ConnectSocketTask connectSocketTask = new ConnectSocketTask(
								getApplicationContext());
						connectSocketTask
								.execute(new String[] { GreatValue.SOCKET_SERVER_IP });

					}
				}
			}
		});

		mButtonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		mButtonSearch.setOnClickListener(scanQRCode);
	}

	private String verificationCode2IP(String verificationCode) {
		String str = verificationCode.toUpperCase();

		int ip1 = Integer.parseInt(str.substring(2, 4), 16);
		int ip2 = Integer.parseInt(str.substring(4, 6), 16);
		int ip3 = Integer.parseInt(str.substring(6, 8), 16);
		int ip4 = Integer.parseInt(str.substring(8, 10), 16);

		int xornum = Integer.parseInt(str.substring(0, 2), 16);

		ip1 = ip1 ^ xornum;
		ip2 = ip2 ^ xornum;
		ip3 = ip3 ^ xornum;
		ip4 = ip4 ^ xornum;

		return ip1 + "." + ip2 + "." + ip3 + "." + ip4;
	}

	/**
	 * Passes only if every character is a hex digit, which verificationCode2IP needs.
	 */
	private boolean checkVerificationCode(String verificationCode) {
		// Empty input passes because the loop never runs; the caller's length check keeps empty
		// input from reaching this.
		boolean bool = true;
		String str = "0123456789ABCDEF";
		char[] charStr = verificationCode.toCharArray();

		for (char c : charStr) {
			if (str.indexOf(c) == -1) {
				bool = false;
				System.out.println(c);
				break;
			}
		}

		return bool;
	}


	/**
	 * The field is filled from the "barcode" extra only when the result code is 0 and the intent
	 * is non-null; the user still has to press login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == 0) {
			if (intent != null) {
				
				String code = intent.getStringExtra("barcode");
				passwdEditText.setText(code);
			}
		}
	}
	
	private void showDialog(int mess, CharSequence contents) {
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setTitle(mess);
  		builder.setMessage(contents);
  		builder.setPositiveButton("OK", null);
  		builder.show();
  	}

	/**
	 * Message contents are ignored; any message is treated as a successful login.
	 */
	class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
				// An equal code means the same server as last time and is flagged as a relogin;
				// otherwise the new code becomes the stored old one.
				String oldVerificationCode = preferences.getString("oldVerificationCode", "");
				
				if(oldVerificationCode.equals(verificationCode)){
					GreatValue.IS_RELOGIN = true;
				}else{
					GreatValue.IS_RELOGIN = false;
					editor.putString("oldVerificationCode", verificationCode);
					editor.commit();
				}
				
				// Closes any existing home group, so MainActivity starts a fresh one.
				if(HomeActivityGroup.group!=null){
					HomeActivityGroup.group.finish();
				}
				
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
			
			// Sent after this activity finishes, and relies on StartActivity having set its static
			// handler.
			StartActivity.handleRoomCloseHandler.sendEmptyMessage(0);

		}

	}
	
}
