/*
 * The constructor adds one full-size surface view whose callbacks keep the surface field current
 * and pass it to any live player. playStart reuses or creates a single MediaPlayer, prepares it
 * asynchronously and posts the timeout when timeOutSeconds is positive; onPrepared, onError and
 * release each remove that post, so onTimeOut arrives only when preparing outlasts the limit. The
 * prepared flag keeps position, pause and resume off a player that is null or not yet prepared.
 */
package tv.scene.extscreenad.opensdk.core.player.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;

/**
 * Plays video ads with android.media.MediaPlayer, on a SurfaceView or, where a device's surface
 * does not suit, a TextureView. A video starts as soon as it is prepared; the picture follows
 * once the surface is there.
 */
public class MediaPlayerView extends AbsMedia implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The main looper runs onTimeOut on the UI thread, whichever thread called playStart.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks(timeout) cancels exactly the post made by playStart.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (applyMedia != null) {
                applyMedia.onTimeOut();
            }
        }
    };
    private MediaPlayer player;
    /**
     * The surface can appear before or after the player exists; keeping it lets playStart attach
     * it to a new or reset player.
     */
    private Surface surface;
    private boolean prepared;
    /**
     * Volumes are kept so that a player created or reset after setVolume still plays at them.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public MediaPlayerView(Context context, boolean useSurface) {
        super(context);
        if (useSurface) {
            SurfaceView surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    setSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    setSurface(null);
                }
            });
            addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    setSurface(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    setSurface(null);
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            // Before onPrepared the position reads as 0, and so does any exception from the
            // player.
            return prepared ? player.getCurrentPosition() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void playStart(String url) {
        // Removing a pending timeout first keeps a previous start's limit from firing during this
        // one.
        handler.removeCallbacks(timeout);
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            // Reset returns the player to its idle state, which setDataSource needs before a new
            // URL.
            player.reset();
        }
        try {
            player.setVolume(leftVolume, rightVolume);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(url);
            player.prepareAsync();
            if (timeOutSeconds > 0) {
                // For example, 5 seconds posts the timeout 5000 ms ahead.
                handler.postDelayed(timeout, timeOutSeconds * 1000L);
            }
        } catch (Exception e) {
            // A failure from setDataSource or prepareAsync is reported like a playback error, with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void pausePlay() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resumePlay() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(timeout);
        prepared = false;
        if (player != null) {
            player.release();
            // Dropping the reference makes the next playStart build a fresh player and set its
            // listeners again.
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        handler.removeCallbacks(timeout);
        prepared = true;
        mp.start();
        if (applyMedia != null) {
            applyMedia.onStartPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (applyMedia != null) {
            applyMedia.onPlayComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(timeout);
        prepared = false;
        if (applyMedia != null) {
            applyMedia.onPlayError(what, extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }
}
