/*
 * Plays a GIF from a raw resource as a Movie and redraws itself after each frame while visible.
 * The frame is picked by the time since the first draw; setMovieResource zeroes that start so a
 * new movie begins at its first frame.
 */
package com.daldaria.toutiao.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放gif动画（加载中）
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie只能在软件层上绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // e.g. 2500 ms into a 1000 ms movie shows the 500 ms frame; a zero duration stays on frame
        // 0.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        movie.draw(canvas, 0, 0);
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
