package mabeijianxi.camera.model;

/**
 * Stand-in for the mabeijianxi small-video recorder's automatic variable-bitrate setting.
 */
public class AutoVBRMode extends BaseMediaBitrateConfig {
}
