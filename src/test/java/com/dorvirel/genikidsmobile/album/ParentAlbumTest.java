/*
 * Runs the parent's album screens against the stub backend, and each test first seeds a parent, a
 * child and albums through parentWithAlbums before logging in to MenuScreen. parentWithAlbums
 * uploads two JPEGs once and attaches both to every album, so a child with n albums has 2n photos.
 * From MenuScreen the tests drive the album grid, the album list, the photo viewers and the
 * ordered-album preview, waiting with waitUntil for background loads and answering the dialogs the
 * screens raise once no data is left. savesAndShares checks saving and sharing on whichever viewer
 * it is given, reading the HostMediaStore installed in setUp.
 */
package com.dorvirel.genikidsmobile.album;

import static com.dorvirel.genikidsmobile.Screens.click;
import static com.dorvirel.genikidsmobile.Screens.text;
import static com.dorvirel.genikidsmobile.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.HostMediaStore;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;

import stubbackend.Backend;

/** The parent's side: the album grid, a photo opened, saved and shared, and the album lists. */
@RunWith(GeniRunner.class)
public class ParentAlbumTest {
	/**
	 * The picture store the app saves into; savesAndShares counts its rows before and after a
	 * save.
	 */
	HostMediaStore pictures;

	@Before
	public void setUp() {
		// Installed before each test, so every save and share in that test goes through this
		// store.
		pictures = HostMediaStore.install();
	}

	/** a parent whose child has {@code albums} albums of two photos each, at MenuScreen */
	static MenuScreen parentWithAlbums(String phone, String child, int albums) throws Exception {
		// The nickname ends with the phone's digits from index 7, e.g. 01060000011 gives four
		// digits 0011, so each test's parent has its own nickname.
		Screens.newParent(phone, "부모" + phone.substring(7), child, TeacherAlbumTest.CLASS);
		// The child is found through the teacher's kid choice, which needs newParent to have put
		// it in CLASS first.
		String kid = Albums.kid(TeacherAlbumTest.TEACHER_TTCID, child);
		// Two photos of different shape and colour, 32×24 and 24×32, are uploaded once, and every
		// album below refers to both stored names.
		String a = Albums.upload("album-test-" + phone + "a.jpg", Albums.photo(32, 24, 0xff40c040));
		String b = Albums.upload("album-test-" + phone + "b.jpg", Albums.photo(24, 32, 0xffc04040));
		// One album a day, dated 2013-9-1 up to 2013-9-n with subjects 소풍 1 to 소풍 n; with albums 0
		// the loop adds nothing, which the no-albums test relies on.
		for (int i = 1; i <= albums; i++)
			Albums.album(TeacherAlbumTest.TEACHER_TTCID, kid, "소풍 " + i, "2013-9-" + i, a, b);
		return (MenuScreen) Screens.login(phone, MenuScreen.class);
	}

