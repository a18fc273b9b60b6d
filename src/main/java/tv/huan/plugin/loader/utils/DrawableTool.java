/*
 * Converts a Drawable into a Bitmap and a Bitmap into PNG bytes. A BitmapDrawable's own bitmap is
 * reused; any other Drawable is drawn onto a new ARGB_8888 bitmap.
 */
package tv.huan.plugin.loader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Drawable 与图片字节的转换
 */
public class DrawableTool {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's bitmap is returned as it is, not copied, so changes to it show in the
            // drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A Drawable with no intrinsic size, such as a ColorDrawable, reports -1. The floor of 1
        // keeps createBitmap from getting a zero or negative size and gives a 1x1 bitmap instead.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG 格式的字节
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
