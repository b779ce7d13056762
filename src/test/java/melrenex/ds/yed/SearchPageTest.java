/*
 * Runs SearchPage over the bundled database. It covers a launch from the launcher intent with
 * saved settings, typing and tapping a result, the menu button, and the script change picked up on
 * return from MenuPage. type sets the box text, and the text watcher refreshes the list before
 * type returns.
 */
package melrenex.ds.yed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
	/**
	 * A new controller for each test, since JUnit makes a new instance for each test method.
	 */
	ActivityController<SearchPage> controller = Robolectric.buildActivity(SearchPage.class);
	SearchPage page;

	private ListView type(String text) {
		((EditText) page.findViewById(R.id.set_search)).setText(text);
		return page.getListView();
	}

	@Test
	public void launcherStartsSearchPage() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("simplifiedCh", true).commit();
		// Cleared so that the assertion shows this launch's banner load reported back.
		Var.adreceived = false;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("melrenex.ds.yed");
		assertEquals(SearchPage.class.getName(), launch.getComponent().getClassName());
		page = Robolectric.buildActivity(SearchPage.class, launch).setup().get();
		assertTrue(Var.simplifiedCh);
		assertNotNull(Var.adView);
		assertTrue(Var.adreceived);
	}

	@Test
	public void typingListsEntriesAndTapOpensOne() {
		page = controller.setup().get();
		// Upper-case DOG still finds the dog entry because SQLite's LIKE ignores ASCII case.
		ListView list = type("DOG");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("狗", FavouriteTest.headwords(list));
		page.onListItemClick(list, null, 0, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ResultPage.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("itemId"));
		assertEquals("gau2", intent.getStringExtra("lang1ph"));
		// lang2 keeps the meaning's inner slashes; only the outer ones are cut.
		assertEquals("dog/CL:/隻 zek3", intent.getStringExtra("lang2"));
		assertEquals(2, type("thank").getAdapter().getCount());
		assertEquals(0, type("").getAdapter().getCount());
	}

	@Test
	public void menuButtonStartsMenuPage() {
		page = controller.setup().get();
		page.findViewById(R.id.sbtn_menu).performClick();
		assertEquals(MenuPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenScriptShowsOnReturn() {
		page = controller.setup().get();
		ListView list = type("eat");
		MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
		ListView menuList = menu.getListView();
		// Traditional, then auto (en_US here: simplified).
		for (int item : new int[] {2, 0}) {
			// Pausing and resuming the search page around the choice runs its onResume, which
			// redraws the rows.
			controller.pause();
			// The real row view for position 2, the script row, is passed as ListActivity would
			// pass it.
			menu.onListItemClick(menuList, menuList.getAdapter().getView(2, null, menuList), 2, 2);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			controller.resume();
			// Item 2 gives traditional 食飯; item 0 follows the en_US locale and gives simplified
			// 食饭.
			assertEquals(item == 2 ? "食飯" : "食饭", FavouriteTest.headwords(list));
		}
	}
}
