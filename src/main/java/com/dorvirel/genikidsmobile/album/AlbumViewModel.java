package com.dorvirel.genikidsmobile.album;

import android.widget.ImageView;

/** One of the three recycled pages of AlbumViewPager: index is the offset from the opened photo. */
public class AlbumViewModel {
	private int index;
	ImageView imageView;

	public AlbumViewModel(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ImageView getImageView() {
		return imageView;
	}
}
