package ctu.glass.demos.schemeviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The abstract class for a graphical view.
 * This abstract class allows drawing specific graphical content.
 * The methods for computing scene dimensions must be implemented.
 */
public abstract class SceneView extends View {
    /** Height of the drawn scene. Must be set in computeSceneDimmensions(). */
    protected float mSceneHeight;
    /** Width of the drawn scene. Must be set in computeSceneDimmensions(). */
    protected float mSceneWidth;
    /** The default value of the zoom ratio. */
    protected float mDefaultZoomRatio;
    /** The default value of the x-coordinate of the center. */
    protected float mDefaultXPos;
    /** The default value of the y-coordinate of the center. */
    protected float mDefaultYPos;
    /** The paint object for the scene drawing. */
    protected Paint mPaint;
    /** The listener of change reports. */
    protected SceneChange mListener;
    /** The zoom ratio, kept in its interval. */
    protected IntervalValue<Float> mZoom;
    /** The x position, kept in its interval. */
    protected IntervalValue<Float> mXPosition;
    /** The y position, kept in its interval. */
    protected IntervalValue<Float> mYPosition;

    /**
     * Initializes the scene.
     * @param context the context of the app
     * @param defZoom the default value for zoom
     * @param minZoom the minimal value for zoom
     * @param maxZoom the maximal value for zoom
     * @param defXCenter the default center of the view by X
     * @param minX the minimal value in X direction
     * @param maxX the maximal value in X direction
     * @param defYCenter the default center of the view by Y
     * @param minY the minimal value in Y direction
     * @param maxY the maximal value in Y direction
     * @throws Exception when an invalid parameter is passed
     */
    public SceneView(Context context,
                     float defZoom, float minZoom, float maxZoom,
                     float defXCenter, float minX, float maxX,
                     float defYCenter, float minY, float maxY) throws Exception {
        super(context);

        // Defaults are kept separately so reset() can return to them. IntervalValue throws if a
        // default lies outside its range or a minimum exceeds its maximum, which makes the whole
        // view constructor fail.
        mDefaultZoomRatio = defZoom;
        mDefaultXPos = defXCenter;
        mDefaultYPos = defYCenter;

        mZoom = new IntervalValue<>(defZoom, minZoom, maxZoom);
        mXPosition = new IntervalValue<>(defXCenter, minX, maxX);
        mYPosition = new IntervalValue<>(defYCenter, minY, maxY);

        mListener = null;
        mPaint = new Paint();
    }

    /**
     * Initializes the scene.
     * It makes the context compulsory. Other parameters are set to 0.
     * They must be set in derived classes in order to behave correctly.
     * @param context the context of the app
     * @throws Exception when an invalid parameter is passed
     */
    public SceneView(Context context) throws Exception {
        // All three ranges become [0, 0], so setValue accepts only 0 until a subclass replaces the
        // intervals.
        this(context, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f);
    }

    /**
     * Sets a reporting listener.
     * @param listener the reporting listener
     */
    public void setListener(SceneChange listener) {
        mListener = listener;
    }

    /**
     * Changes the default values for the scene.
     * @param zoom the zoom ratio
     * @param x the x position of the origin of the view
     * @param y the y position of the origin of the view
     */
    public void setDefaultValues(float zoom, float x, float y) {
        // Only the stored defaults change; the current values move when reset() is called, and an
        // axis whose default lies outside its range stays where it is.
        mDefaultXPos = x;
        mDefaultYPos = y;
        mDefaultZoomRatio = zoom;
    }

    /**
     * Moves with the scene's origin for some length.
     * It updates the scene's view origin.
     * @param x the relative change of scene's origin in X coordinate
     * @param y the relative change of scene's origin in Y coordinate
     */
    public void move(float x, float y) {
        float curX = mXPosition.getValue();
        // The step is divided by the zoom so a given input moves the view about the same screen
        // distance at any zoom, then scaled by 2.2. Example: x = -15 at zoom 2.5 moves the center
        // by -13.2. A target outside the range is dropped, not clamped, so near an edge a large
        // step does nothing on that axis.
        boolean xChanged = mXPosition.setValue(curX + x / mZoom.getValue() * 2.2f);
        float curY = mYPosition.getValue();
        boolean yChanged = mYPosition.setValue(curY + y / mZoom.getValue() * 2.2f);
        // setValue returns true whenever a value is accepted, even if unchanged, so a zero move
        // inside the range still notifies the listener.
        if (xChanged || yChanged) {
            if (mListener != null) {
                mListener.onSceneChanged(this);
            }
        }
    }

    /**
     * Zooms from/to default origin for some scale.
     * @param deltaRatio the relative change of zoom ratio
     */
    public void zoom(float deltaRatio) {
        float ratio = mZoom.getValue();
        // Zoom changes additively; a result outside the range is ignored without clamping.
        ratio += deltaRatio;
        if (mZoom.setValue(ratio)) {
            if (mListener != null) {
                mListener.onSceneChanged(this);
            }
        }
    }

