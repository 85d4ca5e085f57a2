package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu Android SDK's upload Configuration (com.qiniu:qiniu-android-sdk). Holds the
 * values the app sets through the Builder, which UploadManager(Configuration) reads.
 */
public final class Configuration {

	public final int chunkSize;
	public final int putThreshold;
	public final int connectTimeout;
	public final boolean useHttps;
	public final int responseTimeout;

	private Configuration(Builder builder) {
		this.chunkSize = builder.chunkSize;
		this.putThreshold = builder.putThreshold;
		this.connectTimeout = builder.connectTimeout;
		this.useHttps = builder.useHttps;
		this.responseTimeout = builder.responseTimeout;
	}

	public static class Builder {
		private int chunkSize = 2 * 1024 * 1024;
		private int putThreshold = 4 * 1024 * 1024;
		private int connectTimeout = 10;
		private boolean useHttps = false;
		private int responseTimeout = 60;

		public Builder chunkSize(int size) {
			this.chunkSize = size;
			return this;
		}

		/** Spelled as in the SDK. */
		public Builder putThreshhold(int size) {
			this.putThreshold = size;
			return this;
		}

		/** Seconds. */
		public Builder connectTimeout(int timeout) {
			this.connectTimeout = timeout;
			return this;
		}

		public Builder useHttps(boolean useHttps) {
			this.useHttps = useHttps;
			return this;
		}

		/** Seconds. */
		public Builder responseTimeout(int timeout) {
			this.responseTimeout = timeout;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
