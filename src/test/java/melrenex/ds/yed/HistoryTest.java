/*
 * Checks the History page: it lists the saved hist ids in stored order, opens ResultPage with the
 * tapped entry's fields, and its clear button empties both the list and the preference. The second
 * test checks that Favourite still lists its entries when History was set up first in the same
 * run.
 */
package melrenex.ds.yed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

	@Test
	public void listsOpensAndClears() {
		prefs.edit().putString("hist", "2,7").commit();
		History page = Robolectric.buildActivity(History.class).setup().get();
		ListView list = page.getListView();
		assertEquals("食飯 早晨", FavouriteTest.headwords(list));

		page.onListItemClick(list, null, 0, 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ResultPage.class.getName(), intent.getComponent().getClassName());
		assertEquals("食飯", intent.getStringExtra("lang1"));
		assertEquals("食饭", intent.getStringExtra("lang1b"));

		// Clearing saves an empty string rather than removing the key, which the null default
		// would reveal.
		page.findViewById(R.id.hbtn_clear).performClick();
		assertEquals(0, page.getListView().getAdapter().getCount());
		assertEquals("", prefs.getString("hist", null));
	}

	@Test
	public void favouritesListAfterHistoryOpenedFirst() {
		Robolectric.buildActivity(History.class).setup();
		// fav is written after History is set up, so Favourite reads it fresh.
		prefs.edit().putString("fav", "4").commit();
		Favourite favourites = Robolectric.buildActivity(Favourite.class).setup().get();
		assertEquals("多謝", FavouriteTest.headwords(favourites.getListView()));
	}
}
