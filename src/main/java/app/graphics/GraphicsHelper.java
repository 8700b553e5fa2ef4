/*
 * Static wrappers that set single fields on bitmap decode options and a configuration, fetch the
 * sRGB color space, and clip a canvas outside a rectangle.
 */
package app.graphics;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

public abstract class GraphicsHelper {

    public static void resetOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void resetOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    /**
     * The value is stored as given, with no check against the color mode constants.
     */
    public static void setColorMode(Configuration configuration, int value) {
        configuration.colorMode = value;
    }

    public static void clearInPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    /**
     * Later drawing on this canvas skips the area inside the rectangle.
     */
    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

}
