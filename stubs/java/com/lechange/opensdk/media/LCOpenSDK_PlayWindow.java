package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;

/**
 * Stand-in for the LeChange open SDK's play window. There is no camera stream: the window is a
 * plain black View added to the container; playRtspReal records the request and reports
 * onPlayerResult(index, "1", 0), onPlayBegan(index) and the stream's time (onPlayerTime, epoch
 * seconds of now, as a live stream's timestamp) on the main looper; taps reach the listener
 * once openTouchListener is called. The public fields are test hooks.
 */
public class LCOpenSDK_PlayWindow {

	/** Test hook: the window most recently made to play. */
	public static volatile LCOpenSDK_PlayWindow last;

	public String token;
	public String deviceId;
	public int channel;
	public int quality;
	public boolean playing;
	public boolean initialized;
	public float scale = 1f;
	public float translateX;
	public float translateY;

	private int index;
	private View surface;
	private ViewGroup container;
	private LCOpenSDK_EventListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void initPlayWindow(Context context, ViewGroup container, int index) {
		this.index = index;
		this.container = container;
		surface = new View(context);
		surface.setBackgroundColor(Color.BLACK);
		container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initialized = true;
	}

	public void uninitPlayWindow() {
		if (container != null && surface != null) {
			container.removeView(surface);
		}
		surface = null;
		container = null;
		initialized = false;
	}

	public void setWindowListener(LCOpenSDK_EventListener listener) {
		this.listener = listener;
	}

	/** Returns 0 (request accepted). */
	public int playRtspReal(String token, String deviceId, int channel, int quality) {
		this.token = token;
		this.deviceId = deviceId;
		this.channel = channel;
		this.quality = quality;
		playing = true;
		last = this;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				LCOpenSDK_EventListener l = listener;
				if (playing && l != null) {
					l.onPlayerResult(index, "1", 0);
					l.onPlayBegan(index);
					l.onPlayerTime(index, System.currentTimeMillis() / 1000);
				}
			}
		});
		return 0;
	}

	public int stopRtspReal() {
		playing = false;
		return 0;
	}

	public int stopAudio() {
		return 0;
	}

	public int stopRecord() {
		return 0;
	}

	public void openTouchListener() {
		if (surface == null) {
			return;
		}
		final GestureDetector detector = new GestureDetector(surface.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (listener != null) {
							listener.onControlClick(index, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (listener != null) {
							listener.onWindowDBClick(index, e.getX(), e.getY());
						}
						return true;
					}
				});
		surface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	public void doScale(float scale) {
		this.scale = scale;
	}

	public void doTranslate(float x, float y) {
		this.translateX = x;
		this.translateY = y;
	}
}
