package cn.com.torvania.phone12a;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.torvania.phone12a.activity.HomeActivity;
import cn.com.torvania.phone12a.activity.HomeActivityGroup;
import cn.com.torvania.phone12a.activity.LoginActivity;
import cn.com.torvania.phone12a.activity.MainActivity;
import cn.com.torvania.phone12a.activity.SelectedSongListActivity;
import cn.com.torvania.phone12a.activity.ShakeActivity;
import cn.com.torvania.phone12a.activity.SingerListActivity;
import cn.com.torvania.phone12a.activity.StartActivity;
import cn.com.torvania.phone12a.service.SocketClient;
import cn.com.torvania.phone12a.value.GreatValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as the phone would: a fresh install, the SD card at /mnt/sdcard, pages in groups. */
public final class AppHost {
    /**
     * The external storage directory that reset() sets. FileUtils resolves "shine/..." under it.
     */
    public static final File SHINE = new File("/mnt/sdcard/shine");
    /**
     * The same path as StartActivity.DEMO_DB. Deleting it makes the next start copy the demo
     * database again.
     */
    public static final File DEMO_DB = new File("/data/data/cn.com.torvania.phone12a/databases/demo.db");

    private AppHost() {
    }

    /** The app's static state as a new process has it, with no SD files and no demo copy yet. */
    public static void reset() throws Exception {
        // Static fields keep their values from one test to the next in the same process, so each
        // is set back here.
        GreatValue.LOGIN_STATE = false;
        GreatValue.IS_RELOGIN = false;
        GreatValue.HTTP_SERVER_IP = "";
        GreatValue.SOCKET_SERVER_IP = "";
        GreatValue.SELECTED_SONG_COUNT = 0;
        GreatValue.ROOM_STATE = "OPEN";
        HomeActivityGroup.group = null;
        HomeActivity.handleRoomCloseHandler = null;
        MainActivity.buttonStateHandler = null;
        MainActivity.selectedSongHandler = null;
        MainActivity.socketConnectHandler = null;
        SelectedSongListActivity.updateListSongViewHandler = null;
        ShakeActivity.isShake = false;
        HomeActivityGroup.isSelectedPage = false;
        SingerListActivity.SingerIamgeMap.clear();
        // The timer is cancelled and the socket closed before the references are dropped.
        // Otherwise work from an earlier test could keep running into the next one.
        if (SocketClient.connectTimer != null) {
            SocketClient.connectTimer.cancel();
            SocketClient.connectTimer = null;
        }
        if (SocketClient.socketClient != null) {
            SocketClient.socketClient.close();
            SocketClient.socketClient = null;
        }
        // Points Environment.getExternalStorageDirectory() at /mnt/sdcard, so FileUtils and SHINE
        // name the same files.
        ShadowEnvironment.setExternalStorageDirectory(new File("/mnt/sdcard").toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(SHINE);
        DEMO_DB.delete();
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. listFiles is
     * null for a plain file or a missing path.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds, as worker threads and timers post to it. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall-clock time, since worker threads run for real.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks posted to the main looper so far. The sleep below gives worker
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Builds the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the queue, so a second call gets the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The start screen's demo button: the main screen, not logged in. */
    public static MainActivity startDemo() {
        StartActivity start = start();
        start.findViewById(R.id.btn_start_demo).performClick();
        return next(start, MainActivity.class);
    }

    /** The page that HomeActivityGroup started last. */
    public static Activity page() {
        // The current activity of the group's local activity manager is the page started last.
        return HomeActivityGroup.group.getLocalActivityManager().getCurrentActivity();
    }

    /** The view of the page that HomeActivityGroup shows now. */
    public static View shown() {
        // Child 0 of the content frame is the view last passed to the group's setContentView.
        return ((ViewGroup) HomeActivityGroup.group.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps an entry of a grid or list on the page shown now, and returns the page it opens. */
    public static Activity tap(int viewId, int position) throws InterruptedException {
        AdapterView<?> view = (AdapterView<?>) shown().findViewById(viewId);
        // No row view is passed. The position doubles as the row id.
        view.performItemClick(null, position, position);
        // A condition that is always true runs the looper exactly once.
        waitFor("the page to open", () -> true);
        return page();
    }

    /** Waits for a list page's loading thread and returns its list once it has rows. */
    public static ListView loadedList(Activity listPage) throws InterruptedException {
        waitFor("the list to load", () -> listPage.findViewById(R.id.pageLoadList) != null
                && ((ListView) listPage.findViewById(R.id.pageLoadList)).getAdapter() != null);
        return (ListView) listPage.findViewById(R.id.pageLoadList);
    }

    /** Rows of a list page, without the "load more" footer. */
    public static int rows(ListView list) {
        // The footer is counted in the adapter's count.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Taps the list's "load more" footer and waits for the next page. */
    public static void loadMore(ListView list) throws InterruptedException {
        int before = rows(list);
        tapMore(list);
        waitFor("the next page", () -> rows(list) > before);
    }

    /** Scrolls the list to its footer, as a user must before tapping it, and taps its text. */
    public static void tapMore(ListView list) throws InterruptedException {
        // Math.max keeps the selection at 0 for an empty list.
        list.setSelection(Math.max(rows(list) - 1, 0));
        waitFor("the end of the list", () -> true);
        // The footer is the adapter's last position.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.tv_msg).performClick();
        waitFor("the tap", () -> true);
    }

    /** With the phone's keypad: down to the list's last row, down once more, then the centre key. */
    public static void pressDownPastTheLastRow(ListView list) throws InterruptedException {
        list.requestFocus();
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        // The first key press gives the list a selection, then it jumps straight to the last row.
        list.setSelection(rows(list) - 1);
        waitFor("the last row", () -> true);
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void press(View view, int keyCode) throws InterruptedException {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor("the key", () -> true);
    }

    /** Types initials into the page's search field and presses its search button. */
    public static void search(Activity listPage, String text) {
        ((EditText) listPage.findViewById(R.id.editText_songName)).setText(text);
        listPage.findViewById(R.id.btn_search).performClick();
    }

    /** A column of every row that a list page shows. */
    public static List<String> column(ListView list, String key) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            // Each row is the map that the list's adapter was built from.
            values.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get(key));
        }
        return values;
    }

    /** A column of a query on the demo database copy, for comparing with what a list shows. */
    public static List<String> query(String sql) {
        // Opened read-only, so the check cannot change the data the app reads.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DEMO_DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> values = new ArrayList<String>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return values;
    }

    /** The start screen's room button: the login page. */
    public static LoginActivity loginPage() {
        StartActivity start = start();
        start.findViewById(R.id.btn_start_room).performClick();
        return next(start, LoginActivity.class);
    }

    /** Types a code on the login page, presses login and waits for the answer's toast. */
    public static void logIn(LoginActivity login, String code, String toast) throws InterruptedException {
        // Cleared first, so an older toast with the same text cannot end the wait.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.editText_login_passwd)).setText(code);
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs into the room with its code and opens the main screen that the login starts. */
    public static MainActivity logIn(String code, String roomNumber) throws InterruptedException {
        LoginActivity login = loginPage();
        // For example, room "1001" expects the toast "登录成功! 房间号为 [1001]".
        logIn(login, code, "登录成功! 房间号为 [" + roomNumber + "]");
        return next(login, MainActivity.class);
    }

    /** Answers the home page's question whether to sync the songs. */
    public static void answerSync(int button) throws InterruptedException {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when there is no dialog, or when the latest one asks something else.
        if (ask == null || !"是否要同步歌曲数据?".equals(shadowOf(ask).getMessage().toString())) {
            fail("the home page did not ask to sync");
        }
        // button is a DialogInterface constant such as BUTTON_POSITIVE.
        ask.getButton(button).performClick();
        waitFor("the answer", () -> true);
    }
}
