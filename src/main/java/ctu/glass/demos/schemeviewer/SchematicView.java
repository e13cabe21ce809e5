package ctu.glass.demos.schemeviewer;

import android.content.Context;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

/**
 * The class that draws a schematic from an SVG image.
 */
public class SchematicView extends SceneView {

    /** Vector image object. */
    private SVG mVectorImage;

    public SchematicView(Context context) throws Exception {
        super(context,
                2.5f, 0.4f, 4.f,
                0.0f, -500.0f, 500.0f,
                0.0f, -500.0f, 500.0f);

        mVectorImage = SVG.getFromResource(getResources(), R.raw.electrical);
        computeSceneDimmensions();

        // The default center is the middle of the document, e.g. (400, 300) for an 800 x 600
        // image; an axis whose half size exceeds 500 is rejected by reset and stays at 0.
        setDefaultValues(mDefaultZoomRatio, mSceneWidth / 2.0f, mSceneHeight / 2.0f);
        reset();
    }

    /**
     * Computes the values of the scene dimensions.
     */
    @Override
    protected void computeSceneDimmensions() {
        mSceneHeight = mVectorImage.getDocumentHeight();
        mSceneWidth = mVectorImage.getDocumentWidth();
    }

    /**
     * Draws the scene according to the actual zoom, move origin
     * and the passed canvas.
     * @param c the canvas to be drawn in
     */
    @Override
    public void draw(Canvas c) {
        // Scales around the view center, then shifts so the document point at the current position
        // appears there.
        c.translate(c.getWidth() / 2, c.getHeight() / 2);
        c.scale(mZoom.getValue(), mZoom.getValue());
        c.translate(-(mXPosition.getValue()), -(mYPosition.getValue()));

        // The SVG is rendered to a new Picture on every draw.
        c.drawPicture(mVectorImage.renderToPicture());
    }
}
