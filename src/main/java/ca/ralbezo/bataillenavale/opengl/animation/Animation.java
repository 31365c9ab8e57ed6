/*
 * Frame-driven animation contract: draw renders one step and reports whether it finished.
 */
package ca.ralbezo.bataillenavale.opengl.animation;

public interface Animation {

	public boolean draw();

	public boolean isAnimationOver();
}
