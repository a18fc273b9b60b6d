/*
 * Stand-in for the eskit host's loading drawable (eskit.sdk.support.component.loading.a_2 in the
 * host SDK): a turning arc drawn in the view that it is made for, redrawn while that view shows.
 */
package eskit.sdk.support.component.loading;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class a_2 extends android.graphics.drawable.Drawable {

    private static final long TURN_MS = 1000;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public a_2(View view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        float stroke = Math.min(bounds.width(), bounds.height()) / 10;
        paint.setStrokeWidth(stroke);
        bounds.inset(stroke, stroke);
        float start = SystemClock.uptimeMillis() % TURN_MS * 360f / TURN_MS;
        canvas.drawArc(bounds, start, 270, false, paint);
        if (view.isShown()) {
            view.postInvalidateOnAnimation();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
