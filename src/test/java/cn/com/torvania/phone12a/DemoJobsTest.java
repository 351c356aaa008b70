package cn.com.torvania.phone12a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.activity.HomeActivityGroup;
import cn.com.torvania.phone12a.activity.MainActivity;
import cn.com.torvania.phone12a.value.GreatValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void demoOpensTheMainScreenWithTheHomeGrid() throws Exception {
        MainActivity main = AppHost.startDemo();
        HomeActivity home = (HomeActivity) AppHost.page();
        GridView grid = (GridView) home.findViewById(R.id.gridView_home);
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(AppHost.DEMO_DB.exists());
        assertTrue(GreatValue.DISPLAY_WIDTH > 0);
        assertEquals(1, HomeActivityGroup.idList.size());
    }
}
