/*
 * Abstract base with no state; a subclass supplies how takePicture() captures.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

/**
 * Takes the pictures of a screen's camera.
 */
public abstract class BaseCameraAgent {

	public abstract void takePicture();
}
