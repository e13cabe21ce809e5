package ctu.glass.demos.schemeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Runs each feature of the app through MainActivity, started by Robolectric as Android starts it.
 * Running this class alone is the app's start in its host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Tolerance of the float comparisons. */
    private static final float EPS = 1e-3f;

    /** The gyroscope that the device reports. */
    private Sensor mGyroscope;
    /** The shadow of the device's sensor manager. */
    private ShadowSensorManager mSensors;
    /** The controller that runs the activity's life cycle. */
    private ActivityController<MainActivity> mController;
    /** The started activity. */
    private MainActivity mActivity;

    /**
     * Gives the device a gyroscope and starts the activity.
     */
    @Before
    public void setUp() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        mSensors = shadowOf(manager);
        mGyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        mSensors.addSensor(mGyroscope);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Returns the scene that the activity shows.
     * @return the shown scene
     */
    private SceneView shown() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        return (SceneView) content.getChildAt(0);
    }

    /**
     * Chooses a menu item, waiting for a scene that its loader still builds.
     * @param id the id of the menu item
     */
    private void select(int id) throws InterruptedException {
        for (int tries = 0; !shadowOf(mActivity).clickMenuItem(id); tries++) {
            assertTrue("menu item not handled", tries < 500);
            Thread.sleep(10);
        }
    }

    /**
     * Sends a gyroscope event to the activity.
     * @param aboutX the angular speed about the X axis
     * @param aboutY the angular speed about the Y axis
     */
    private void turn(float aboutX, float aboutY) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mGyroscope).setValues(new float[] {aboutX, aboutY, 0.0f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /**
     * Sends a touchpad motion event to the activity.
     * @param action the action of the event
     * @param x the raw x position of the finger
     */
    private void swipe(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 0.0f, 0);
        event.setSource(InputDevice.SOURCE_TOUCHPAD);
        mActivity.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    /**
     * Draws the shown scene on a screen of the display's size.
     * @return the drawn screen
     */
    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        shown().draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Checks that the scene stands at the given center and zoom.
     * @param scene the scene
     * @param x the expected x position
     * @param y the expected y position
     * @param zoom the expected zoom ratio
     */
    private static void assertView(SceneView scene, float x, float y, float zoom) {
        assertEquals(x, scene.getXPosition(), EPS);
        assertEquals(y, scene.getYPosition(), EPS);
        assertEquals(zoom, scene.getZoomRatio(), EPS);
    }

    /** The start asks for a full screen and shows the sky map, listening to the gyroscope. */
    @Test
    public void startShowsSkyMapAndListensToGyroscope() {
        int flags = mActivity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(mActivity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(shown() instanceof SkyMapView);
        assertView(shown(), 180.0f, 0.0f, 2.5f);
        assertTrue(mSensors.hasListener(mActivity, mGyroscope));

        // Stars are white on the map's default view.
        Bitmap bitmap = screen();
        int white = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == 0xFFFFFFFF) {
                    white++;
                }
            }
        }
        assertTrue("no star drawn", white > 50);

        // Leaving the foreground stops the gyroscope; coming back listens again.
        mController.pause();
        assertFalse(mSensors.hasListener(mActivity));
        mController.resume();
        assertTrue(mSensors.hasListener(mActivity, mGyroscope));
    }

    /** The center key opens the five item menu, which pauses the gyroscope. */
    @Test
    public void centerKeyOpensMenuThatPausesGyroscope() {
        assertFalse(mActivity.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(mSensors.hasListener(mActivity));
        assertTrue(mActivity.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mSensors.hasListener(mActivity));
        // The window opened the menu that onCreateOptionsMenu inflates.
        Menu menu = new RoboMenu(mActivity);
        assertTrue(mActivity.onCreateOptionsMenu(menu));
        assertEquals(5, menu.size());
        int[] ids = {R.id.action_show_schematic, R.id.action_show_lines, R.id.action_show_stars,
                R.id.action_reset, R.id.action_stop};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
        }

        mActivity.closeOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSensors.hasListener(mActivity, mGyroscope));

        // The back key, a swipe down on the touchpad, closes the activity.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());
    }

    /** The schematic shows the SVG centred on the middle of the document. */
    @Test
    public void schematicItemShowsSvgCentred() throws InterruptedException {
        select(R.id.action_show_schematic);
        assertTrue(shown() instanceof SchematicView);
        assertView(shown(), 400.0f, 300.0f, 2.5f);
        // The middle of the screen shows the middle of the placeholder's orange rectangle.
        assertEquals(0xFFFF8C00, screen().getPixel(320, 180));
    }

    /** The grid item shows the grid at its defaults, each time it is shown. */
    @Test
    public void gridItemShowsGridAtDefaults() throws InterruptedException {
        select(R.id.action_show_lines);
        assertTrue(shown() instanceof SimpleDrawing);
        assertView(shown(), 0.0f, 0.0f, 2.5f);
        turn(0.3f, 0.5f);
        select(R.id.action_show_schematic);
        select(R.id.action_show_lines);
        assertView(shown(), 0.0f, 0.0f, 2.5f);
    }

    /** The stars item shows the sky map again after another scene, at its defaults. */
    @Test
    public void starsItemShowsSkyMapAgainAtDefaults() throws InterruptedException {
        SceneView stars = shown();
        turn(0.3f, 0.5f);
        select(R.id.action_show_lines);
        select(R.id.action_show_stars);
        assertTrue(shown() == stars);
        assertView(shown(), 180.0f, 0.0f, 2.5f);
    }

    /** Reset puts the shown scene back at its defaults and redraws it. */
    @Test
    public void resetItemRestoresDefaults() throws InterruptedException {
        turn(0.3f, 0.5f);
        swipe(MotionEvent.ACTION_DOWN, 100.0f);
        swipe(MotionEvent.ACTION_MOVE, 400.0f);
        shadowOf(shown()).clearWasInvalidated();
        select(R.id.action_reset);
        assertView(shown(), 180.0f, 0.0f, 2.5f);
        assertTrue(shadowOf(shown()).wasInvalidated());
    }

    /** Stop finishes the activity. */
    @Test
    public void stopItemFinishes() throws InterruptedException {
        select(R.id.action_stop);
        assertTrue(mActivity.isFinishing());
    }

    /** The gyroscope pans the scene; a step out of its range is dropped on that axis. */
    @Test
    public void gyroscopePansSceneWithinItsRange() {
        shadowOf(shown()).clearWasInvalidated();
        // 0.5 rad/s about Y moves x by -0.5 * 30 / 2.5 * 2.2 = -13.2.
        turn(0.2f, 0.5f);
        assertView(shown(), 166.8f, -5.28f, 2.5f);
        assertTrue(shadowOf(shown()).wasInvalidated());
        turn(-1.0f, 0.25f);
        assertView(shown(), 160.2f, 21.12f, 2.5f);
        // y would reach 153, beyond 90: only x moves.
        turn(-5.0f, 0.25f);
        assertView(shown(), 153.6f, 21.12f, 2.5f);
    }

    /** A touchpad swipe zooms by its horizontal steps; a step out of range is dropped. */
    @Test
    public void swipeZoomsSceneWithinItsRange() {
        shadowOf(shown()).clearWasInvalidated();
        swipe(MotionEvent.ACTION_DOWN, 100.0f);
        swipe(MotionEvent.ACTION_MOVE, 350.0f);
        assertEquals(2.75f, shown().getZoomRatio(), EPS);
        assertTrue(shadowOf(shown()).wasInvalidated());
        swipe(MotionEvent.ACTION_MOVE, 300.0f);
        assertEquals(2.7f, shown().getZoomRatio(), EPS);
        // 2.7 + 1.7 is beyond the maximum 4.
        swipe(MotionEvent.ACTION_MOVE, 2000.0f);
        assertEquals(2.7f, shown().getZoomRatio(), EPS);
        // A new gesture measures from where it starts.
        swipe(MotionEvent.ACTION_DOWN, 1000.0f);
        swipe(MotionEvent.ACTION_MOVE, 900.0f);
        assertEquals(2.6f, shown().getZoomRatio(), EPS);
    }

    /** A star catalogue line that can't be read leaves the sky map loader without a scene. */
    @Test
    public void unreadableCatalogueGivesNoSkyMap() {
        for (String catalogue : new String[] {"Sirius,101.287,-16.716\n", "Sirius,101.287,south,-1.46\n"}) {
            Resources real = mActivity.getResources();
            Resources bad = new Resources(real.getAssets(), real.getDisplayMetrics(),
                    real.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    return new ByteArrayInputStream(catalogue.getBytes());
                }
            };
            Context context = new ContextWrapper(mActivity.getApplicationContext()) {
                @Override
                public Resources getResources() {
                    return bad;
                }
            };
            MainActivity.SkyMapLoader loader = new MainActivity.SkyMapLoader(context, mActivity);
            loader.run();
            assertNull(catalogue, loader.getScene());
        }
    }
}
