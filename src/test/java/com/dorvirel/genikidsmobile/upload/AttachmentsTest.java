/*
 * Checks the institute's attachment slots from both sides. A principal lists them in
 * UploadedFileList, adds a picture through UploadFile and deletes another; a parent then sees the
 * result on the school screen. slots and slot write and read the backend's four slots directly, so
 * a test can set its starting state and check where an upload landed. pick hands a gallery result
 * to UploadFile. The remaining tests cover the error dialog for an unknown institute,
 * FileDataXMLHandler parsing an upload answer, and ProcessImage.DownloadFile against a local
 * server that sends no length.
 */
package com.dorvirel.genikidsmobile.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.authentication.MainActivity;
import com.dorvirel.genikidsmobile.contact.Lists;
import com.dorvirel.genikidsmobile.data.FileData;
import com.dorvirel.genikidsmobile.data.FileDataXMLHandler;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.main.PrincipalMain;
import com.dorvirel.genikidsmobile.networks.ProcessImage;
import com.dorvirel.genikidsmobile.school.SchoolInfoScreen;
import com.dorvirel.genikidsmobile.school.SchoolScreen;
import com.dorvirel.genikidsmobile.talk.Talks;

/** PrincipalMain → UploadedFileList → UploadFile: upload, list, delete; the school screen then shows it. */
@RunWith(GeniRunner.class)
public class AttachmentsTest {
	@Test
	public void principalUploadsAPictureIntoTheFirstFreeSlotAndDeletesAnother() throws Exception {
		Requests.upload("AttachedFileImage", "1001s501.png", Requests.png(50, 50, Color.GRAY));
		// Slot 1 holds 1001s501.png titled 원래 사진 and slots 2 to 4 are free, so the upload must
		// land in slot 2.
		slots("1", "1001s501.png", "원래 사진", "", "", "", "", "", "");
		Screens.newParent("01080000501", "첨부부모501", "첨부아이501", "11");

		Activity hub = Screens.login("01011110001", PrincipalMain.class);
		Screens.click(hub, R.id.button3);
		ActivityController<UploadedFileList> list = Robolectric.buildActivity(UploadedFileList.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		// The list is paused and resumed while it loads, and must still fill.
		list.pause().resume(); // a moment behind another window while it loads
		ListView rows = (ListView) list.get().findViewById(R.id.listView1);
		Lists.await(rows);
		Screens.click(list.get(), R.id.button2);
		UploadFile upload = Screens.follow(list.get(), UploadFile.class);
		// The list stays paused while UploadFile is in front and is resumed only after the upload.
		list.pause();
		pick(upload, Requests.png(320, 240, Color.YELLOW));
		Screens.type(upload, R.id.titleEdit, "운동회");
		Screens.click(upload, R.id.confirmBt);
		Screens.answerDialog(upload.getString(R.string.msg77));
		assertTrue(upload.isFinishing());

		// The first free slot was 2, so InstImage2 now carries the picked 320x240.
		assertEquals("320x240", slot("1", "InstImage2Width") + "x" + slot("1", "InstImage2Height"));
		list.resume();
		// The resumed list must show two rows, the old picture and the new one.
		Screens.waitUntil("the new picture listed", () -> rows.getAdapter().getCount() == 2);
		// The 320-wide picture is shown 160 wide in its row.
		assertEquals(160, ((BitmapDrawable) Lists.row(rows, Lists.find(rows, "운동회")).findViewById(R.id.pic).getBackground())
				.getBitmap().getWidth());
		Lists.row(rows, Lists.find(rows, "원래 사진")).findViewById(R.id.deleteBtn).performClick();
		// The upload screen has finished, but its getString still serves the msg79 text for the
		// delete confirmation.
		Screens.answerDialog(upload.getString(R.string.msg79));
		// inStep checks that rows and adapter stay equal while the list reloads after the delete.
		Talks.inStep(rows, "the list reloaded");
		Screens.waitUntil("the old picture gone", () -> rows.getAdapter().getCount() == 1);
		Lists.find(rows, "운동회");

		Activity menu = Screens.login("01080000501", MenuScreen.class);
		Screens.click(menu, R.id.ImageView05);
		SchoolScreen school = Screens.follow(menu, SchoolScreen.class);
		Button second = (Button) school.findViewById(R.id.button1); // the second slot
		// The wait passes only once the new title 운동회 reaches that button.
		Screens.waitUntil("the school's attachments", () -> "운동회".equals(second.getText().toString()));
		assertEquals(school.getString(R.string.schoolscreen1), ((Button) school.findViewById(R.id.button2)).getText().toString());
		Screens.click(school, R.id.button1);
		assertTrue(Screens.describe(Screens.follow(school, SchoolInfoScreen.class)).contains("운동회"));
	}

	@Test
	public void aFirstDownloadWithNoInstituteGetsItsMessage() {
		Activity hub = Screens.login("01011110002", PrincipalMain.class);
		// UploadedFileList.drawables is static and outlives earlier tests, so it is cleared here.
		UploadedFileList.drawables = null; // as when the app has just started
		// TTINO is changed after login, so the list the hub opens asks for institute 99.
		MainActivity.loginData.setTTINO("99"); // an institute the backend has no record of
		Screens.click(hub, R.id.button3);
		UploadedFileList list = Screens.follow(hub, UploadedFileList.class);
		// The error dialog carries msg9, a space, errcodeName, then ": 115001".
		Screens.answerDialog(list.getString(R.string.msg9) + " " + list.getString(R.string.errcodeName) + ": 115001");
	}

	@Test
	public void processImageReadsTheDocumentedUploadAnswerAndADownloadWithoutALength() throws Exception {
		// the upload answer as FileDataXMLHandler's comment shows it: <fileName> wraps the name and the size
		FileDataXMLHandler answer = new FileDataXMLHandler();
		// Tabs sit between the elements, and the sizes come as fileWidth1 and fileheight1 with
		// differing case; the handler must still give one FileData.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<response status=\"T\"><fileName>\t"
				+ "<fileName1>1001s9.png</fileName1>\t<fileWidth1>300</fileWidth1>\t<fileheight1>238</fileheight1></fileName></response>")), answer);
		FileData file = answer.getList().get(0);
		assertEquals("1 1001s9.png 300x238", answer.getList().size() + " " + file.getFilename() + " " + file.getFilewidth() + "x" + file.getFileheight());

		// a download whose server sends no length (chunked)
		byte[] png = Requests.png(30, 20, Color.RED);
		// Port 0 lets the system choose a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A response length of 0 makes HttpServer send the body chunked, with no
			// Content-Length.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(png);
			x.close();
		});
		server.start();
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.png");
		// DownloadFile must report success for the chunked body and write it to saved.
		assertTrue(new ProcessImage(RuntimeEnvironment.getApplication(), null).DownloadFile("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/chunked.png", saved));
		server.stop(0);
		// The saved file must match the served PNG byte for byte.
		assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
	}

	/** The gallery's answer to the app's "pick a picture". */
	static void pick(UploadFile upload, byte[] png) {
		Screens.click(upload, R.id.picBt);
		// Unlike pickPhoto in the talk test, only the action is checked, not the type.
		Intent asked = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(upload).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(HostMediaStore.picture("IMG_0408.png", png)));
	}

	/** A field of an institute's attachments as the backend has it, e.g. InstImage2Width. */
	static String slot(String ttino, String field) {
		String answer = Requests.postAccepted("cmd", "getInstituteIntro", "TTINO", ttino);
		// (?s) lets .* cross line breaks, so the whole answer is replaced by the element's text.
		// An empty element gives "". A missing field leaves the answer unchanged, since nothing
		// matches.
		return answer.replaceAll("(?s).*<" + field + ">([^<]*)</" + field + ">.*", "$1");
	}

	/** Sets an institute's four attachment slots at the backend: name and title of each, "" for a free one. */
	static void slots(String ttino, String... nameTitle) {
		// List.of is fixed-size, so it is copied into an ArrayList that can take the slot fields.
		java.util.List<String> pairs = new java.util.ArrayList<String>(java.util.List.of("cmd", "setattachments", "TTINO", ttino,
				"isUseAttachments", "1"));
		for (int n = 1; n <= 4; n++) {
			// nameTitle holds name and title for slots 1 to 4 at indexes n*2-2 and n*2-1 (slot 3
			// reads 4 and 5), so it needs eight entries. A named slot is sent as 50x50, a free one
			// as 0x0.
			String name = nameTitle[n * 2 - 2], size = name.isEmpty() ? "0" : "50";
			pairs.addAll(java.util.List.of("InstImage" + n, name, "InstImage" + n + "Title", nameTitle[n * 2 - 1],
					"InstImage" + n + "Width", size, "InstImage" + n + "Height", size));
		}
		Requests.postAccepted(pairs.toArray(new String[0]));
	}
}
