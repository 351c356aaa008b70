/*
 * Shows the introduction page inside HomeActivityGroup as a four-cell grid whose taps open the
 * space, promotion, fire and help pages. Each tap starts the chosen activity in the group under
 * the id IntroductionPage. It then pushes that page's view onto the group's idList and makes it
 * the group's content, so the group's back() can return here. The back key on this page is handed
 * to that same back().
 */
package cn.com.torvania.phone12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.com.torvania.phone12a.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IntroductionActivity extends Activity {
	GridView gridview;
	View currentView;
	final Intent intent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction_page);
		System.out.println("----introduction page--------");
		initUI();
		gridview = (GridView) findViewById(R.id.gridView_introudction);
		
	    // The order of these maps fixes the positions used by itemClickListener: 0 space, 1
	    // promotion, 2 fire, 3 help.
	    ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.btn_introduction_introduction_1); //图像资源的ID
		map1.put("ItemText", this.getText(R.string.introduction_space));
		meumList.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.btn_introduction_promotions_1);
		map2.put("ItemText", this.getText(R.string.introduction_promotion));
		meumList.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.btn_introduction_firefighting_1);
		map3.put("ItemText", this.getText(R.string.introduction_fire));
		meumList.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.btn_introduction_help_1);
		map4.put("ItemText", this.getText(R.string.introduction_help));
		meumList.add(map4);
		SimpleAdapter saMenuItem = new SimpleAdapter(this,
                meumList,//数据来源 
                R.layout.item_nine,//item_nine的XML文件，里面一个ImageView,一个TextView ，定义每一个Grid怎么显示
                //动态数组与ImageItem对应的子项        
                new String[] {
	            				 "ItemImage","ItemText", 
	            				 }, 
                //item_nine的XML文件里面的一个ImageView,一个TextView ID
                new int[] {
	            				R.id.ItemImage,R.id.ItemText,
                		   }
                );
		//添加并且显示
	    gridview.setAdapter(saMenuItem);
	    gridview.setOnItemClickListener(itemClickListener);
	    
		
	}
	
	/**
	 * A field initializer, so the listener exists before onCreate passes it to the grid; it builds
	 * its own Intent rather than using the intent field.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	          
		      Intent intent = new Intent();
			  switch(position){
			  case 0:
				  intent.setClass(IntroductionActivity.this, SpaceActivity.class);
				  break;
			  case 1:
				  intent.setClass(IntroductionActivity.this, PromotionActivity.class);
				  break;
			  case 2:
				  intent.setClass(IntroductionActivity.this, FireActivity.class);
				  break;
			  case 3:
				  intent.setClass(IntroductionActivity.this, HelpActivity.class);
				  break;
			  }
			   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   // Unlike HomeActivity, this plays no animation and does not notify MainActivity;
			   // the page is only pushed and shown.
			   Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("IntroductionPage", intent);
			   currentView = subActivity.getDecorView();
	           gridview.clearFocus();
			   HomeActivityGroup.idList.add(currentView);
			   HomeActivityGroup.group.setContentView(currentView); 
	   
		}	
	};
	
	/**
	 * Only logs; onCreate calls it before the grid is set up.
	 */
	private void initUI(){
		System.out.println("IntroductionActivity...initUI()...");
	};
	/**
	 * Returns true for back so the key stops here; the group decides whether to pop a page or ask
	 * to quit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
