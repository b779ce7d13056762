/*
 * Opens ResultPage only through SearchPage, by typing a word and tapping the first row, so every
 * test uses the extras SearchPage really builds from the database. The tests cover the sections
 * built from an entry, the hist list and its limit of 100, and the favourite toggle. They also
 * cover the share text, copying on long press, and speaking through TextToSpeech or online audio.
 * The last ones check the delayed shared banner and the rate prompt after the seventh entry.
 */
package melrenex.ds.yed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	ActivityController<ResultPage> controller;

	@Before
	public void setUp() {
		// promptRate is static and outlives a page, so it is cleared before each test.
		Var.promptRate = false;
	}

	// Opens the first entry that SearchPage lists for word, with the intent SearchPage builds.
	private ResultPage open(String word) {
		SearchPage search = Robolectric.buildActivity(SearchPage.class).setup().get();
		((EditText) search.findViewById(R.id.set_search)).setText(word);
		search.onListItemClick(search.getListView(), null, 0, 0);
		// The controller of the last opened page is kept so that tests can pause, stop and destroy
		// it.
		controller = Robolectric.buildActivity(ResultPage.class, shadowOf(search).getNextStartedActivity());
		return controller.setup().get();
	}

	// The texts of the entry's sections, headers and rows in order.
	private List<String> texts(ResultPage page) {
		List<String> texts = new ArrayList<String>();
		// Children are either header TextViews or inflated rows whose text sits in result_row_tv.
		ViewGroup sections = (ViewGroup) page.findViewById(R.id.linearLayout1);
		for (int i = 0; i < sections.getChildCount(); i++) {
			View child = sections.getChildAt(i);
			TextView tv = child instanceof TextView ? (TextView) child : (TextView) child.findViewById(R.id.result_row_tv);
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	private View row(ResultPage page, String text) {
		// indexOf gives the first match, so a repeated text such as 雪糕 finds its first row. A
		// missing text gives -1, getChildAt returns null and the caller's findViewById fails.
		return ((ViewGroup) page.findViewById(R.id.linearLayout1)).getChildAt(texts(page).indexOf(text));
	}

	@Test
	public void entryShowsSectionsAndGoesToHistory() {
		prefs.edit().putString("hist", "3,8").commit();
		ResultPage page = open("ice cream");
		// The meaning adds its own sections after English: here a Classifier and a second pair of
		// script sections.
		assertEquals(Arrays.asList("Traditional Chinese", "雪糕", "Pronunciation", "syut3 gou1", "Simplified Chinese", "雪糕",
				"Pronunciation", "xue3 gao1", "English", "ice cream", "Classifier", "杯 bui1", "Traditional Chinese", "冰淇淋",
				"Simplified Chinese", "冰淇淋"), texts(page));
		// Entry 8 was already in 3,8; opening it moves it to the front without a second copy.
		assertEquals("8,3", prefs.getString("hist", ""));
		// The view counter starts from 0, so one open stores 1.
		assertEquals(1, prefs.getInt("onOfSearch", 0));

		// No second phonetic: its section is left out; the title follows the chosen script.
		prefs.edit().putBoolean("simplifiedCh", true).commit();
		page = open("excuse");
		assertEquals(Arrays.asList("Traditional Chinese", "唔該", "Pronunciation", "m4 goi1", "Simplified Chinese", "唔该",
				"English", "thank you (for a service)", "excuse me", "please"), texts(page));
		assertEquals("唔该", ((TextView) page.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void historyKeepsHundred() {
		List<String> ids = new ArrayList<String>();
		// Ids 100 to 199 fill the list. Opening dog, id 1, puts 1 in front and drops the oldest,
		// 199, so 198 ends the 100.
		for (int i = 100; i < 200; i++) {
			ids.add("" + i);
		}
		prefs.edit().putString("hist", String.join(",", ids)).commit();
		open("dog");
		String[] hist = prefs.getString("hist", "").split(",");
		assertEquals(100, hist.length);
		assertEquals("1", hist[0]);
		assertEquals("198", hist[99]);
	}

	@Test
	public void favouriteButtonFlips() {
		prefs.edit().putString("fav", "2,8").commit();
		ResultPage page = open("ice cream");
		View fav = page.findViewById(R.id.rbtn_fav);
		// Entry 8 is in 2,8, so the button starts with the favourite image.
		assertEquals(R.drawable.btn_fav2, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		assertEquals(R.drawable.btn_fav1, shadowOf(fav.getBackground()).getCreatedFromResId());
		assertEquals("2", prefs.getString("fav", ""));
		// The preference is changed behind the page, and the next click still adds 8 in front of
		// 2,5, so the page rereads the list on each click.
		prefs.edit().putString("fav", "2,5").commit();
		fav.performClick();
		assertEquals(R.drawable.btn_fav2, shadowOf(fav.getBackground()).getCreatedFromResId());
		assertEquals("8,2,5", prefs.getString("fav", ""));
	}

	@Test
	public void shareCarriesFields() {
		ResultPage page = open("eat");
		page.findViewById(R.id.rbtn_share).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Each section becomes a line of the form header : text, and English carries the raw
		// meaning with its slashes and markers.
		assertTrue(text, text.contains("Traditional Chinese : 食飯\nPronunciation : sik6 faan6\nSimplified Chinese : 食饭\n"
				+ "Pronunciation : shi2 fan4\nEnglish : to eat a meal/to have dinner/:ZT:/食飯/:ZS:/食饭"));
	}

	@Test
	public void longPressCopies() {
		ResultPage page = open("eat");
		row(page, "to have dinner").findViewById(R.id.result_row_tv).performLongClick();
		// Item 1 declines, so nothing is copied; item 0 then copies the row text and shows a
		// toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());
		row(page, "to have dinner").findViewById(R.id.result_row_tv).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("to have dinner", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("CopyOK", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakButtons() {
		ResultPage page = open("excuse");
		row(page, "唔該").findViewById(R.id.result_row_btn).performClick();
		assertEquals("唔該", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		String url = "http://translate.google.com/translate_tts?ie=UTF-8&q=thank+you&tl=en";
		// Registering the URL with a length of 1000 ms lets the shadow player prepare, start and
		// reach its end as the looper runs; spaces in the query become +.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(page, "thank you (for a service)").findViewById(R.id.result_row_btn).performClick();
		MediaPlayer player = page.mp;
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		// Preparing completes only when the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// With no active network, the simplified row still speaks through the page's TextToSpeech.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(page, "唔该").findViewById(R.id.result_row_btn).performClick();
		assertEquals("唔该", shadowOf(page.talker).getLastSpokenText());
	}

	@Test
	public void bannerShowsAfterDelayAndLeaves() {
		ResultPage page = open("dog");
		ViewGroup container = (ViewGroup) page.findViewById(R.id.containerR);
		// Right after opening, the banner is not yet child 1 of containerR; it arrives after 1.5
		// seconds of looper time.
		assertNotSame(Var.adView, container.getChildAt(1));
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertSame(Var.adView, container.getChildAt(1));
		controller.pause().stop().destroy();
		// Destroying the page detaches the shared banner, so another page can attach it.
		assertNull(Var.adView.getParent());

		// Left before the delay: the banner stays free for the next page.
		open("dog");
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(Var.adView.getParent());
	}

	@Test
	public void ratePromptAfterSeventhEntry() {
		// Starting at 5, the two dog views make 7, which sets promptRate, and opening friend then
		// shows a new dialog.
		prefs.edit().putInt("onOfSearch", 5).commit();
		open("dog").onBackPressed();
		open("dog").onBackPressed();
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		open("friend");
		Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, prompt);
		// Item 1 declines and saves notRate.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(prefs.getBoolean("notRate", false));

		// From 13, one view makes 14, another multiple of 7, but with notRate saved the latest
		// dialog stays the earlier prompt.
		prefs.edit().putInt("onOfSearch", 13).commit();
		open("dog").onBackPressed();
		open("friend");
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}
