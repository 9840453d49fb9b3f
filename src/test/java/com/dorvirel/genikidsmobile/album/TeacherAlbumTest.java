/*
 * Drives the teacher's album screens from TeacherMain against the stub backend, then checks what
 * the backend stored with direct requests. albumScreen, newAlbum and kids chain together: log in,
 * open AlbumScreenTeacher and wait for its loading dialog to close, open AlbumWriteTeacher, then
 * open the kid choice for a result and wait for its grid. Pictures reach the writer through the
 * Albums helpers, which answer each screen or host app in the order the writer started them. Each
 * test registers its own parent phone numbers, so its children and albums do not mix with other
 * tests' in the same class.
 */
package com.dorvirel.genikidsmobile.album;

import static com.dorvirel.genikidsmobile.Screens.click;
import static com.dorvirel.genikidsmobile.Screens.type;
import static com.dorvirel.genikidsmobile.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Requests;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.main.TeacherMain;
import com.dorvirel.genikidsmobile.reminder.TeacherReminderSelectKid;

import stubbackend.Backend;

/** The teacher's albums: writing one with photos, editing and deleting it. */
@RunWith(GeniRunner.class)
public class TeacherAlbumTest {
	/**
	 * The teacher and class that every test logs in with or writes albums under; ParentAlbumTest
	 * uses them too, so its parents join this class's kid choice.
	 */
	static final String TEACHER = "01022220002", TEACHER_TTCID = "2002", CLASS = "21";
	@Before
	public void setUp() {
		// Gallery and camera results are put into this store through Albums.stored before the
		// writer reads them.
		HostMediaStore.install();
	}

	/** TeacherMain → AlbumScreenTeacher, its day's list loaded */
	static AlbumScreenTeacher albumScreen() {
		TeacherMain main = (TeacherMain) Screens.login(TEACHER, TeacherMain.class);
		click(main, R.id.button3);
		AlbumScreenTeacher screen = Screens.follow(main, AlbumScreenTeacher.class);
		// The screen loads the day's albums behind a dialog, so waiting for the dialog to close
		// means the list is filled before callers read it.
		waitUntil("the day's albums", () -> !Screens.dialog().isShowing());
		return screen;
	}

	/** AlbumScreenTeacher's new album */
	static AlbumWriteTeacher newAlbum() {
		AlbumScreenTeacher screen = albumScreen();
		click(screen, R.id.button2);
		return Screens.follow(screen, AlbumWriteTeacher.class);
	}

	/** the album's kid choice, its kids loaded */
	static TeacherReminderSelectKid kids(AlbumWriteTeacher write) {
		click(write, R.id.selectKid);
		// Clicking selectKid starts the kid choice for a result; openForResult checks that it is
		// TeacherReminderSelectKid and launches it with that intent.
		TeacherReminderSelectKid kids = Albums.openForResult(write, TeacherReminderSelectKid.class);
		GridView grid = (GridView) kids.findViewById(R.id.gridView1);
		// The grid has no adapter until the kids arrive, so the wait is on the adapter itself.
		waitUntil("the kids", () -> grid.getAdapter() != null);
		return kids;
	}

