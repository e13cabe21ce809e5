package ctu.glass.demos.schemeviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The class that draws a map of the brightest stars from a star catalogue.
 */
public class SkyMapView extends SceneView {

    /** Width of the map: the right ascension in degrees. */
    private static final float MapWidth = 360.0f;
    /** Height of the map: the declination in degrees. */
    private static final float MapHeight = 180.0f;

    /** The stars read from the catalogue. */
    private List<Star> mStars;

    /**
     * Initializes the sky map and reads its star catalogue.
     * @param context the context of the app
     * @throws Exception when the catalogue can't be read
     */
    public SkyMapView(Context context) throws Exception {
        super(context,
                2.5f, 0.4f, 4.f,
                MapWidth / 2.0f, 0.0f, MapWidth,
                0.0f, -MapHeight / 2.0f, MapHeight / 2.0f);

        mStars = readCatalogue();
        computeSceneDimmensions();

        // Replaces the Paint created by SceneView.
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setTextSize(6);
        mPaint.setAntiAlias(true);
    }

    /**
     * Reads the star catalogue, one star a line: its name, right ascension and declination
     * in degrees and visual magnitude, separated by commas.
     * @return the stars of the catalogue
     * @throws Exception when a line of the catalogue can't be read
     */
    private List<Star> readCatalogue() throws Exception {
        List<Star> stars = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.stars), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields.length != 4) {
                    throw new Exception("Invalid line in the star catalogue: " + line);
                }
                // North is up, so y is minus the declination.
                stars.add(new Star(fields[0], Float.parseFloat(fields[1]),
                        -Float.parseFloat(fields[2]), Float.parseFloat(fields[3])));
            }
        }
        return stars;
    }

    /**
     * Computes the values of the scene dimensions.
     */
    @Override
    protected void computeSceneDimmensions() {
        mSceneWidth = MapWidth;
        mSceneHeight = MapHeight;
    }

    /**
     * Draws the scene according to the actual zoom, move origin
     * and the passed canvas.
     * @param c the canvas to be drawn in
     */
    @Override
    public void draw(Canvas c) {
        c.translate(c.getWidth() / 2, c.getHeight() / 2);
        c.scale(mZoom.getValue(), mZoom.getValue());
        c.translate(-(mXPosition.getValue()), -(mYPosition.getValue()));
        // A lower magnitude is a brighter star and draws a larger circle. Example: Sirius,
        // magnitude -1.46, gets the radius 3 - 0.5 * -1.46 = 3.73.
        for (Star star : mStars) {
            float radius = 3.0f - 0.5f * star.mMagnitude;
            c.drawCircle(star.mX, star.mY, radius, mPaint);
            c.drawText(star.mName, star.mX + radius + 1.0f, star.mY, mPaint);
        }
    }

    /**
     * One star of the catalogue, placed on the map.
     */
    private static class Star {

        /** The name of the star. */
        private final String mName;
        /** The x position: the right ascension in degrees. */
        private final float mX;
        /** The y position: minus the declination in degrees. */
        private final float mY;
        /** The visual magnitude. */
        private final float mMagnitude;

        /**
         * Initializes the star.
         * @param name the name of the star
         * @param x the x position on the map
         * @param y the y position on the map
         * @param magnitude the visual magnitude
         */
        Star(String name, float x, float y, float magnitude) {
            mName = name;
            mX = x;
            mY = y;
            mMagnitude = magnitude;
        }
    }
}
