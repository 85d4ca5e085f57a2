package mabeijianxi.camera.model;

/**
 * Stand-in for the mabeijianxi small-video recorder's bitrate setting base class.
 */
public abstract class BaseMediaBitrateConfig {
}
