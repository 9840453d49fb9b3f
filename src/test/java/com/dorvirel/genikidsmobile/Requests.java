package com.dorvirel.genikidsmobile;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

/** What the tests set up straight at the stub backend, sent the way the app sends it: commands, uploads, pictures. */
public final class Requests {
	private static final String SERVER = "https://www.kidsapp.example";

	private Requests() {
	}

	/** A command posted to the backend as the app posts it: name/value pairs. Returns the answer, which must have come. */
	public static String post(String... nameValuePairs) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i += 2)
			values.add(new BasicNameValuePair(nameValuePairs[i], nameValuePairs[i + 1]));
		String answer = new HttpRequestClient(SERVER + "/Mobile/android/?", "POST").excute(values);
		assertTrue("no answer to " + nameValuePairs[1], answer != null);
		return answer;
	}

	/** A command the backend must accept: its answer has status T. Returns the answer. */
	public static String postAccepted(String... nameValuePairs) {
		String answer = post(nameValuePairs);
		assertTrue(nameValuePairs[1] + ": " + answer, answer.contains("status=\"T\""));
		return answer;
	}

	/** Every value of an element in an answer, in order. */
	public static List<String> values(String xml, String element) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	/** Today, as the backend's commands take a date (2024-3-5). */
	public static String today() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * A file uploaded the way the app's ProcessImage uploads it: one multipart part, the asterisk boundary, to
	 * /file/&lt;kind&gt;_Mobile.asp (kind e.g. AlbumImage). Returns the name, which the backend must answer as stored.
	 */
	public static String upload(String kind, String name, byte[] data) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(SERVER + "/file/" + kind + "_Mobile.asp").openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=*************");
			try (OutputStream out = con.getOutputStream()) {
				out.write(("\r\n--*************\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + name
						+ "\"\r\nContent-Type: " + URLConnection.getFileNameMap().getContentTypeFor(name) + ";\r\n\r\n")
								.getBytes(StandardCharsets.UTF_8));
				out.write(data);
				out.write("\r\n--*************--\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			}
			String answer = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("<filename>" + name + "</filename>"));
			return name;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A PNG of one colour. */
	public static byte[] png(int width, int height, Color color) {
		try {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
