package ctu.glass.demos.schemeviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draw a canvas with a simple grid.
 */
public class SimpleDrawing extends SceneView {

    /**
     * The width and height of the square grid, which spans -250 to 250 around the origin.
     */
    private static final int PictureSize = 500;

    public SimpleDrawing(Context context) throws Exception {
        super(context, 2.5f, 0.4f, 4.f,
                0.f, -10000.f, 10000.f,
                0.0f, -10000.f, 10000.f);

        // Replaces the Paint created by SceneView.
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setTextSize(14);
    }

    /**
     * Computes the values of the scene dimensions.
     */
    @Override
    protected void computeSceneDimmensions() {
        mSceneWidth = PictureSize;
        mSceneHeight = PictureSize;
    }

    /**
     * Draws the scene according to the actual zoom, move origin
     * and the passed canvas.
     * @param c the canvas to be drawn in
     */
    @Override
    public void draw(Canvas c) {
        int step = 50;
        int hs = step / 2;

        c.translate(c.getWidth() / 2, c.getHeight() / 2);
        c.scale(mZoom.getValue(), mZoom.getValue());
        c.translate(-(mXPosition.getValue()), -(mYPosition.getValue()));
        // Draws 11 vertical and 11 horizontal lines at -250, -200, ... 250, each labelled with i
        // near the diagonal, offset by hs / 5 = 5. Example: i = 100 draws lines at -150 and the
        // label "100" at (-145, -155).
        for (int i = 0; i <= PictureSize; i += step) {
            c.drawLine(i - PictureSize / 2, -PictureSize / 2,
                    i - PictureSize / 2, PictureSize / 2, mPaint);
            c.drawLine(-PictureSize / 2, i - PictureSize / 2,
                    PictureSize / 2, i - PictureSize / 2, mPaint);
            c.drawText(Integer.toString(i), i - PictureSize / 2 + hs / 5,
                    i - PictureSize / 2 - hs / 5, mPaint);
        }
    }
}
