/*
 * Events an MRAIDView reports to its owner, including a resize request that is answered with a
 * boolean.
 */
package com.belvovik.mobileads.mraid;

public interface MRAIDViewListener {

	public void mraidViewLoaded(MRAIDView view);

	public void mraidViewExpand(MRAIDView view);

	public void mraidViewClose(MRAIDView view);

	public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY);
}