	@Test
	public void teacherWritesAnAlbumWithAGalleryPhotoAndAThemedCameraPhotoForTwoKids() throws Exception {
		Screens.newParent("01060000001", "앨범부모1", "앨범아이1", CLASS);
		Screens.newParent("01060000002", "앨범부모2", "앨범아이2", CLASS);
		AlbumWriteTeacher write = newAlbum();
		TeacherReminderSelectKid kids = kids(write);
		GridView grid = (GridView) kids.findViewById(R.id.gridView1);
		// Positions are looked up by label through the grid's own adapter, so each click hits the
		// child wherever the backend placed it.
		Albums.clickItem(grid, Albums.position(grid, R.id.grid_item_label, "앨범아이1"));
		Albums.clickItem(grid, Albums.position(grid, R.id.grid_item_label, "앨범아이2"));
		// button3 finishes the choice, returnTo hands its result back, and selectKid then shows
		// both names separated by a comma.
		click(kids, R.id.button3);
		Albums.returnTo(write, kids);
		assertEquals("앨범아이1, 앨범아이2", ((TextView) write.findViewById(R.id.selectKid)).getText().toString());
		type(write, R.id.titleTxt, "소풍 가는 날");

		// photo 1 from the gallery
		click(write, R.id.bodyPic1);
		// Row 0 of PicMethodChooser is the gallery, answered with an ACTION_GET_CONTENT result
		// whose data is a 64×48 picture in the picture store.
		Albums.choosePicMethod(write, 0);
		Albums.hostReturns(write, Intent.ACTION_GET_CONTENT, new Intent().setData(Albums.stored(Albums.photo(64, 48, 0xff2080ff), "IMG_0001")));

		// photo 2 taken with a theme's frame: ThemeChooser, then GeniCamera and the camera it asks
		click(write, R.id.bodyPic2);
		// Row 2 goes through ThemeChooser first, where theme 3 is picked; GeniCamera is then
		// started for a result and itself asks the camera, which answers with a 40×30 bitmap in
		// the data extra rather than a uri.
		Albums.choosePicMethod(write, 2);
		ThemeChooser themes = Albums.openForResult(write, ThemeChooser.class);
		Albums.clickItem((GridView) themes.findViewById(R.id.gridView1), 3);
		Albums.returnTo(write, themes);
		GeniCamera camera = Albums.openForResult(write, GeniCamera.class);
		Albums.hostReturns(camera, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", Albums.photo(40, 30, 0xffff8000)));
		// GeniCamera's result can only come back to the writer after the camera's result has
		// reached GeniCamera, so these two steps keep this order.
		Albums.returnTo(write, camera);

		// One album saved for two kids gives one album per kid, and each is found below by child
		// name in the day's list.
		click(write, R.id.submitBt);
		waitUntil("the album saved", () -> write.isFinishing());
		assertEquals(write.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());

		// The same request the day's list makes: today's albums, first page, 8 per page.
		String xml = Requests.post("cmd", "getAlbumList_W", "TTCID", TEACHER_TTCID, "AlbumTargetDate", Requests.today(), "isFirst", "1",
				"ContentsPerPage", "8", "BeforeTTASEQHint", "0");
		for (String kid : new String[] { "앨범아이1", "앨범아이2" }) {
			List<String> children = Requests.values(xml, "ChildName");
			assertTrue(kid + " in " + xml, children.contains(kid));
			String ttaseq = Requests.values(xml, "TTASEQ").get(children.indexOf(kid));
			String contents = Requests.post("cmd", "getAlbumContents_W", "TTASEQ", ttaseq);
			assertEquals("소풍 가는 날", Requests.values(contents, "AlbumSubject").get(0));
			List<String> images = Requests.values(contents, "AlbumImage");
			// Both images are fetched as the app fetches them; widths 64 and 40 tell the photos
			// apart, and each centre pixel is checked within JPEG error.
			Bitmap first = Albums.download(images.get(0)), second = Albums.download(images.get(1));
			assertEquals(64, first.getWidth());
			Albums.assertColor(0xff2080ff, first.getPixel(32, 24));
			assertEquals(40, second.getWidth());
			Albums.assertColor(0xffff8000, second.getPixel(20, 15));
			// Stored names of photos uploaded from the writer begin with the teacher's TTCID
			// followed by s.
			assertTrue(images.get(0), images.get(0).startsWith(TEACHER_TTCID + "s"));
		}
	}

	@Test
	public void teacherEditsAnAlbumReplacingAPhotoByACameraPhotoThenDeletesTheAlbum() throws Exception {
		Screens.newParent("01060000003", "앨범부모3", "앨범아이3", CLASS);
		// Seeded directly at the backend with two uploaded photos, so the editor opens with both
		// slots filled.
		String ttaseq = Albums.album(TEACHER_TTCID, Albums.kid(TEACHER_TTCID, "앨범아이3"), "물놀이", Requests.today(),
				Albums.upload("album-test-3a.jpg", Albums.photo(30, 20, 0xffff0000)), Albums.upload("album-test-3b.jpg", Albums.photo(20, 30, 0xff00ff00)));
		AlbumScreenTeacher screen = albumScreen();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// The day's list titles each row as the child's name in brackets, then the subject.
		int row = Albums.position(list, R.id.titleTxt, "[앨범아이3] 물놀이");
		Albums.clickItem(list, row);
		AlbumWriteTeacher edit = Screens.follow(screen, AlbumWriteTeacher.class);
		waitUntil("the album's photos", () -> !Screens.dialog().isShowing());
		assertEquals("물놀이", ((TextView) edit.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("앨범아이3", ((TextView) edit.findViewById(R.id.selectKid)).getText().toString());

		// a slot that holds a photo takes another only once that one is deleted
		Intent last = shadowOf(edit).peekNextStartedActivity();
		// last is peeked before the click, so an unchanged next-started intent shows that the
		// filled slot started nothing and only toasted msg63.
		click(edit, R.id.bodyPic2);
		assertEquals(edit.getString(R.string.msg63), ShadowToast.getTextOfLatestToast());
		assertTrue("no chooser opened", shadowOf(edit).peekNextStartedActivity() == last);
		// bodyBt2 deletes the second photo once msg79 is confirmed, and msg41 is toasted after the
		// backend has removed it, which frees the slot.
		click(edit, R.id.bodyBt2);
		Screens.answerDialog(edit.getString(R.string.msg79));
		waitUntil("the photo deleted", () -> edit.getString(R.string.msg41).equals(ShadowToast.getTextOfLatestToast()));
		click(edit, R.id.bodyPic2);
		// Row 1 is the camera, answered here with a uri in data instead of a bitmap extra.
		Albums.choosePicMethod(edit, 1);
		Albums.hostReturns(edit, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().setData(Albums.stored(Albums.photo(50, 40, 0xff0000ff), "CAM_0003")));
		type(edit, R.id.titleTxt, "물놀이 사진");
		click(edit, R.id.submitBt);
		waitUntil("the album saved", () -> edit.isFinishing());
		assertEquals(edit.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());
		String contents = Requests.post("cmd", "getAlbumContents_W", "TTASEQ", ttaseq);
		assertEquals("물놀이 사진", Requests.values(contents, "AlbumSubject").get(0));
		List<String> images = Requests.values(contents, "AlbumImage");
		// The untouched first photo keeps its stored name, while the second is the new 50-wide
		// upload.
		assertEquals("album-test-3a.jpg", images.get(0));
		assertEquals(50, Albums.download(images.get(1)).getWidth());

		// the whole album deleted
		Albums.clickItem(list, row);
		// The album is reopened from the same list row as before.
		AlbumWriteTeacher again = Screens.follow(screen, AlbumWriteTeacher.class);
		waitUntil("the album's photos", () -> !Screens.dialog().isShowing());
		click(again, R.id.button4);
		Screens.answerDialog(again.getString(R.string.msg79));
		waitUntil("the album deleted", () -> again.isFinishing());
		assertEquals(again.getString(R.string.msg41), ShadowToast.getTextOfLatestToast());
		// After deletion, the contents request returns no TTASEQ at all.
		assertTrue(Requests.values(Requests.post("cmd", "getAlbumContents_W", "TTASEQ", ttaseq), "TTASEQ").isEmpty());
	}

	/** a button that closes its screen and opens another */
	static <T extends Activity> T moves(Activity from, int button, Class<T> to) {
		// The button must finish from, and the next screen started must be to, which is then
		// launched and returned.
		click(from, button);
		assertTrue(from.getClass().getSimpleName() + " closed", from.isFinishing());
		return Screens.follow(from, to);
	}

	@Test
	public void teachersAlbumListsMoveBetweenEachOtherAndHome() {
		TeacherMain main = (TeacherMain) Screens.login(TEACHER, TeacherMain.class);
		// button4 opens the created-albums list; picking its first row opens the ordered list and
		// finishes the created list.
		click(main, R.id.button4);
		AlbumCreatedListTeacher created = Screens.follow(main, AlbumCreatedListTeacher.class);
		ListView list = (ListView) created.findViewById(R.id.listView1);
		waitUntil("the created albums", () -> list.getAdapter().getCount() > 0);
		Albums.clickItem(list, 0);
		AlbumOrderedListTeacher ordered = Screens.follow(created, AlbumOrderedListTeacher.class);
		assertTrue(created.isFinishing());
		ListView orders = (ListView) ordered.findViewById(R.id.listView1);
		waitUntil("the ordered albums", () -> orders.getAdapter().getCount() > 0);
		Albums.clickItem(orders, 0);
		AlbumOrderedTeacher order = Screens.follow(ordered, AlbumOrderedTeacher.class);
		click(order, R.id.btClose);
		assertTrue(order.isFinishing());

		// Each move starts from the screen the previous one returned, and button2 of the created
		// list opens another created list.
		created = moves(ordered, R.id.button2, AlbumCreatedListTeacher.class);
		AlbumCreateTeacher create = moves(created, R.id.gotoCreateAutoBt, AlbumCreateTeacher.class);
		created = moves(create, R.id.button2, AlbumCreatedListTeacher.class);
		moves(created, R.id.button2, AlbumCreatedListTeacher.class);
		// Each list is launched fresh here to check that its button1 goes home to TeacherMain.
		for (Class<? extends Activity> screen : Arrays.asList(AlbumCreatedListTeacher.class, AlbumOrderedListTeacher.class, AlbumCreateTeacher.class))
			moves(Screens.launch(screen, new Intent(main, screen)), R.id.button1, TeacherMain.class);

		// The purchase popup is checked only for its close button finishing it.
		AlbumPurchasePopup purchase = Screens.launch(AlbumPurchasePopup.class, new Intent(main, AlbumPurchasePopup.class));
		click(purchase, R.id.btClose);
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void kidsWithAnAlbumThatDayAreNotOfferedAgainAndAMissingOrLongSubjectIsRefused() throws Exception {
		Screens.newParent("01060000004", "앨범부모4", "앨범아이4", CLASS);
		Screens.newParent("01060000005", "앨범부모5", "앨범아이5", CLASS);
		// An album dated today for 앨범아이4, with no images, is enough for the kid choice to leave
		// that child out while 앨범아이5 stays.
		Albums.album(TEACHER_TTCID, Albums.kid(TEACHER_TTCID, "앨범아이4"), "생일 잔치", Requests.today());
		AlbumWriteTeacher write = newAlbum();
		GridView grid = (GridView) kids(write).findViewById(R.id.gridView1);
		assertTrue(Albums.lists(grid, R.id.grid_item_label, "앨범아이5"));
		assertTrue("offered again", !Albums.lists(grid, R.id.grid_item_label, "앨범아이4"));

		// a subject over 12 letters is refused, and from then on the field takes no more than 12
		type(write, R.id.titleTxt, "가나다라마바사아자차카타파");
		// The 13-letter subject is refused at submit with msg11.
		click(write, R.id.submitBt);
		assertEquals(write.getString(R.string.msg11), Screens.dialogMessage());
		// Typed again, the field keeps only its first 12 letters, so the limit is in force after
		// the first refusal.
		type(write, R.id.titleTxt, "가나다라마바사아자차카타파");
		assertEquals("가나다라마바사아자차카타", ((TextView) write.findViewById(R.id.titleTxt)).getText().toString());
		// A blank subject is refused with msg10.
		type(write, R.id.titleTxt, " ");
		click(write, R.id.submitBt);
		assertEquals(write.getString(R.string.msg10), Screens.dialogMessage());
	}
	@Test
	public void theDaysListKeepsItsRowsWhileLoadingAndAnotherDayAfterTheNextPageShowsThatDaysOwn() throws Exception {
		Screens.newParent("01060000006", "앨범부모6", "앨범아이6", CLASS);
		// Nine albums today for one child is one more than the first page of 8, so the next-page
		// button has exactly one row to bring.
		String kid = Albums.kid(TEACHER_TTCID, "앨범아이6");
		for (int i = 1; i <= 9; i++)
			Albums.album(TEACHER_TTCID, kid, "산책 " + i, Requests.today());
		AlbumScreenTeacher screen = albumScreen();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// albumScreen has already waited for the load, so the page of 8 is in place.
		assertEquals(8, list.getAdapter().getCount());

		// while the next day loads, the list holds the rows it shows
		screen.findViewById(R.id.next).performClick();
		// Once the background work for the next day has run, the ListView's own count still
		// matches its adapter's while the new rows are awaited.
		Screens.backgroundDone();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitUntil("the next day's albums", () -> list.getAdapter().getCount() == 0);
		click(screen, R.id.previous);
		// Going back to today brings the 8 rows again.
		waitUntil("the day's albums", () -> list.getAdapter().getCount() == 8);

		// the day's next page, then the next day: that day's albums (none), not the day's rows
		click(screen, R.id.bt1);
		// More than 8 rows means the ninth album arrived; the next-day click after that must show
		// that day's empty list, not today's rows.
		waitUntil("the next page", () -> list.getAdapter().getCount() > 8);
		click(screen, R.id.next);
		waitUntil("the next day's albums", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void anAlbumWithOnlyTheSecondPhotoAsksForAKidThenSavesThePhoto() throws Exception {
		Screens.newParent("01060000007", "앨범부모7", "앨범아이7", CLASS);
		AlbumWriteTeacher write = newAlbum();
		type(write, R.id.titleTxt, "텃밭");
		click(write, R.id.bodyPic2);
		Albums.choosePicMethod(write, 0);
		Albums.hostReturns(write, Intent.ACTION_GET_CONTENT, new Intent().setData(Albums.stored(Albums.photo(36, 28, 0xff8040c0), "IMG_0007")));
		click(write, R.id.submitBt);
		// Only the second slot holds a photo and no kid is chosen, so submit raises msg60 and
		// saves nothing.
		Screens.answerDialog(write.getString(R.string.msg60));

		TeacherReminderSelectKid kids = kids(write);
		GridView grid = (GridView) kids.findViewById(R.id.gridView1);
		Albums.clickItem(grid, Albums.position(grid, R.id.grid_item_label, "앨범아이7"));
		click(kids, R.id.button3);
		Albums.returnTo(write, kids);
		// With the kid chosen, submit saves, and the album's first image is the 36-wide photo from
		// slot 2.
		click(write, R.id.submitBt);
		waitUntil("the album saved", () -> write.isFinishing());
		String xml = Requests.post("cmd", "getAlbumList_W", "TTCID", TEACHER_TTCID, "AlbumTargetDate", Requests.today(), "isFirst", "1",
				"ContentsPerPage", "8", "BeforeTTASEQHint", "0");
		String ttaseq = Requests.values(xml, "TTASEQ").get(Requests.values(xml, "ChildName").indexOf("앨범아이7"));
		String image = Requests.values(Requests.post("cmd", "getAlbumContents_W", "TTASEQ", ttaseq), "AlbumImage").get(0);
		assertEquals(36, Albums.download(image).getWidth());
	}
	@Test
	public void anAlbumLeftWhileItLoadsLoadsOnReturn() throws Exception {
		Screens.newParent("01060000008", "앨범부모8", "앨범아이8", CLASS);
		// An album with no images, opened for editing through a hand-built intent carrying the
		// date, type and ttaseq extras.
		String ttaseq = Albums.album(TEACHER_TTCID, Albums.kid(TEACHER_TTCID, "앨범아이8"), "모래놀이", Requests.today());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumWriteTeacher.class).putExtra("date", "2013-8-1")
				.putExtra("type", "edit").putExtra("ttaseq", ttaseq);
		// left before the backend answers
		ActivityController<AlbumWriteTeacher> edit = Backend.whileBusy(() -> Robolectric.buildActivity(AlbumWriteTeacher.class, intent).setup().pause().stop());
		// whileBusy keeps the backend from answering until the activity has been set up, paused
		// and stopped; after restarting and resuming, the title must still fill in with the
		// album's subject.
		edit.restart().resume();
		waitUntil("the album", () -> "모래놀이".equals(((TextView) edit.get().findViewById(R.id.titleTxt)).getText().toString()));
	}
}
