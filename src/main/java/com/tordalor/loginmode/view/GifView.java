/*
 * setGifImage decodes the raw resource as a Movie and also sets it as the plain image. onDraw
 * draws the Movie centred at movieTime; while running, it advances movieTime from the clock and
 * invalidates again to request the next frame. A movieStart of 0 means the clock is not yet
 * anchored.
 */
package com.tordalor.loginmode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a GIF resource while running and holds its current frame while stopped. A resource that
 * is not a GIF is shown as a plain image.
 */
public class GifView extends ImageView {
	private Movie movie;
	private boolean running = true;
	private long movieStart = 0;
	private int movieTime = 0;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(int resId) {
		try {
			movie = Movie.decodeStream(getResources().openRawResource(resId));
		} catch (Exception e) {
			movie = null;
		}
		movieStart = 0;
		setImageResource(resId);
		invalidate();
	}

	public void setGifRunning(boolean running) {
		this.running = running;
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.duration() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (running) {
			if (movieStart == 0) {
				// Anchoring subtracts the held time, so playback resumes where it stopped. For
				// example, paused at movieTime 300 and redrawn at now=10000, movieStart becomes
				// 9700 and the movie continues from 300 ms, wrapping by modulo the duration.
				movieStart = now - movieTime;
			}
			movieTime = (int) ((now - movieStart) % movie.duration());
		}
		movie.setTime(movieTime);
		canvas.save();
		canvas.translate((getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (running) {
			invalidate();
		}
	}
}
