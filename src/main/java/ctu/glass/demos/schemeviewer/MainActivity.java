package ctu.glass.demos.schemeviewer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity that shows different types of graphical scenes.
 * The scene can be updated by the gyroscope.
 */
public class MainActivity extends Activity implements SensorEventListener, SceneView.SceneChange {

    /** The sensor manager to access to the gyroscope data. */
    private SensorManager mSensorManager;
    /** The scene loaders. */
    private SchematicLoader mSvgLoader;
    private LinesLoader mLinesLoader;
    private SkyMapLoader mSkyMapLoader;
    /** The current scene that is shown on the screen. */
    private SceneView scene;

    /*
     the instance of the schematic view
     If the view is not initialized, null is stored here.
      */
    private SchematicView schematic;

    /*
     the instance of the simple drawing
     If the view is not initialized, null is stored here.
      */
    private SimpleDrawing lines;

    /*
     the instance of the star view
     If the view is not initialized, null is stored here.
      */
    private SkyMapView stars;

    /**
     * Opens the options menu when the center key is pressed.
     * @param keyCode the code of the pressed key
     * @param event the event object with data
     * @return true if the key press was successfully processed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the center key is consumed here; every other key goes to the superclass handler,
        // which closes the activity on back.
        boolean success = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        	openOptionsMenu();
            success = true;
        } else {
            success = super.onKeyDown(keyCode, event);
        }

        return success;
    }

    /**
     * Registers gyroscope events receiving.
     */
    public void onResume() {
        // mSensorManager is set in onCreate, which runs before onResume. The same registration is
        // repeated in onOptionsMenuClosed after the menu has paused gyroscope input.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
        		SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    /**
     * Called when starting this activity.
     * @param savedInstanceState saved previous state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Variables for showing full screen
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android requires window features to be requested before setContentView, which is called
        // at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        schematic = null;
        lines = null;

        // Each loader builds its scene on its own thread, so all three start at once. Only the sky
        // map loader is joined below, because its scene is shown first; the other two may still be
        // running when a menu item asks for them.
        mSvgLoader = new SchematicLoader(getApplicationContext(), this);
        mSvgLoader.start();
        mLinesLoader = new LinesLoader(getApplicationContext(), this);
        mLinesLoader.start();
        mSkyMapLoader = new SkyMapLoader(getApplicationContext(), this);
        mSkyMapLoader.start();
        try {
            // Blocks the UI thread until the sky map scene is built. Completing join also makes
            // the scene field written in run() visible to this thread.
            mSkyMapLoader.join();
        } catch (InterruptedException e) {
            System.err.println("Error when joining the SkyMapLoader thread: " + e.getMessage());
            e.printStackTrace();
        }
        // The sky map is the starting scene. Whatever scene holds also receives gyroscope moves,
        // zoom gestures and invalidation requests.
        scene = mSkyMapLoader.getScene();
        setContentView(scene);
    }

    /**
     * Creates the menu without empty items.
     * @param menu the menu object
     * @return operation's success
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Unregisters from receiving events when showing the menu.
     * @param featureId feature identification
     * @param menu the menu object
     * @return operation's success
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Stops gyroscope input so the scene does not drift while the menu is open;
        // onOptionsMenuClosed registers it again.
        mSensorManager.unregisterListener(this);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregisters gyroscope events receiving when the activity is paused; onResume registers again.
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Handles activity specific pressed menu item.
     * @param item the chosen menu item
     * @return operation's success
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The three show cases switch the content view only when their loader has produced a
        // scene. Before the loader finishes, or after its scene failed to build, getScene returns
        // null, handled stays false and the current scene remains.
        switch (item.getItemId()) {
            case R.id.action_show_schematic:

                schematic = (SchematicView) mSvgLoader.getScene();
                if (schematic != null) {
                    scene = schematic;
                    // Renders the view into a hardware layer.
                    scene.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // Each newly shown scene starts from its default center and zoom. An accepted
                    // reset notifies this activity, which invalidates the scene.
                    scene.reset();
                    setContentView(scene);
                    handled = true;
                }
                break;
            case R.id.action_show_lines:

                lines = (SimpleDrawing) mLinesLoader.getScene();
                if (lines != null) {
                    scene = lines;
                    // Renders the view into a hardware layer.
                    scene.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    scene.reset();
                    setContentView(scene);
                    handled = true;
                }
                break;
            case R.id.action_show_stars:

                stars = (SkyMapView) mSkyMapLoader.getScene();
                if (stars != null) {
                    scene = stars;
                    scene.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    scene.reset();
                    setContentView(scene);
                    handled = true;
                }
                break;
            case R.id.action_reset:
                if (scene != null) {
                    scene.reset();
                    handled = true;
                }
                break;
            case R.id.action_stop:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Register to receiving when the menu is closed.
     * @param menu the menu that is closed
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Touchpad gesture state kept between motion events: startX is the raw X of the previous
     * event, dzoom the last horizontal step.
     */
    private float startX;
    private float dzoom = 0.0f;

    /**
     * Processes the motion events and handles them if possible.
     * @param event the object with the motion data
     * @return true if it was processed here
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (scene != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new gesture starts from where the finger lands, so the first move step is
                // measured from here.
                startX = event.getRawX();
                dzoom = 0.0f;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each move zooms by the step since the previous event, and startX is then moved
                // forward so steps do not add up. Example: raising raw X by 250 pixels in total
                // adds 0.25 to the zoom ratio; a step that would leave the zoom range is dropped.
                dzoom = event.getRawX() - startX;
                scene.zoom(dzoom / 1000.0f);
                startX = event.getRawX();
            }
        }
        // Always false, so the event continues to default handling even when it zoomed the scene.
        return false;
    }

    /**
     * Not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Updates position in scene according to the received gyroscope data.
     * @param event the object with gyroscope recorded data
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Gyroscope values are angular speeds in rad/s: rotation about the Y axis drives
            // horizontal movement and rotation about the X axis vertical movement. Example: 0.5
            // rad/s about Y gives x = 15, passed as -15; at zoom 2.5 move() shifts the center by
            // -15 / 2.5 * 2.2 = -13.2.
            float x = event.values[1] * 30.0f;
            float y = event.values[0] * 30.0f;

            if (scene != null) {
                scene.move(-x, -y);
            }
        }
    }

    /**
     * Occurs when some view is changed.
     * @param source the view that is changed
     */
    @Override
    public void onSceneChanged(SceneView source) {
        // Invalidates the scene currently shown, not source; every loader registers this activity
        // as listener, so a change in any scene redraws the one held in scene.
        if (scene != null) {
            scene.invalidate();
        }
    }

    /**
     * The base class for all loaders.
     */
    public static abstract class SceneLoader extends Thread {

        /** Context of the application. */
        private Context appContext;
        /** The scene object, written by the loader thread and read by the UI thread. */
        private volatile SceneView scene;
        /** Scene listener. */
        private SceneView.SceneChange listener;

        /**
         * Initializes the loader.
         * @param c the application context
         * @param listener the listener for scene changes
         */
        public SceneLoader(Context c, SceneView.SceneChange listener) {
            appContext = c;
            this.listener = listener;
        }

        /**
         * Runs the loader in parallel thread.
         */
        public void run() {
            // The scene passed in is null on the first run; the subclasses ignore it and build a
            // new one. The listener is attached only after construction, so changes made during
            // it, such as a reset in the constructor, reach no one.
            scene = loadScene(scene, appContext);
            if (scene != null) {
                scene.setListener(listener);
            }
        }

        /**
         * Returns the reference to the existing scene.
         * @return the reference to the scene or null
         */
        protected SceneView getScene() {
            // Null until run() has finished, or when building the scene failed.
            return scene;
        }

        /**
         * Loads the scene if no scene is stored here.
         * @param scene the scene to be loaded (when null)
         * @param appContext the context of the app
         * @return the eventually loaded scene or null
         */
        protected abstract SceneView loadScene(SceneView scene, Context appContext);
    }

    /**
     * Loads and creates scene with SVG image.
     */
    public static class SchematicLoader extends SceneLoader {

        /**
         * Initializes the loader.
         * @param c the application context
         * @param listener the listener for scene changes
         */
        public SchematicLoader(Context c, SceneView.SceneChange listener) {
            super(c, listener);
        }

        /**
         * Loads the scene if no scene is stored here.
         * @param scene the scene to be loaded (when null)
         * @param appContext the context of the app
         * @return the eventually loaded scene or null
         */
        @Override
        protected SceneView loadScene(SceneView scene, Context appContext) {
            // Any construction error, including SVG parsing, is logged and turned into a null
            // scene, so choosing that scene from the menu does nothing.
            try {
                scene = new SchematicView(appContext);
                System.out.println("SVG file loaded.");
            } catch (Exception e) {
                System.err.println("Error while loading SVG file: " + e.getMessage());
                e.printStackTrace();
                scene = null;
            }
            return scene;
        }
    }

    /**
     * Loads and creates scene with grid.
     */
    public static class LinesLoader extends SceneLoader {

        /**
         * Initializes the loader.
         * @param c the application context
         * @param listener the listener for scene changes
         */
        public LinesLoader(Context c, SceneView.SceneChange listener) {
            super(c, listener);
        }

        /**
         * Loads the scene if no scene is stored here.
         * @param scene the scene to be loaded (when null)
         * @param appContext the context of the app
         * @return the eventually loaded scene or null
         */
        @Override
        protected SceneView loadScene(SceneView scene, Context appContext) {
            // A construction error yields a null scene, which the menu handler ignores.
            try {
                scene = new SimpleDrawing(appContext);
                System.out.println("Grid map scene loaded.");
            } catch (Exception e) {
                System.err.println("Error while creating scene with grid: " + e.getMessage());
                e.printStackTrace();
                scene = null;
            }
            return scene;
        }
    }

    /**
     * Loads and creates scene with stars.
     */
    public static class SkyMapLoader extends SceneLoader {

        /**
         * Initializes the loader.
         * @param c the application context
         * @param listener the listener for scene changes
         */
        public SkyMapLoader(Context c, SceneView.SceneChange listener) {
            super(c, listener);
        }

        /**
         * Loads the scene if no scene is stored here.
         * @param scene the scene to be loaded (when null)
         * @param appContext the context of the app
         * @return the eventually loaded scene or null
         */
        @Override
        protected SceneView loadScene(SceneView scene, Context appContext) {
            // A construction error yields a null scene.
            try {
                scene = new SkyMapView(appContext);
                System.out.println("Sky map scene loaded.");
            } catch (Exception e) {
                System.err.println("Error while creating scene with stars: " + e.getMessage());
                e.printStackTrace();
                scene = null;
            }
            return scene;
        }
    }
}
