/*
 * Asks the camera app for a photo, draws the frame chosen by the "choice" extra over it, saves the
 * result to the media store and returns its URI text as the "url" extra. A cancelled or empty
 * reply returns RESULT_CANCELED, and the activity finishes after the single result either way.
 */
package com.dorvirel.genikidsmobile.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;

public class GeniCamera extends Activity {
	private int theme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is a number in text form, used as an index into ThemeChooser.themeIDs.
		// parseInt throws on a missing or non-numeric value.
		theme = Integer.parseInt(getIntent().getStringExtra("choice"));

		// Skipping this after a recreate stops a second camera launch while the first result is
		// still pending.
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// With no output URI requested, the camera returns only a small bitmap under "data".
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			// insertImage returns null if the store write fails, so the caller can receive a null
			// "url".
			String url = MediaStore.Images.Media.insertImage(getContentResolver(),
					drawTheme(photo), "geni_camera", "geni Image");

			Intent returnIntent = new Intent();
			returnIntent.putExtra("url", url);
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	// the photo with the chosen theme frame drawn over it
	private Bitmap drawTheme(Bitmap photo) {
		// The canvas is an ARGB_8888 copy the size of the photo, so the frame drawable is
		// stretched to cover the photo exactly.
		Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(photo, 0, 0, null);
		Drawable frame = getResources().getDrawable(ThemeChooser.themeIDs[theme]);
		frame.setBounds(0, 0, photo.getWidth(), photo.getHeight());
		frame.draw(canvas);
		return result;
	}
}
