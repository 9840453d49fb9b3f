package com.dorvirel.genikidsmobile.setting;

import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.album.PicMethodChooser;

/** The "change profile picture" popup: gallery, camera, or delete the current photo. */
public class ProfilePicChooser extends PicMethodChooser {
	@Override
	protected int[] choices() {
		return new int[] { R.string.album_pics, R.string.txt17, R.string.txt18 };
	}
}
