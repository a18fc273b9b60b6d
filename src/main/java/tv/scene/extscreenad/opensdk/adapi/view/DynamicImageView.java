package tv.scene.extscreenad.opensdk.adapi.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Plays an animated GIF ad from a file, stretched to the view (software drawing, as its callers
 * set). A file that holds no animation shows as a still image.
 */
public class DynamicImageView extends ImageView {
    private Movie movie;
    private long startTime;

    public DynamicImageView(Context context) {
        super(context);
    }

    public void setSource(String filePath) {
        movie = Movie.decodeFile(filePath);
        startTime = 0;
        if (movie == null || movie.duration() <= 0) {
            movie = null;
            setImageBitmap(BitmapFactory.decodeFile(filePath));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        movie.setTime((int) ((now - startTime) % movie.duration()));
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
