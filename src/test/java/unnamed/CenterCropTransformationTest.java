package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap is scaled to fill the size and cropped around its centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterCropTransformationTest {

    @Test
    public void scalesAndCropsTheCentre() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int x = 40; x < 60; x++) {
            for (int y = 0; y < 50; y++) {
                source.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap result = new CenterCropTransformation().transform(new LruBitmapPool(1 << 20), source, 40, 40);
        assertEquals(40, result.getWidth());
        assertEquals(40, result.getHeight());
        assertEquals(Color.GREEN, result.getPixel(20, 20));
        // Scaled by 0.8, the left edge of the result is source column 25.
        assertEquals(Color.RED, result.getPixel(1, 20));
    }
}
