/*
 * Runs the logged-in flows against a RoomServer, which openRoom starts for each test and tearDown
 * stops. The flows cover login checks, database sync, song picks, pictures, the game pad, room
 * closing and dropped connections. Tests log in through AppHost, answer the sync dialog, and use
 * waitFor until a toast or state appears. HttpSendServer plays another phone picking songs, so the
 * app receives a list pushed by the room. Tests that stop the server themselves set the field to
 * null, so tearDown does not stop it a second time.
 */
package cn.com.torvania.phone12a;

import static cn.com.torvania.phone12a.AppHost.answerSync;
import static cn.com.torvania.phone12a.AppHost.column;
import static cn.com.torvania.phone12a.AppHost.loadedList;
import static cn.com.torvania.phone12a.AppHost.logIn;
import static cn.com.torvania.phone12a.AppHost.page;
import static cn.com.torvania.phone12a.AppHost.pressDownPastTheLastRow;
import static cn.com.torvania.phone12a.AppHost.search;
import static cn.com.torvania.phone12a.AppHost.tap;
import static cn.com.torvania.phone12a.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.activity.HomeActivityGroup;
import cn.com.torvania.phone12a.activity.LoginActivity;
import cn.com.torvania.phone12a.activity.MainActivity;
import cn.com.torvania.phone12a.activity.SingerListActivity;
import cn.com.torvania.phone12a.activity.StartActivity;
import cn.com.torvania.phone12a.service.HttpSendServer;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import room.RoomServer;

