package com.dorvirel.genikidsmobile.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.fakes.RoboCursor;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dorvirel.genikidsmobile.GeniRunner;
import com.dorvirel.genikidsmobile.Popup_Play;
import com.dorvirel.genikidsmobile.R;
import com.dorvirel.genikidsmobile.Screens;
import com.dorvirel.genikidsmobile.extra.MenuScreen;
import com.dorvirel.genikidsmobile.guide.GuideScreen;
import com.dorvirel.genikidsmobile.main.MainViewPager;

/** Study contents from the parent's menu: catalogue, the player check and install, playing, the guide. */
@RunWith(GeniRunner.class)
public class StudyTest {

	/**
	 * A new parent logs in from the menu, finds the story in the catalogue, installs the player
	 * when asked, plays the story, opens the guide, and reaches the same catalogue from the hub's
	 * second page.
	 */
	@Test
	public void aParentInstallsThePlayerThenPlaysAStory() throws Exception {
		Screens.newParent("01100000002", "공부맘", "공부아이", "11");
		Activity menu = Screens.login("01100000002", MenuScreen.class);
		Screens.click(menu, R.id.ImageView07);
		StudyScreen study = Screens.follow(menu, StudyScreen.class);
		assertTrue(Screens.describe(study).contains("공부아이 어린이"));
		Screens.click(study, R.id.Button01);
		StudyGridView grid = Screens.follow(study, StudyGridView.class);
		ListView list = (ListView) grid.findViewById(R.id.listView1);
		// The catalogue loads in the background, and the list has no adapter until it arrives, so
		// reading rows before this would fail.
		Screens.waitUntil("the catalogue", () -> list.getAdapter() != null);
		// This row is tapped at position 1 twice below, so the view and the position passed to
		// performItemClick must stay the same pair.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("[동화]", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals("해님 달님", ((TextView) row.findViewById(R.id.nameTxt)).getText().toString());
		assertNotNull("the thumbnail", row.findViewById(R.id.pic).getBackground());
		assertEquals(3, list.getAdapter().getCount());

		// no player yet, unknown sources off (the host's settings): the install page, then the question
		shadowOf(grid.getContentResolver()).setCursor(Settings.Secure.CONTENT_URI, new RoboCursor());
		list.performItemClick(row, 1, 0);
		// The install page is started for a result; the grid asks its question only after that
		// result is handed back below.
		Intent page = shadowOf(grid).getNextStartedActivityForResult().intent;
		Popup_Play guide = Screens.launch(Popup_Play.class, page);
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/popup/and_install.htm"));
		Screens.click(guide, R.id.btClose);
		shadowOf(grid).receiveResult(page, shadowOf(guide).getResultCode(), null);
		// a Wi-Fi-only tablet: no mobile network at all
		ConnectivityManager net = (ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The network state is set before the question is answered, because the download follows
		// the answer.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Screens.answerDialog("플래시플레이어를 설치하시겠습니까?");
		// the installer is the host's: the app hands it the package with ACTION_VIEW (other screens it opened are passed over)
		Screens.waitUntil("the installer", () -> {
			// Peeking leaves the installer intent queued for the getNextStartedActivity below, and
			// any other intent is popped so the queue moves on.
			Intent next = shadowOf(grid).peekNextStartedActivity();
			if (next != null && !Intent.ACTION_VIEW.equals(next.getAction()))
				shadowOf(grid).getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent installer = shadowOf(grid).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The data URI points at the file the download wrote; its body is what the backend served
		// for the package.
		assertTrue(new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()), "UTF-8").contains("player package"));

		// the player installed, a tap plays the story in the popup
		PackageInfo player = new PackageInfo();
		// With this package installed, the same tap skips the install page and opens the popup.
		player.packageName = "com.adobe.flashplayer";
		player.versionName = "11.1.115.20";
		player.applicationInfo = new ApplicationInfo();
		player.applicationInfo.packageName = player.packageName;
		shadowOf(grid.getPackageManager()).installPackage(player);
		list.performItemClick(row, 1, 0);
		Popup_Play play = Screens.follow(grid, Popup_Play.class);
		String url = shadowOf((WebView) play.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The popup's URL is fetched for real, and its page must name the story that was tapped.
		assertTrue(url, new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("해님 달님"));

		Screens.click(study, R.id.Button03);
		assertTrue(Screens.describe(Screens.follow(study, GuideScreen.class)).contains(study.getString(R.string.guide_text)));

		// the same study page is MainViewPager's second page (opened as in NewContentsTest)
		MainViewPager hub = Robolectric.buildActivity(MainViewPager.class, new Intent(menu, MainViewPager.class)).setup().get();
		((ViewPager) hub.findViewById(R.id.viewpager)).setCurrentItem(1);
		Screens.click(hub, R.id.Button02);
		// The hub's study page opens the catalogue with "6007" in its "id" extra.
		assertEquals("6007", Screens.follow(hub, StudyGridView.class).getIntent().getStringExtra("id"));
	}

	/**
	 * Two groups joined by a dash in the id make one list; an id with no entries shows an error
	 * and closes the screen.
	 */
	@Test
	public void theCatalogueTakesSeveralGroupsAndAnEmptyOneIsRefused() {
		Screens.newParent("01100000003", "목록맘", "목록아이", "11");
		Screens.login("01100000003", MenuScreen.class);
		// Both groups' entries land in one adapter: 6 rows.
		StudyGridView both = Screens.launch(StudyGridView.class, new Intent().putExtra("id", "6001-6007"));
		ListView list = (ListView) both.findViewById(R.id.listView1);
		Screens.waitUntil("two groups", () -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());

		StudyGridView none = Screens.launch(StudyGridView.class, new Intent().putExtra("id", "9999"));
		// The dialog text is msg1, errcodeName and the code, joined by single spaces.
		Screens.answerDialog(none.getString(R.string.msg1) + " " + none.getString(R.string.errcodeName) + ": 411001");
		// Answering the error dialog finishes the screen rather than leaving it empty.
		assertTrue(none.isFinishing());
	}
}
