package com.dorvirel.genikidsmobile.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import com.dorvirel.genikidsmobile.Screens;

/** Reads and taps the rows of a list or grid the way a person would. */
public final class Lists {
	private Lists() {
	}

	/** Waits until the list has its adapter (the app sets it once the download is done). */
	public static void await(AdapterView<?> list) {
		// An empty adapter also counts as not ready, so a list that downloads no rows keeps this
		// waiting.
		Screens.waitUntil("the list " + list.getId(), () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}


	/**
	 * Builds a fresh row from the adapter with no view to reuse, independent of what is on screen.
	 */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	/** The texts of one row, joined by " | ". */
	public static String text(View row) {
		StringBuilder out = new StringBuilder();
		collect(row, out);
		return out.toString();
	}

	/** The texts of every row, one line each. */
	public static String all(AdapterView<?> list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			all.append('\n').append(text(row(list, i)));
		return all.toString();
	}

	/** The position of the first row showing the text. */
	public static int find(AdapterView<?> list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i)).contains(shown))
				return i;
		assertTrue("no row shows " + shown + ":" + all(list), false);
		// Never reached, because the failed assertion throws first.
		return -1;
	}

	/** Taps the first row showing the text. */
	public static void tap(AdapterView<?> list, String shown) {
		int i = find(list, shown);
		// The row that was built is passed as the clicked view, and its position is also passed as
		// its id.
		list.performItemClick(row(list, i), i, i);
		// Idling runs whatever the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View v, StringBuilder out) {
		// Views that are invisible or gone are skipped along with their children, so hidden text
		// never matches find.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews add nothing, so two texts give "a | b" with no empty pieces.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
