/*
 * Exercises the two device-driven flows through Robolectric's shadow camera and sensor manager:
 * scanning a QR code into the login form, and shaking the phone to play an instrument in the room.
 * openCamera and frame build a 240 by 240 preview that the scanner decodes, and move feeds
 * accelerometer readings to the registered listeners. The shake test also starts a RoomServer on
 * the demo database and stops it in finally, whether or not an assertion fails.
 */
package cn.com.torvania.phone12a;

import static cn.com.torvania.phone12a.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import cn.com.torvania.phone12a.activity.HomeActivityGroup;
import cn.com.torvania.phone12a.activity.LoginActivity;
import cn.com.torvania.phone12a.activity.ShakeActivity;
import cn.com.torvania.phone12a.activity.ZXingScannerActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import room.RoomServer;

/** The jobs that go through a device: the host's camera and accelerometer stand in for the phone's. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Preview size in pixels. openCamera sets this size on the camera and frame lays out its
     * buffer for it, so the two must agree.
     */
    static final int WIDTH = 240;
    static final int HEIGHT = 240;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The scanner's camera shows its surface and delivers one preview frame. */
    private static Camera openCamera(ZXingScannerActivity scanner) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scanner.findViewById(R.id.scanner_view)).getFakeSurfaceHolder();
        // The fake holder only records callbacks, so surfaceCreated is called by hand to make the
        // scanner open its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The scanner keeps its camera in a private field named camera, which is read here by
        // reflection.
        Field field = ZXingScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        return camera;
    }

    /** An NV21 preview frame: the code's modules dark on light, then grey chroma. */
    private static byte[] frame(String text) throws Exception {
        // NV21 stores a full-size luma plane followed by a half-size interleaved chroma plane:
        // 240×240 + 240×240/2 = 86,400 bytes. Filling every byte with 128 leaves the chroma
        // neutral.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Only the luma plane is written: 16 for dark modules and 235 for light ones, the
                // limits of video-range luma.
                nv21[y * WIDTH + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        return nv21;
    }

    @Test
    public void scanningAQrCodeFillsInTheVerificationCode() throws Exception {
        LoginActivity login = AppHost.loginPage();
        login.findViewById(R.id.scan_qr_code).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        ActivityController<ZXingScannerActivity> controller =
                Robolectric.buildActivity(ZXingScannerActivity.class, request.intent).setup();
        ZXingScannerActivity scanner = controller.get();
        Camera camera = openCamera(scanner);

        // A frame of zero bytes holds no code, so the scanner must stay open; the QR frame then
        // finishes it and releases the camera.
        shadowOf(camera).invokePreviewCallback(new byte[WIDTH * HEIGHT * 3 / 2]);
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("007F000001"));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        ShadowActivity result = shadowOf(scanner);
        // Hands the scanner's result code and intent back to the login page, and the decoded text
        // must land in the password field.
        shadowOf(login).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("007F000001", ((EditText) login.findViewById(R.id.editText_login_passwd)).getText().toString());

        ActivityController<ZXingScannerActivity> another =
                Robolectric.buildActivity(ZXingScannerActivity.class, request.intent).setup();
        Camera second = openCamera(another.get());
        // A second scanner that pauses before any scan must release its camera too.
        another.pause();
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void shakingPlaysTheChosenInstrumentInTheRoom() throws Exception {
        RoomServer server = new RoomServer("007F000001", "8808", new File("src/main/res/raw/demo"));
        server.start();
        try {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.SENSOR_SERVICE);
            // The accelerometer is added before the shake page opens; opening it must register
            // exactly one listener.
            Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).addSensor(accelerometer);
            AppHost.logIn("007F000001", "8808");
            ShakeActivity shake = (ShakeActivity) tap(R.id.gridView_home, 6);
            assertEquals(1, shadowOf(sensors).getListeners().size());

            // A reading near rest and a small change stay under the shake threshold, while the
            // jump to (12, -8, 3) sets isShake.
            move(sensors, accelerometer, 0, 0, 9.8f);
            move(sensors, accelerometer, 0.5f, 0.3f, 9.6f);
            assertFalse(ShakeActivity.isShake);
            move(sensors, accelerometer, 12, -8, 3);
            assertTrue(ShakeActivity.isShake);
            // The flag clears once the animation ends. Each check advances the main looper by 100
            // ms so the animation's delayed steps can run.
            AppHost.waitFor("the animation", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !ShakeActivity.isShake;
            });
            shake.findViewById(R.id.btn_shake_ring).performClick();
            move(sensors, accelerometer, -10, 9, 12);
            AppHost.waitFor("the animation", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !ShakeActivity.isShake;
            });
            // After one shake per instrument, the room must have received exactly these four
            // messages, in this order.
            assertEquals(Arrays.asList("1,1", "1,2", "2,1", "2,2"), server.shakeMessages);

            HomeActivityGroup.group.backToHome();
            tap(R.id.gridView_home, 7);
            // Once off the shake page, a strong move must leave isShake false.
            move(sensors, accelerometer, 12, -8, 3);
            assertFalse(ShakeActivity.isShake);
        } finally {
            server.stop();
        }
    }

    private static void move(SensorManager sensors, Sensor sensor, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build());
    }
}
