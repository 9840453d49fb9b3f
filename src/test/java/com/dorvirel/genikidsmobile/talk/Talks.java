package com.dorvirel.genikidsmobile.talk;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

/** Talk data made straight at the backend, and reading the talk lists, for the talk and notice tests. */
public final class Talks {
	static final String SERVER = "http://www.kidsapp.example";

	private Talks() {
	}

	/** One command posted to the backend; its XML answer. */
	public static String post(String... nameValue) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValue.length; i += 2)
			values.add(new BasicNameValuePair(nameValue[i], nameValue[i + 1]));
		String answer = new HttpRequestClient(SERVER + "/Mobile/android/?", "POST").excute(values);
		assertTrue(answer, answer != null && answer.contains("status=\"T\""));
		return answer;
	}

	/** Every value of an element in an answer. */
	public static List<String> all(String xml, String tag) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	/** A talk written at the backend and targeted (the first target gives its category); its TTTSEQ. */
	public static String talk(String writer, String subject, String text, String image, int category, String... targets) {
		String seq = all(post("cmd", "setTalk", "TTCID", writer, "TalkSubject", subject, "TalkContents", text, "TalkImage", image,
				"TalkImageWidth", "0", "TalkImageHeight", "0"), "TTTSEQ").get(0);
		post("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", writer, "Category", "" + category);
		for (String t : targets)
			post("cmd", "setTalkTarget", "TTTSEQ", seq, "TTCID", t, "Category", "" + category);
		return seq;
	}

	/** A PNG of the given size uploaded as a talk image, the way the app sends it. */
	public static void upload(String name, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/file/TalkImage_Mobile.asp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=*************");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("\r\n--*************\r\nContent-Disposition: form-data; name=\"talkpicture\"; filename=\"" + name
					+ "\"\r\nContent-Type: image/png;\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write("\r\n--*************--\r\n\r\n".getBytes("UTF-8"));
		}
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(answer, answer.contains("<filename>" + name + "</filename>"));
	}

	/** Another member's login in the same test: the saved login of the one before is gone, as on another phone. */
	public static <T extends Activity> T login(String phone, Class<T> hub) {
		new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "authentication.txt").delete();
		return hub.cast(Screens.login(phone, hub));
	}

	/** Waits until the screen's loading dialog has gone. */
	public static void loaded(String what) {
		Screens.waitUntil(what, () -> !(Screens.dialog() instanceof ProgressDialog && Screens.dialog().isShowing()));
	}

	/** What a list row shows, its texts joined. */
	public static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		texts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	/** The rows a list shows now; the app fills its lists from background threads, so a row may go while it is read. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		try {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(row(list, i));
		} catch (IndexOutOfBoundsException e) {
			out.add("(changing)");
		}
		return out;
	}

	/** Waits until the list's rows pass the check; they are returned. */
	public static List<String> until(ListView list, String what, Predicate<List<String>> check) {
		Screens.waitUntil(what, () -> check.test(rows(list)));
		return rows(list);
	}

	/** Taps the first row showing the text. */
	public static void tap(ListView list, String text) {
		List<String> rows = until(list, "a row " + text, r -> r.toString().contains(text));
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				list.performItemClick(null, i, 0);
				return;
			}
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
