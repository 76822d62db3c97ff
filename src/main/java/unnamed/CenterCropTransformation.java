/*
 * Glide's centre-crop helper does the work, taking bitmaps from the pool for reuse. The cache key
 * bytes, equals and hashCode make every instance count as one identical transformation for Glide's
 * caches.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Scales the bitmap to fill the requested size and crops the centre.
 */
public class CenterCropTransformation extends BitmapTransformation {
    /**
     * These fixed bytes are written into the disk cache key, so cached results are keyed by this
     * identifier and not by instance.
     */
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(CHARSET);


    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
    /**
     * Any two instances are equal and share one constant hash code, which keeps equals and
     * hashCode in agreement for cache lookups.
     */
    @Override public boolean equals( Object o) {
        return o instanceof CenterCropTransformation;
    }
    @Override public int hashCode() {
        return -599754482;
    }
}
