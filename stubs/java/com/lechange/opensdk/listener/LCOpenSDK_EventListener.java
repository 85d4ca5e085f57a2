package com.lechange.opensdk.listener;

/**
 * Stand-in for the LeChange open SDK's play-window event listener: a class of no-op callbacks that
 * the app overrides.
 */
public class LCOpenSDK_EventListener {

	public enum Direction {
		Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
	}

	public enum ZoomType {
		ZOOM_IN, ZOOM_OUT
	}

	/** code "1" means playback started; other codes are errors. */
	public void onPlayerResult(int index, String code, int type) {
	}

	public void onStreamCallback(int index, byte[] data, int length) {
	}

	public void onPlayBegan(int index) {
	}

	public void onPlayFinished(int index) {
	}

	public void onPlayerTime(int index, long time) {
	}

	public void onWindowDBClick(int index, float x, float y) {
	}

	public void onControlClick(int index, float x, float y) {
	}

	public void onZooming(int index, float scale) {
	}

	public void onZoomBegin(int index) {
	}

	public void onZoomEnd(int index, ZoomType type) {
	}

	public boolean onSlipBegin(int index, Direction direction, float x, float y) {
		return false;
	}

	public void onSlipping(int index, Direction direction, float preX, float preY, float x, float y) {
	}

	public void onSlipEnd(int index, Direction direction, float x, float y) {
	}
}