    /**
     * Centralizes the origin of the view in the default center
     * and resets the zoom.
     */
    public void reset() {
        // Each axis is reset independently; one out of range default does not stop the others.
        boolean xChanged = mXPosition.setValue(mDefaultXPos);
        boolean yChanged = mYPosition.setValue(mDefaultYPos);
        boolean zoomChanged = mZoom.setValue(mDefaultZoomRatio);

        if (xChanged || yChanged || zoomChanged) {
            if (mListener != null) {
                mListener.onSceneChanged(this);
            }
        }
    }

    /**
     * Returns current zoom ratio.
     * @return current zoom ratio
     */
    public float getZoomRatio() {
        return mZoom.getValue();
    }

    /**
     * Returns current X position.
     * @return current X position
     */
    public float getXPosition() {
        return mXPosition.getValue();
    }

    /**
     * Returns current Y position.
     * @return current Y position
     */
    public float getYPosition() {
        return mYPosition.getValue();
    }

    /**
     * Returns height of the scene.
     * @return height of the scene
     */
    public float getSceneHeight() {
        return mSceneHeight;
    }

    /**
     * Returns width of the scene.
     * @return width of the scene
     */
    public float getSceneWidth() {
        return mSceneWidth;
    }

    /**
     * Draws the scene according to the actual zoom, move origin
     * and the passed canvas.
     * @param c the canvas to be drawn in
     */
    @Override
    public abstract void draw(Canvas c);

    /**
     * Computes the values of the scene dimensions.
     */
    protected abstract void computeSceneDimmensions();

    /**
     * The method that performs the drawing.
     * @param canvas the canvas we draw in
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing itself is done by the subclass draw(); the superclass onDraw runs
        // afterwards.
        draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * Value that keeps whatever stays in the range.
     * @param <T> the type of the value
     */
    class IntervalValue<T extends Number & Comparable<? super T>> {

        /** The current value that is stored here. */
        private T mValue;
        /** The minimum for the value. */
        private T mMinimum;
        /** The maximum value for the value. */
        private T mMaximum;

        /**
         * Prepares the IntervalValue with default, minimum and maximum value.
         * @param defValue the default value
         * @param minimum the minimum value in the interval
         * @param maximum the maximum value in the interval
         * @throws Exception when the value is not in the interval,
         * value is lower then the minimum or higher then the maximum,
         * minimum is higher then maximum
         */
        public IntervalValue(T defValue, T minimum, T maximum) throws Exception {
            // The minimum is set while the maximum is still null, so its check is skipped;
            // setMaximum then rejects a maximum below it. A default outside the range leaves the
            // value unset and throws.
            setMinimum(minimum);
            setMaximum(maximum);
            if (!setValue(defValue)) {
                throw new Exception("Provided value is not in the range.");
            }
        }

        /**
         * Sets the value when it is in the range.
         * @param value the value to be set
         * @return true if the value is in the range and was set
         */
        public boolean setValue(T value) {
            boolean success = false;
            // Bounds are inclusive and both must be set. Returns true for any accepted value,
            // including one equal to the current value.
            if (value.compareTo(mMinimum) >= 0 && value.compareTo(mMaximum) <= 0) {
                mValue = value;
                success = true;
            }
            return success;
        }

        /**
         * Sets the minimum value of the value.
         * @param min the minimum to be set
         * @throws Exception when the maximum is set and it is lower
         */
        public void setMinimum(T min) throws Exception {
            if (mMaximum != null && min != null && min.compareTo(mMaximum) > 0) {
                throw new Exception("Minimum is higher then maximum.");
            }
            // The current value is not rechecked against the new bound.
            mMinimum = min;
        }

        /**
         * Sets the maximum value of the value.
         * @param max the maximum to be set
         * @throws Exception when the minimum is set and it is higher
         */
        public void setMaximum(T max) throws Exception {
            if (mMinimum != null && max != null && max.compareTo(mMinimum) < 0) {
                throw new Exception("Maximum is lower then minimum.");
            }
            // The current value is not rechecked against the new bound.
            mMaximum = max;
        }

        /**
         * Returns the actual value.
         * @return the actual value
         */
        public T getValue() {
            return mValue;
        }

        /**
         * Returns the minimum for the value.
         * @return the minimum value for the interval
         */
        public T getMinimum() {
            return mMinimum;
        }

        /**
         * Returns the maximum for the value.
         * @return the maximum value for the iterval
         */
        public T getMaximum() {
            return mMaximum;
        }
    }

    /**
     * The interface for change listener.
     */
    public interface SceneChange {

        /**
         * Method called on the listener when the scene changes.
         * @param source the scene that has changed
         */
        void onSceneChanged(SceneView source);
    }
}
