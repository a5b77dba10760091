/*
 * Sets the icon at imgIcons[index] back to full opacity when run, writing into the array it was
 * handed. A null index fails on unboxing.
 */
package com.meldarix.ecgbox.helper;

import android.widget.ImageView;

/** Restores a share icon dimmed by ShareClickListener. */
class ResetAlphaRunnable implements Runnable {
	private final ShareClickListener listener;
	private final ImageView[] imgIcons;
	private final Integer index;

	ResetAlphaRunnable(ShareClickListener listener, ImageView[] imgIcons, Integer index) {
		this.listener = listener;
		this.imgIcons = imgIcons;
		this.index = index;
	}

	@Override
	public void run() {
		imgIcons[index].setAlpha(1f);
	}
}
