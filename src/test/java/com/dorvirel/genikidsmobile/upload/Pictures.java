package com.dorvirel.genikidsmobile.upload;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dorvirel.genikidsmobile.networks.HttpRequestClient;

/** Pictures and backend posts that issue 8's tests set up their data with. */
public final class Pictures {
	private Pictures() {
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
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts a command to the backend as the app does; name/value pairs. Returns the answer. */
	public static String command(String... pairs) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			values.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		String answer = new HttpRequestClient("http://www.kidsapp.example/Mobile/android/?", "POST").excute(values);
		assertTrue(pairs[1] + ": " + answer, answer != null && answer.contains("status=\"T\""));
		return answer;
	}

	/** A parent signed up at the backend whose child has a photo; returns the child's TTCID. */
	public static String parentWithPhoto(String phone, String nick, String child, String ttcno, byte[] photo) {
		String answer = command("cmd", "addMember", "MemberName", nick + " 부모", "NickName", nick, "Mobile1", phone.substring(0, 3),
				"Mobile2", phone.substring(3, 7), "Mobile3", phone.substring(7), "ChildName", child, "BirthDay", "2009-03-01", "TTCNO", ttcno);
		String ttcid = answer.replaceAll("(?s).*<ttcid>([0-9]+)</ttcid>.*", "$1");
		upload("MemberChildImage", ttcid + "s1.png", photo);
		command("cmd", "modifyChild", "TTCID", ttcid, "ChildName", child, "ChildImage", ttcid + "s1.png");
		return ttcid;
	}

	/** Uploads a file the way the app's uploads do (/file/<kind>_Mobile.asp, one multipart part). */
	public static void upload(String kind, String name, byte[] data) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://www.kidsapp.example/file/" + kind + "_Mobile.asp").openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=*************");
			try (OutputStream out = con.getOutputStream()) {
				out.write(("\r\n--*************\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
						+ "\"\r\nContent-Type: image/png;\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(data);
				out.write("\r\n--*************--\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			}
			String answer = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("<filename>" + name + "</filename>"));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