	/**
	 * Walks the view tree depth first and returns true as soon as any ImageView has a drawable, so
	 * a photo anywhere inside a pager page counts.
	 */
	static boolean showsPhoto(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsPhoto(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** save puts the photo in the device's pictures; share hands a picture of it to the chooser */
	void savesAndShares(Activity viewer, String subject) {
		// Counts are taken before the click so the asserts check exactly one new toast and one new
		// picture row, whatever earlier steps left behind.
		int stored = pictures.rows.size(), toasts = ShadowToast.shownToastCount();
		click(viewer, R.id.btSave);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(viewer.getString(R.string.msg42), ShadowToast.getTextOfLatestToast());
		assertEquals(stored + 1, pictures.rows.size());
		// The saved row is the one just past the old count, and its display name is the album
		// subject plus .jpg.
		assertEquals(subject + ".jpg", pictures.rows.get(stored).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		click(viewer, R.id.btShare);
		// Share starts a chooser wrapping an ACTION_SEND intent, and its EXTRA_STREAM uri is
		// mapped back to a file through the picture store.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Width 32 matches the 32×24 photo uploaded in parentWithAlbums.
		assertEquals(32, BitmapFactory.decodeFile(pictures.file(shared).getPath()).getWidth());
	}

	@Test
	public void parentPagesThroughTheAlbumGridOpensAPhotoAndSavesAndSharesIt() throws Exception {
		// Seven albums of two photos make 14 cells: the first page shows 12, the second adds the
		// last 2, and a third press finds nothing and raises msg8.
		MenuScreen menu = parentWithAlbums("01060000011", "앨범아이11", 7);
		click(menu, R.id.ImageView03);
		AlbumScreen screen = Screens.follow(menu, AlbumScreen.class);
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		waitUntil("the first page", () -> grid.getAdapter().getCount() == 12);
		click(screen, R.id.button3);
		waitUntil("the second page", () -> grid.getAdapter().getCount() == 14);
		click(screen, R.id.button3);
		Screens.answerDialog(screen.getString(R.string.msg8));

		// Cell 1 belongs to the newest album, 소풍 7 dated 2013-9-7, because that album's photos
		// come first.
		Albums.clickItem(grid, 1);
		AlbumViewPager viewer = Screens.follow(screen, AlbumViewPager.class);
		waitUntil("the photo", () -> text(viewer, R.id.titleTxt).equals("소풍 7"));
		assertEquals("2013-09-07", text(viewer, R.id.dateTxt));
		assertTrue(showsPhoto(viewer.findViewById(R.id.viewpager)));
		savesAndShares(viewer, "소풍 7");

		// the same photo as the home screen's recent photos open it
		Intent recent = new Intent(menu, AlbumPictureViewer.class).putExtra("ttaiseq", AlbumScreen.m_orders.get(1).getTTAISEQ())
				.putExtra("image", AlbumScreen.m_orders.get(1).getImage());
		// Built from the grid's static m_orders entry for the same cell, so it depends on the grid
		// having loaded above.
		AlbumPictureViewer picture = Screens.launch(AlbumPictureViewer.class, recent);
		waitUntil("the photo", () -> text(picture, R.id.titleTxt).equals("소풍 7"));
		assertTrue(showsPhoto(picture.findViewById(R.id.image)));
		savesAndShares(picture, "소풍 7");
	}

	@Test
	public void parentPagesThroughTheAlbumListAndOpensAnOrderedAlbumsPreview() throws Exception {
		// Five albums make 10 rows, two per album and newest first: page one holds 8, where row 0
		// is 소풍 5 and row 7 is 소풍 2, and page two adds the last 2.
		MenuScreen menu = parentWithAlbums("01060000012", "앨범아이12", 5);
		AlbumList list = Screens.launch(AlbumList.class, new Intent(menu, AlbumList.class));
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		waitUntil("the first page", () -> rows.getAdapter().getCount() == 8);
		assertEquals("소풍 5", ((AlbumListItem) rows.getAdapter().getItem(0)).getTitle());
		assertEquals("소풍 2", ((AlbumListItem) rows.getAdapter().getItem(7)).getTitle());
		click(list, R.id.bt1);
		waitUntil("the second page", () -> rows.getAdapter().getCount() == 10);
		assertEquals("소풍 1", ((AlbumListItem) rows.getAdapter().getItem(9)).getTitle());
		click(list, R.id.bt1);
		Screens.answerDialog(list.getString(R.string.msg8));
		// button1 goes home to MenuScreen; button2 opens AlbumScreen and finishes the list.
		click(list, R.id.button1);
		assertEquals(MenuScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		click(list, R.id.button2);
		Screens.follow(list, AlbumScreen.class);
		assertTrue(list.isFinishing());

		// the first load cancelled at its dialog (the backend held until then): the footer button loads the list
		AlbumList again = Backend.whileBusy(() -> {
			// Launched while the backend is held, so the loading dialog is still up; cancelling it
			// leaves the list unloaded.
			AlbumList first = Screens.launch(AlbumList.class, new Intent(menu, AlbumList.class));
			Screens.dialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			return first;
		});
		// With the first load cancelled, the footer button bt1 starts the load, and the first page
		// of 8 arrives.
		click(again, R.id.bt1);
		ListView againRows = (ListView) again.findViewById(R.id.listView1);
		waitUntil("the list", () -> againRows.getAdapter().getCount() == 8);

		AlbumOrderedList ordered = Screens.launch(AlbumOrderedList.class, new Intent(menu, AlbumOrderedList.class));
		ListView orders = (ListView) ordered.findViewById(R.id.listView1);
		waitUntil("the ordered albums", () -> orders.getAdapter().getCount() > 0);
		Albums.clickItem(orders, 0);
		AlbumPreview preview = Screens.follow(ordered, AlbumPreview.class);
		// The preview receives the first ordered album's title as its title extra.
		assertEquals(((OrderedAlbumItem) orders.getAdapter().getItem(0)).getTitle(), preview.getIntent().getStringExtra("title"));
	}

	@Test
	public void aParentWithoutAlbumsIsToldSoAndTheGridCloses() throws Exception {
		MenuScreen menu = parentWithAlbums("01060000013", "앨범아이13", 0);
		click(menu, R.id.ImageView03);
		AlbumScreen screen = Screens.follow(menu, AlbumScreen.class);
		// With no albums, the grid's load ends in msg1 followed by the error code the backend
		// returned, and answering the dialog finishes AlbumScreen.
		Screens.answerDialog(screen.getString(R.string.msg1) + " " + screen.getString(R.string.errcodeName) + ": 306003");
		assertTrue(screen.isFinishing());
	}
}