/** The jobs that need the room: its server's stand-in runs on 127.0.0.1, the code 007F000001 reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
    static final String CODE = "007F000001";
    /**
     * The demo database file, used as the room's songs unless a test needs extra rows.
     */
    static final File DEMO = new File("src/main/res/raw/demo");

    /**
     * Set by openRoom; null when no server runs or a test has already stopped it.
     */
    RoomServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void openRoom(File database) throws Exception {
        server = new RoomServer(CODE, "8808", database);
        server.start();
    }

    /** The room's songs: the demo's, and one more that only the room has. */
    private File roomDatabase() throws Exception {
        // The copy goes into target, so the demo file stays unchanged; REPLACE_EXISTING lets
        // reruns overwrite it.
        File copy = new File("target/room.db");
        Files.copy(DEMO.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The added song's initials TBXG let a search for "tb" show which database the app opened.
        db.execSQL("insert into song values ('900001', '同步新歌', '刘芳', '迪曲', '流行', '2026-01-01', 'TBXG', 1, 4)");
        db.close();
        return copy;
    }

    private MainActivity logInAndSync() throws Exception {
        MainActivity main = logIn(CODE, "8808");
        // Accepts the sync offer and waits for the download-success toast.
        answerSync(DialogInterface.BUTTON_POSITIVE);
        waitFor("the download", () -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    private static String searchedSongs(String initials) throws Exception {
        // Goes home first, so it works from any page; returns the found names as one string, such
        // as "[同步新歌]".
        HomeActivityGroup.group.backToHome();
        Activity searchPage = tap(R.id.gridView_home, 0);
        search(searchPage, initials);
        return column((ListView) searchPage.findViewById(R.id.pageLoadList), "songName").toString();
    }

    @Test
    public void logInOpensTheMainScreenWithThePlayersState() throws Exception {
        openRoom(DEMO);
        MainActivity main = logIn(CODE, "8808");
        assertTrue(GreatValue.LOGIN_STATE);
        assertTrue(page() instanceof HomeActivity);
        // The player's values reach GreatValue after login, so IS_PLAY is awaited before the other
        // values are compared.
        waitFor("the player's state", () -> "true".equals(GreatValue.IS_PLAY));
        assertEquals(Arrays.asList("60", "40", "2", "false", "true"), Arrays.asList(GreatValue.MIC_NUM,
                GreatValue.MUSIC_NUM, GreatValue.TONE_NUM, GreatValue.IS_MUTE, GreatValue.IS_TRACK));
    }

    @Test
    public void logInRefusesShortWrongStaleAndClosedCodesAndAMissingServer() throws Exception {
        openRoom(DEMO);
        LoginActivity login = AppHost.loginPage();
        // Each attempt names the message it must produce: a nine-character code, two codes with
        // characters that are not hex digits, a stale code, a closed room, and no server at all.
        logIn(login, "007F00000", "验证码为10位,请输入完整...");
        logIn(login, "007G000001", "验证码错误,请重新输入...");
        logIn(login, "007F00000!", "验证码错误,请重新输入...");
        logIn(login, "017E010100", "登录失败! 验证码失效请重新生成...");
        server.closeRoom();
        logIn(login, CODE, "该房间现在处于关房状态,请稍后登陆.");
        server.stop();
        server = null;
        logIn(login, CODE, "socket 连接[127.0.0.1] 失败!");
        assertFalse(GreatValue.LOGIN_STATE);
        // No failed attempt may log in or start another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void syncDownloadsTheRoomsSongsAndALaterLoginOpensThem() throws Exception {
        File songs = roomDatabase();
        openRoom(songs);
        logInAndSync();
        // The downloaded torvania.db must be the same size as the room's file, and the progress
        // dialog must be closed.
        assertEquals(songs.length(), new File(AppHost.SHINE, "torvania.db").length());
        assertFalse(HomeActivity.progressDialog.isShowing());
        assertEquals("[同步新歌]", searchedSongs("tb"));

        // Cleared so the check below sees only dialogs from the second login; that login must
        // offer no sync and must still find the room-only song.
        ShadowAlertDialog.reset();
        logIn(CODE, "8808");
        assertTrue(GreatValue.IS_RELOGIN);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[同步新歌]", searchedSongs("tb"));
    }

    @Test
    public void syncCancelledOpensTheCopyOnTheCard() throws Exception {
        // Puts the room's database on the card beforehand while the room itself serves the demo.
        // Declining the sync must open the card copy, which alone holds the TBXG song.
        Files.createDirectories(AppHost.SHINE.toPath());
        Files.copy(roomDatabase().toPath(), new File(AppHost.SHINE, "torvania.db").toPath());
        openRoom(DEMO);
        logIn(CODE, "8808");
        answerSync(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[同步新歌]", searchedSongs("tb"));
    }

    @Test
    public void aDownloadThatCannotStartClosesTheDialogWithANetworkError() throws Exception {
        // The room points at a missing file, so the download cannot start. The progress dialog
        // must have been shown and then closed, with the network toast.
        openRoom(new File("target/no-such.db"));
        logIn(CODE, "8808");
        answerSync(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getShownDialogs().contains(HomeActivity.progressDialog));
        waitFor("the failure", () -> "网络问题,请重试或联系管理员...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HomeActivity.progressDialog.isShowing());
    }

    @Test
    public void aDownloadCutOffMidwayClosesTheDialogWithANetworkError() throws Exception {
        openRoom(DEMO);
        logIn(CODE, "8808");
        // the room's address, another port: half the songs are sent, then the connection is reset
        try (ServerSocket cutting = new ServerSocket(4667, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket peer = cutting.accept()) {
                    peer.getInputStream().read(new byte[1024]);
                    // The header promises 80,000 bytes but only 40,000 follow. After 500 ms,
                    // SO_LINGER with a timeout of 0 makes the close reset the connection instead
                    // of ending it normally.
                    peer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 80000\r\n\r\n".getBytes());
                    peer.getOutputStream().write(new byte[40000]);
                    Thread.sleep(500);
                    peer.setSoLinger(true, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // Points the download at the cutting socket; finally restores 4666 so later tests
            // reach the room's own port.
            GreatValue.HTTP_SERVER_PORT = "4667";
            answerSync(DialogInterface.BUTTON_POSITIVE);
            waitFor("the failure", () -> "网络问题,请重试或联系管理员...".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(HomeActivity.progressDialog.isShowing());
        } finally {
            GreatValue.HTTP_SERVER_PORT = "4666";
        }
    }

    @Test
    public void pickedSongsReachTheRoomAndComeBackAsTheSelectedList() throws Exception {
        openRoom(roomDatabase());
        // This song is picked before login, so the synced list must already count 1.
        new HttpSendServer("127.0.0.1", "4666").selectSong("000003", HttpSendServer.SELECT_SONG);
        MainActivity main = logInAndSync();
        TextView count = (TextView) main.findViewById(R.id.textView_selected);
        assertEquals("1", count.getText().toString());

        tap(R.id.gridView_home, 5);
        ListView themeSongs = loadedList(tap(R.id.gridView_theme, 0));
        themeSongs.performItemClick(null, 0, 0);
        HomeActivityGroup.group.backToHome();
        Activity searchPage = tap(R.id.gridView_home, 0);
        search(searchPage, "tbxg");
        ((ListView) searchPage.findViewById(R.id.pageLoadList)).performItemClick(null, 0, 0);
        HomeActivityGroup.group.backToHome();
        tap(R.id.gridView_home, 1);
        ListView singers = loadedList(tap(R.id.GridView, 0));
        ListView singerSongs = loadedList(tap(R.id.pageLoadList, 0));
        // the keypad stops at the last song, not on the "load more" row
        pressDownPastTheLastRow(singerSongs);
        // Expected order of the picks: the one made before login, the first theme song, the
        // searched room-only song, and the singer's last song reached by the keypad.
        String[] picked = { "000003", (String) ((Map<?, ?>) themeSongs.getItemAtPosition(0)).get("songID"), "900001",
                (String) ((Map<?, ?>) singerSongs.getItemAtPosition(AppHost.rows(singerSongs) - 1)).get("songID") };
        assertEquals(Arrays.asList(picked), server.selectedSongIds());
        // The count changes only after the room answers, so it is awaited.
        waitFor("the count", () -> "4".equals(count.getText().toString()));

        main.findViewById(R.id.btn_main_selected).performClick();
        Activity selectedPage = page();
        assertEquals(Arrays.asList(picked), column(loadedList(selectedPage), "songID"));
        // another phone of the room picks a song: the page reloads the list that the room pushes
        new HttpSendServer("127.0.0.1", "4666").selectSong("000010", HttpSendServer.SELECT_SONG);
        waitFor("the new list", () -> AppHost.rows((ListView) selectedPage.findViewById(R.id.pageLoadList)) == 5);
        assertEquals("5", count.getText().toString());
    }

    @Test
    public void singerPicturesComeFromTheRoom() throws Exception {
        openRoom(DEMO);
        logInAndSync();
        tap(R.id.gridView_home, 1);
        ListView singers = loadedList(tap(R.id.GridView, 0));
        // All 20 singers of the first page must get pictures, and row 0's ImageView must show the
        // very bitmap stored for that singer.
        waitFor("the pictures", () -> SingerListActivity.SingerIamgeMap.size() == 20);
        String first = column(singers, "singername").get(0);
        ImageView picture = (ImageView) singers.getAdapter().getView(0, null, singers).findViewById(R.id.singerImage);
        assertSame(SingerListActivity.SingerIamgeMap.get(first), ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void picturePagesShowTheRoomsPicturesOrSayThereAreNone() throws Exception {
        openRoom(DEMO);
        // Gives fire_picture no pictures. expected holds each page's count, and the page with 0
        // must show the no-images toast instead of filling a pager.
        server.pictures.put("fire_picture", 0);
        logIn(CODE, "8808");
        tap(R.id.gridView_home, 3);
        int[] expected = { 3, 2, 0, 2 };
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            Activity pictures = tap(R.id.gridView_introudction, i);
            ViewPager pager = (ViewPager) pictures.findViewById(R.id.vp);
            if (expected[i] == 0) {
                waitFor("no images", () -> "no images".equals(ShadowToast.getTextOfLatestToast()));
            } else {
                // the pager gets its pictures once, all of them
                waitFor("the pictures", () -> pager.getAdapter() != null);
                assertEquals(expected[i], pager.getAdapter().getCount());
            }
            HomeActivityGroup.group.back();
        }
    }

    @Test
    public void picturePagesSayThereAreNoneWhenTheRoomIsGone() throws Exception {
        openRoom(DEMO);
        logIn(CODE, "8808");
        // With the server gone mid-session, each picture page must report no images and leave its
        // latest dialog closed.
        server.stop();
        server = null;
        waitFor("the news", () -> "与房间服务器的连接已断开...".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.gridView_home, 3);
        for (int i = 0; i < 4; i++) {
            ShadowToast.reset();
            tap(R.id.gridView_introudction, i);
            waitFor("no images", () -> "no images".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            HomeActivityGroup.group.back();
        }
    }

    @Test
    public void gamePadSendsEachButtonsCode() throws Exception {
        openRoom(DEMO);
        logIn(CODE, "8808");
        Activity game = tap(R.id.gridView_home, 7);
        for (int id : new int[] { R.id.btn_game_ok, R.id.btn_game_left, R.id.btn_game_top, R.id.btn_game_right,
                R.id.btn_game_bottom, R.id.btn_game_back, R.id.btn_game_open_or_close }) {
            game.findViewById(id).performClick();
        }
        // One command per button must arrive, in click order.
        assertEquals(Arrays.asList(13, 37, 38, 39, 40, 27, 77), server.gameCommands);
    }

    @Test
    public void closingTheRoomReturnsToTheStartScreen() throws Exception {
        openRoom(DEMO);
        logIn(CODE, "8808");
        Activity home = page();
        server.closeRoom();
        // Closing the room must finish the home group, log out and start StartActivity.
        waitFor("the room to close", () -> HomeActivityGroup.group.isFinishing());
        assertFalse(GreatValue.LOGIN_STATE);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void losingTheServerIsToldOnTheMainScreenAndItsMessagesAreReadAgainOnceBack() throws Exception {
        openRoom(DEMO);
        MainActivity main = logIn(CODE, "8808");
        server.stop();
        server = null;
        waitFor("the news", () -> "与房间服务器的连接已断开...".equals(ShadowToast.getTextOfLatestToast()));
        // A new server on the same port brings the reconnect toast. A pick pushed after that must
        // update the count, which shows messages are read again.
        openRoom(DEMO);
        waitFor("the way back", () -> "已重新连接到房间服务器".equals(ShadowToast.getTextOfLatestToast()));
        new HttpSendServer("127.0.0.1", "4666").selectSong("000010", HttpSendServer.SELECT_SONG);
        TextView count = (TextView) main.findViewById(R.id.textView_selected);
        waitFor("the selected list", () -> "1".equals(count.getText().toString()));
    }

    @Test
    public void aMessageThatCannotBeWrittenDropsTheConnectionAndTheNextOnesAreRead() throws Exception {
        openRoom(DEMO);
        MainActivity main = logIn(CODE, "8808");
        File list = new File(AppHost.SHINE, "selectedsong.xml");
        waitFor("the selected list", list::isFile);
        // Replacing selectedsong.xml with a folder makes writing the pushed list fail, and that
        // failure must drop the connection.
        list.delete();
        new File(list, "in the way").mkdirs();
        new HttpSendServer("127.0.0.1", "4666").selectSong("000003", HttpSendServer.SELECT_SONG);
        waitFor("the news", () -> "与房间服务器的连接已断开...".equals(ShadowToast.getTextOfLatestToast()));
        // File.delete removes only empty folders, so the child goes first; once the path is free
        // again, the app must reconnect.
        new File(list, "in the way").delete();
        list.delete();
        waitFor("the way back", () -> "已重新连接到房间服务器".equals(ShadowToast.getTextOfLatestToast()));
        new HttpSendServer("127.0.0.1", "4666").selectSong("000010", HttpSendServer.SELECT_SONG);
        TextView count = (TextView) main.findViewById(R.id.textView_selected);
        // A count of 2 covers both picks: the one whose write failed and the new one.
        waitFor("the selected list", () -> "2".equals(count.getText().toString()));
    }
}
