/*
 * Drives the app under Robolectric from the demo start, with no room server, through the home
 * grid, searches, paged lists, the keypad, the picture, shake and game pages, and back navigation.
 * Each test runs setUp, then calls AppHost.startDemo, then opens pages by tapping grid cells
 * through the AppHost helpers, whose tap returns the page it opened. Expected rows are read
 * straight from the demo database with query, so the assertions follow whatever data that file
 * holds rather than fixed titles. Some tests edit the demo database before they open a page, which
 * needs startDemo to have created that file first.
 */
package cn.com.torvania.phone12a;

import static cn.com.torvania.phone12a.AppHost.column;
import static cn.com.torvania.phone12a.AppHost.loadMore;
import static cn.com.torvania.phone12a.AppHost.loadedList;
import static cn.com.torvania.phone12a.AppHost.page;
import static cn.com.torvania.phone12a.AppHost.pressDownPastTheLastRow;
import static cn.com.torvania.phone12a.AppHost.query;
import static cn.com.torvania.phone12a.AppHost.rows;
import static cn.com.torvania.phone12a.AppHost.search;
import static cn.com.torvania.phone12a.AppHost.shown;
import static cn.com.torvania.phone12a.AppHost.tap;
import static cn.com.torvania.phone12a.AppHost.tapMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torvania.phone12a.activity.GameActivity;
import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.activity.HomeActivityGroup;
import cn.com.torvania.phone12a.activity.MainActivity;
import cn.com.torvania.phone12a.activity.SelectedSongListActivity;
import cn.com.torvania.phone12a.activity.ShakeActivity;
import cn.com.torvania.phone12a.activity.SingerActivity;
import cn.com.torvania.phone12a.activity.SingerActivityGroup;
import cn.com.torvania.phone12a.activity.SingerListActivity;
import cn.com.torvania.phone12a.activity.SingerSongListActivity;
import cn.com.torvania.phone12a.activity.SongListActivity;
import cn.com.torvania.phone12a.activity.ThemeActivity;
import cn.com.torvania.phone12a.activity.ThemeActivityGroup;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that work without a room: the demo database, the pages and the navigation. */
@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {

    /**
     * Runs AppHost.reset before every test in the class; each test then starts the app itself.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void demoOpensTheMainScreenWithTheHomeGrid() throws Exception {
        AppHost.startDemo();
        GridView grid = (GridView) page().findViewById(R.id.gridView_home);
        assertTrue(page() instanceof HomeActivity);
        // The home grid has eight cells, and the tests address them by position: 0 search, 1
        // singers, 2 new songs, 3 pictures, 4 charts, 5 themes, 6 shake and 7 game. Reordering the
        // grid changes every tap index here.
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(AppHost.DEMO_DB.exists());
        // startDemo must also have set the display width kept in GreatValue.
        assertTrue(GreatValue.DISPLAY_WIDTH > 0);
    }

    @Test
    public void searchFindsSongsByInitialsAndAsksForACondition() throws Exception {
        AppHost.startDemo();
        Activity searchPage = tap(R.id.gridView_home, 0);
        // A blank condition must not run a query; the latest toast has to be the prompt asking for
        // a search condition.
        search(searchPage, " ");
        assertEquals("请输入查询条件...", ShadowToast.getTextOfLatestToast());

        // Lowercase initials are matched against the uppercase abbreviation column, so "yl" must
        // list exactly the songs whose abbreviation starts with YL, in the order the plain query
        // returns them.
        search(searchPage, "yl");
        ListView list = (ListView) searchPage.findViewById(R.id.pageLoadList);
        assertEquals(query("select song_name from song where spell_first_letter_abbreviation like 'YL%'"),
                column(list, "songName"));
        assertTrue(rows(list) > 0);
        // logged out, a tap on a song sends nothing and says nothing
        list.performItemClick(null, 0, 0);
        assertEquals("search", ShadowToast.getTextOfLatestToast());

        // A second search on the same page replaces the rows and still leaves exactly one footer
        // view, so repeated searches must not stack footer rows.
        search(searchPage, "c");
        assertEquals(query("select song_name from song where spell_first_letter_abbreviation like 'C%'"),
                column(list, "songName"));
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void singersPageBySearchAndShowTheirSongs() throws Exception {
        AppHost.startDemo();
        tap(R.id.gridView_home, 1);
        Activity singerList = tap(R.id.GridView, 0);
        assertTrue(singerList instanceof SingerListActivity);
        ListView singers = loadedList(singerList);
        // Singer lists load 20 rows at a time; after loadMore the row count must equal every
        // singer of the region.
        assertEquals(20, rows(singers));
        loadMore(singers);
        assertEquals(query("select singer_name from singer where singer_region_new='华人男星'").size(), rows(singers));

        search(singerList, "lf");
        // A search orders singers by hot rank, highest first, as the expected query spells out.
        assertEquals(query("select singer_name from singer where singer_region_new='华人男星'"
                + " and spell_first_letter_abbreviation like 'LF%' order by singer_hot_rank desc"), column(singers, "singername"));

        // If this singer is missing from the search result, indexOf gives -1 and the tap misses,
        // so the demo data must list the singer under LF.
        Activity songList = tap(R.id.pageLoadList, column(singers, "singername").indexOf("刘芳"));
        assertTrue(songList instanceof SingerSongListActivity);
        ListView songs = loadedList(songList);
        // A singer's song list also pages by 20.
        assertEquals(20, rows(songs));
        loadMore(songs);
        assertEquals(query("select song_id from song where singer_name='刘芳'").size(), rows(songs));
        search(songList, "c");
        assertEquals(query("select song_name from song where singer_name='刘芳' and spell_first_letter_abbreviation like 'C%'"),
                column(songs, "songName"));
        // a search without initials lists all of the singer's songs at once: no page is left after it
        search(songList, "");
        tapMore(songs);
        assertEquals(query("select song_id from song where singer_name='刘芳'").size(), rows(songs));
    }

    @Test
    public void aNewSingerSearchLoadsMorePagesAfterAnEndedOne() throws Exception {
        AppHost.startDemo();
        // Writes straight into the demo file to add 30 singers that share the initials XR, enough
        // to need a second page of 20.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEMO_DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 30; i++) {
            db.execSQL("insert into singer values (?, '网络歌星', 0, 'XR', 0, 3)", new Object[] { "新人" + i });
        }
        db.close();
        tap(R.id.gridView_home, 1);
        // The region at position 10 must include the new rows, since all 30 of them appear below.
        Activity singerList = tap(R.id.GridView, 10);
        ListView singers = loadedList(singerList);
        search(singerList, "l");
        tapMore(singers);
        // After tapMore exhausts the short search, the row at position rows(singers), just past
        // the data, is the footer, and its message must read the end-of-list text.
        TextView more = (TextView) singers.getAdapter().getView(rows(singers), null, singers).findViewById(R.id.tv_msg);
        assertEquals("已无更多", more.getText().toString());

        // A new search must clear the ended state: 20 of the 30 new singers come first, and
        // loadMore must then fetch the other 10 rather than stay at the end.
        search(singerList, "xr");
        assertEquals(20, rows(singers));
        loadMore(singers);
        assertEquals(30, rows(singers));
    }

    @Test
    public void theKeypadStopsAtTheLastSingerAndOpensIt() throws Exception {
        AppHost.startDemo();
        tap(R.id.gridView_home, 1);
        ListView singers = loadedList(tap(R.id.GridView, 0));
        // The down key must stop on the last singer, not on the footer row, and that singer's song
        // page opens; its singerName extra has to equal the last name in the list.
        pressDownPastTheLastRow(singers);
        assertTrue(page() instanceof SingerSongListActivity);
        assertEquals(column(singers, "singername").get(rows(singers) - 1), page().getIntent().getStringExtra("singerName"));
    }

    @Test
    public void themesAndChartsListTheirSongsByPage() throws Exception {
        AppHost.startDemo();
        tap(R.id.gridView_home, 5);
        Activity theme = tap(R.id.gridView_theme, 0);
        assertTrue(theme instanceof SongListActivity);
        ListView songs = loadedList(theme);
        // Theme song lists page by 50, not by 20.
        assertEquals(50, rows(songs));
        loadMore(songs);
        assertEquals(query("select song_id from song where song_theme='迪曲'").size(), rows(songs));
        search(theme, "y");
        // Within a theme, a search sorts by sing_number descending, with ties broken by
        // song_name_word_count ascending.
        assertEquals(query("select song_name from song where song_theme='迪曲' and spell_first_letter_abbreviation like 'Y%'"
                + " order by sing_number desc, song_name_word_count"), column(songs, "songName"));
        // all of a search's songs come at once: no page is left after it
        search(theme, "");
        tapMore(songs);
        assertEquals(query("select song_id from song where song_theme='迪曲'").size(), rows(songs));

        // backToHome returns to the home grid, so the next tap addresses its cells again.
        HomeActivityGroup.group.backToHome();
        tap(R.id.gridView_home, 4);
        ListView chart = loadedList(tap(R.id.gridView_topsong, 6));
        // Chart cell 6 lists the top songs whose language is none of the six named, in the table's
        // own order.
        assertEquals(query("select song_name from top_song where language not in('国语', '粤语', '闽南', '英语', '日语', '韩语')"),
                column(chart, "songName"));
    }

    @Test
    public void newSongsListTheLastMonthSeasonAndYear() throws Exception {
        AppHost.startDemo();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DEMO_DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Spreads release dates by rowid modulo 4: remainder 1 gets ten days ago, 2 two months
        // ago, 3 six months ago and 0 three years ago. Each wider window therefore gains one more
        // group.
        db.execSQL("update song set new_song_date = case rowid % 4 when 1 then date('now','-10 day')"
                + " when 2 then date('now','-2 month') when 3 then date('now','-6 month') else date('now','-3 year') end");
        db.close();
        tap(R.id.gridView_home, 2);
        // With 38 rows in each remainder group, the month, season and year lists hold 38, 76 and
        // 114 songs.
        int[] expected = { 38, 76, 114 };
        for (int i = 0; i < 3; i++) {
            ListView songs = loadedList(tap(R.id.gridView_newsong, i));
            // Lists page by 50, so 38 needs no loadMore, 76 needs one (at 50) and 114 needs two
            // (at 50 and 100).
            for (int shown = 50; shown < expected[i]; shown += 50) {
                loadMore(songs);
            }
            assertEquals(expected[i], rows(songs));
            // back, not backToHome, returns to the new-song grid for the next cell.
            HomeActivityGroup.group.back();
        }
    }

    @Test
    public void selectedButtonShowsTheSelectedSongsFile() throws Exception {
        MainActivity main = AppHost.startDemo();
        // The file must exist in SHINE before the click, because the selected page reads the list
        // from it.
        AppHost.SHINE.mkdirs();
        FileWriter writer = new FileWriter(new java.io.File(AppHost.SHINE, "selectedsong.xml"));
        // Two songs in the layout the page parses; the list must show their IDs in file order.
        writer.write("<data><mark>NewSelectSong</mark><info><song id=\"000007\" name=\"月亮远方\" singer=\"刘芳\"/>"
                + "<song id=\"000009\" name=\"春天\" singer=\"张明\"/></info></data>");
        writer.close();
        main.findViewById(R.id.btn_main_selected).performClick();
        Activity selected = page();
        assertTrue(selected instanceof SelectedSongListActivity);
        ListView list = loadedList(selected);
        assertEquals(Arrays.asList("000007", "000009"), column(list, "songID"));
        // Opening the selected page from the main screen makes the home button visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_btn_home).getVisibility());
    }

    @Test
    public void picturePagesAskToLogInFirst() throws Exception {
        AppHost.startDemo();
        tap(R.id.gridView_home, 3);
        // All four picture pages refuse while logged out. The toast is cleared first, so each
        // check sees only that page's message, and back returns to the picture grid.
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            tap(R.id.gridView_introudction, i);
            assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
            HomeActivityGroup.group.back();
        }
    }

    @Test
    public void shakeAndGamePagesOpenWithTheirButtons() throws Exception {
        AppHost.startDemo();
        Activity shake = tap(R.id.gridView_home, 6);
        assertTrue(shake instanceof ShakeActivity);
        // The sand hammer starts selected; clicking the ring button moves the selection from one
        // to the other.
        assertTrue(shake.findViewById(R.id.btn_shake_sandhammer).isSelected());
        shake.findViewById(R.id.btn_shake_ring).performClick();
        assertTrue(shake.findViewById(R.id.btn_shake_ring).isSelected());
        assertFalse(shake.findViewById(R.id.btn_shake_sandhammer).isSelected());

        HomeActivityGroup.group.back();
        Activity game = tap(R.id.gridView_home, 7);
        assertTrue(game instanceof GameActivity);
        // Each of the seven game buttons must be an ImageButton.
        for (int id : new int[] { R.id.btn_game_top, R.id.btn_game_left, R.id.btn_game_bottom, R.id.btn_game_right,
                R.id.btn_game_ok, R.id.btn_game_back, R.id.btn_game_open_or_close }) {
            assertTrue(game.findViewById(id) instanceof ImageButton);
        }
    }

    @Test
    public void themeAndSingerGroupsShowTheirPageAndBackLeavesThem() throws Exception {
        AppHost.startDemo();
        // Builds the theme group on its own, outside the main screen, and looks up its page in the
        // local activity manager under the id "theme".
        ActivityController<ThemeActivityGroup> theme = Robolectric.buildActivity(ThemeActivityGroup.class).setup();
        Activity themePage = theme.get().getLocalActivityManager().getActivity("theme");
        assertTrue(themePage instanceof ThemeActivity);
        // On the group's first page, back is consumed (returns true) and the content keeps showing
        // that page's decor view, so back does not leave the root page.
        assertTrue(theme.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(themePage.getWindow().getDecorView(),
                ((ViewGroup) theme.get().findViewById(android.R.id.content)).getChildAt(0));

        ActivityController<SingerActivityGroup> singer = Robolectric.buildActivity(SingerActivityGroup.class).setup();
        // After two pause/resume cycles and a back key, idList must hold exactly one entry;
        // calling back() then finishes the group.
        singer.pause().resume().pause().resume();
        assertTrue(singer.get().getLocalActivityManager().getActivity("singer") instanceof SingerActivity);
        assertTrue(singer.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, SingerActivityGroup.idList.size());
        singer.get().back();
        assertTrue(singer.get().isFinishing());
    }

    @Test
    public void backReturnsToThePageBeforeAndHomeAsksToQuit() throws Exception {
        MainActivity main = AppHost.startDemo();
        View home = HomeActivityGroup.homeView;
        Activity theme = tap(R.id.gridView_home, 5);
        // Position 1 of idList is the view that the tap on theme pushed.
        View themeView = HomeActivityGroup.idList.get(1);
        Activity songs = tap(R.id.gridView_theme, 2);
        loadedList(songs);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_btn_back).getVisibility());

        // Both the back key on the song page and the top back button must return to the theme
        // view.
        songs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(themeView, shown());
        tap(R.id.gridView_theme, 3);
        main.findViewById(R.id.top_btn_back).performClick();
        assertSame(themeView, shown());

        // The home button must bring back the home view and hide itself.
        main.findViewById(R.id.top_btn_home).performClick();
        AppHost.waitFor("home", () -> true);
        assertSame(home, shown());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.top_btn_home).getVisibility());

        // Back on the home page asks before quitting; the confirming button must finish the main
        // screen.
        HomeActivityGroup.group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.waitFor("the quit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the main screen to finish", main::isFinishing);
    }
}
