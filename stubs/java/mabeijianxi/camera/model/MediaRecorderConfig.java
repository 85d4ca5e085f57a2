package mabeijianxi.camera.model;

/**
 * Stand-in for the mabeijianxi small-video recorder's settings, built with the (sic) Buidler.
 */
public final class MediaRecorderConfig {

	public final BaseMediaBitrateConfig compressConfig;
	public final BaseMediaBitrateConfig recordConfig;
	public final int smallVideoWidth;
	public final int smallVideoHeight;
	public final int recordTimeMax;
	public final int recordTimeMin;
	public final int maxFrameRate;
	public final int minFrameRate;
	public final int captureThumbnailsTime;

	private MediaRecorderConfig(Buidler b) {
		compressConfig = b.compressConfig;
		recordConfig = b.recordConfig;
		smallVideoWidth = b.smallVideoWidth;
		smallVideoHeight = b.smallVideoHeight;
		recordTimeMax = b.recordTimeMax;
		recordTimeMin = b.recordTimeMin;
		maxFrameRate = b.maxFrameRate;
		minFrameRate = b.minFrameRate;
		captureThumbnailsTime = b.captureThumbnailsTime;
	}

	public static class Buidler {
		private BaseMediaBitrateConfig compressConfig;
		private BaseMediaBitrateConfig recordConfig;
		private int smallVideoWidth = 480;
		private int smallVideoHeight = 360;
		private int recordTimeMax = 6000;
		private int recordTimeMin = 1500;
		private int maxFrameRate = 20;
		private int minFrameRate = 8;
		private int captureThumbnailsTime = 1;

		public Buidler doH264Compress(BaseMediaBitrateConfig config) {
			compressConfig = config;
			return this;
		}

		public Buidler setMediaBitrateConfig(BaseMediaBitrateConfig config) {
			recordConfig = config;
			return this;
		}

		public Buidler smallVideoWidth(int width) {
			smallVideoWidth = width;
			return this;
		}

		public Buidler smallVideoHeight(int height) {
			smallVideoHeight = height;
			return this;
		}

		/** Milliseconds. */
		public Buidler recordTimeMax(int ms) {
			recordTimeMax = ms;
			return this;
		}

		/** Milliseconds. */
		public Buidler recordTimeMin(int ms) {
			recordTimeMin = ms;
			return this;
		}

		public Buidler maxFrameRate(int rate) {
			maxFrameRate = rate;
			return this;
		}

		public Buidler minFrameRate(int rate) {
			minFrameRate = rate;
			return this;
		}

		public Buidler captureThumbnailsTime(int seconds) {
			captureThumbnailsTime = seconds;
			return this;
		}

		public MediaRecorderConfig build() {
			return new MediaRecorderConfig(this);
		}
	}
}
