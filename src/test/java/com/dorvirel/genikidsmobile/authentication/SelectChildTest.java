package com.dorvirel.genikidsmobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.SelectChild;
import com.dorvirel.genikidsmobile.main.StudentInfo;

/**
 * SelectChild after the phone certification: getChildSearch with the child's photo, the pick, loginbyNickName,
 * MenuScreen. No code of the app starts SelectChild, so the test opens it where the certification leaves off.
 */
@RunWith(GeniRunner.class)
public class SelectChildTest {
	@Test
	public void aParentPicksTheChildAndLogsIn() throws Exception {
		String ttcid = Steps.parent("01030000501", "선택엄마", "윤별", "21");
		upload("yoonbyul.png");
		Steps.post("cmd", "modifyChild", "TTCID", ttcid, "ChildName", "윤별", "ChildImage", "yoonbyul.png");
		Steps.certifiedPhone("01030000501");

		SelectChild select = Screens.launch(SelectChild.class, new Intent());
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the children", () -> list.getAdapter().getCount() == 1);
		StudentInfo child = (StudentInfo) list.getAdapter().getItem(0);
		assertEquals("윤별 숲속어린이집 나무반", child.getStudentName() + " " + child.getStudentSchoolName() + " " + child.getStudentClassName());
		assertEquals(40, child.getChildBitmap().getWidth());
		assertEquals("윤별", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.outtextstudentname)).getText().toString());

		list.performItemClick(null, 0, 0);
		Screens.waitUntil("the login", () -> select.isFinishing());
		Screens.follow(select, MenuScreen.class);
		assertEquals("0", MainActivity.loginData.getResult());
		assertEquals("나무반", MainActivity.loginData.getClassname());
		String saved = new String(Files.readAllBytes(new File(select.getFilesDir(), "authentication.txt").toPath()), "UTF-8");
		assertTrue(saved, saved.startsWith("01030000501/") && saved.contains("/선택엄마/" + ttcid + "/"));
	}

	@Test
	public void aChildWhoseClassEndedIsNotLoggedIn() {
		Steps.post("cmd", "endclasshistory", "TTCID", Steps.parent("01030000502", "끝난반엄마", "문새봄", "11"));
		Steps.certifiedPhone("01030000502");
		SelectChild select = Screens.launch(SelectChild.class, new Intent());
		ListView list = (ListView) select.findViewById(android.R.id.list);
		Screens.waitUntil("the children", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Screens.answerDialog(select.getString(R.string.msg23));
		assertTrue(select.isFinishing());
		assertTrue(!new File(select.getFilesDir(), "authentication.txt").exists());
	}

	/** the photo as the app uploads it (ProcessImage's multipart form) */
	private static void upload(String name) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.kidsapp.example/file/MemberChildImage_Mobile.asp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("\r\n--*****\r\nContent-Disposition: form-data; name=\"ChildImage\"; filename=\"" + name
					+ "\"\r\nContent-Type: image/png;\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write("\r\n--*****--\r\n\r\n".getBytes("UTF-8"));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<filename>" + name + "</filename>"));
	}
}
