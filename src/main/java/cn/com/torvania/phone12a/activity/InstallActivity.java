/*
 * Declares an empty activity that adds nothing to Activity.
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;

public class InstallActivity extends Activity {

}
