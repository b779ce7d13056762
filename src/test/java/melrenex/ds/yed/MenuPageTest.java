/*
 * Drives MenuPage's seven rows by position and checks what each starts or saves: 0 Favourite, 1
 * History, 2 the script dialog, 3 contact mail, 4 share, 5 the rate dialog, 6 Ack. It also checks
 * that leaving the page shows the interstitial loaded at start and then finishes. tap, choose and
 * chooserText wrap a row tap, a tap followed by a dialog choice, and the unwrapping of a chooser
 * intent.
 */
package melrenex.ds.yed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {
	MenuPage menu;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		menu = Robolectric.buildActivity(MenuPage.class).setup().get();
		prefs = menu.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	// Taps the row as ListActivity does and returns what it started, if anything.
	private Intent tap(int position) {
		ListView list = menu.getListView();
		menu.onListItemClick(list, list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity removes the intent it returns, so each started page is seen once;
		// it gives null if the tap started nothing.
		return shadowOf(menu).getNextStartedActivity();
	}

	private void choose(int position, int item) {
		tap(position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String chooserText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sevenRowsAndPagesStart() {
		ListView list = menu.getListView();
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Acknowledgement", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.mrtv)).getText().toString());
		assertEquals(Favourite.class.getName(), tap(0).getComponent().getClassName());
		assertEquals(History.class.getName(), tap(1).getComponent().getClassName());
		assertEquals(Ack.class.getName(), tap(6).getComponent().getClassName());
	}

	@Test
	public void backShowsLoadedInterstitialOnceThenCloses() {
		assertTrue(MenuPage.intAdLoaded);
		menu.findViewById(R.id.mbtn_back).performClick();
		// The stub clears loaded when it shows the ad, so isLoaded being false proves the ad was
		// shown.
		assertFalse(menu.interstitialAd.isLoaded());
		assertFalse(MenuPage.intAdLoaded);
		assertTrue(menu.isFinishing());

		// A second page loads its own ad, and pressing back shows it in the same way.
		MenuPage other = Robolectric.buildActivity(MenuPage.class).setup().get();
		other.onBackPressed();
		assertFalse(other.interstitialAd.isLoaded());
		assertTrue(other.isFinishing());
	}

	@Test
	public void languageIsSaved() {
		// Dialog items: 0 follows the locale, 1 is simplified, 2 is traditional; each sets both
		// the preference and Var.simplifiedCh.
		choose(2, 1);
		assertTrue(prefs.getBoolean("simplifiedCh", false));
		assertTrue(Var.simplifiedCh);
		choose(2, 2);
		assertFalse(prefs.getBoolean("simplifiedCh", true));
		assertFalse(Var.simplifiedCh);
		// Auto follows the locale, en_US here.
		choose(2, 0);
		assertTrue(prefs.getBoolean("simplifiedCh", false));
		assertTrue(Var.simplifiedCh);
	}

	@Test
	public void contactAndShareStartChoosers() {
		Intent contact = tap(3);
		assertTrue(chooserText(contact).contains("App version: = 1.0"));
		// The chooser wraps the mail intent, whose first address is checked.
		Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(chooserText(tap(4)).contains("details?id=melrenex.ds.yed"));
	}

	@Test
	public void rateSavesFlags() {
		// Item 2 saves no flag, item 0 opens the store page and saves rated, and item 1 saves
		// notRate.
		choose(5, 2);
		assertFalse(prefs.contains("rated") || prefs.contains("notRate"));
		choose(5, 0);
		assertEquals("market://details?id=melrenex.ds.yed", shadowOf(menu).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("rated", false));
		choose(5, 1);
		assertTrue(prefs.getBoolean("notRate", false));
	}

	@Test
	public void ackShowsTextAndBackCloses() {
		// The Ack page is built from the very intent that the menu tap started.
		Ack ack = Robolectric.buildActivity(Ack.class, tap(6)).setup().get();
		assertTrue(((TextView) ack.findViewById(R.id.atv_2)).getText().toString().contains("CANTONESE CEDICT"));
		ack.findViewById(R.id.abtn_back).performClick();
		assertTrue(ack.isFinishing());
	}
}
