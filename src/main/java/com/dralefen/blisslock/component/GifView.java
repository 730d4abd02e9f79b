/*
 * Loads an animated image from a raw resource, sizes the view to its frame and keeps redrawing
 * while shown. setMovieResource fills either mDrawable or mMovie by API level. onMeasure, onDraw
 * and the frame-size helpers branch on which one is set, checking mDrawable first, and onDraw
 * drives the animation by scheduling the next frame itself.
 */
package com.dralefen.blisslock.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * Plays a GIF from res/raw: from API 28 with the framework's ImageDecoder (an AnimatedImageDrawable
 * that keeps its own frame clock), before that with android.graphics.Movie. Movie draws only on a
 * software canvas, so the view uses a software layer. Each frame is scaled to fit the view and centred.
 */
public class GifView extends View {

    private Movie mMovie;
    /**
     * Uptime in ms of the first Movie frame drawn; 0 means not started, and the next onDraw sets
     * it.
     */
    private long mMovieStart;
    private Drawable mDrawable;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 播放raw目录下的gif, 从第一帧开始
     */
    public void setMovieResource(int rawResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                mDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), rawResId));
            } catch (IOException e) {
                // When decoding fails here both fields stay null, so the view measures by default
                // and draws nothing.
                mDrawable = null;
            }
            if (mDrawable instanceof Animatable) {
                ((Animatable) mDrawable).start();
            }
        } else {
            mMovie = Movie.decodeStream(getResources().openRawResource(rawResId));
        }
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null && mDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(frameWidth(), widthMeasureSpec),
                resolveSize(frameHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null && mDrawable == null) {
            return;
        }
        // Fit-inside scale: a 200x100 frame in a 300x300 view gives min(1.5, 3.0) = 1.5, drawn at
        // 300x150.
        float scale = Math.min((float) getWidth() / frameWidth(), (float) getHeight() / frameHeight());
        canvas.save();
        // Centres the frame: for the example above the offsets are (300-300)/2 = 0 and (300-150)/2
        // = 75.
        canvas.translate((getWidth() - frameWidth() * scale) / 2, (getHeight() - frameHeight() * scale) / 2);
        canvas.scale(scale, scale);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, frameWidth(), frameHeight());
            mDrawable.draw(canvas);
        } else {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            // Loops by modulo: with duration 1000 ms and 2500 ms elapsed the time is 500; a zero
            // duration pins the time at 0 rather than dividing by zero.
            mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
            mMovie.draw(canvas, 0, 0);
        }
        canvas.restore();
        // 可见时继续绘制下一帧
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    private int frameWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : mMovie.width();
    }

    private int frameHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : mMovie.height();
    }
}
