/*
 * Checks the Favourite page against the saved fav list. Rows follow the stored id order, and a tap
 * outside edit mode opens ResultPage with that entry's fields. The edit button switches the title,
 * the button image and what a tap does. headwords renders each row through the adapter, and the
 * other page tests use it too.
 */
package melrenex.ds.yed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

	/**
	 * Builds every row through getView and reads textView2, the headword in the current script; an
	 * empty list gives an empty string.
	 */
	static String headwords(ListView list) {
		String words = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			words += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView2)).getText() + " ";
		}
		return words.trim();
	}

	@Test
	public void listsOpensAndDeletes() {
		prefs.edit().putString("fav", "8,3,1").commit();
		Favourite page = Robolectric.buildActivity(Favourite.class).setup().get();
		ListView list = page.getListView();
		assertEquals("雪糕 唔該 狗", headwords(list));

		// Position 1 is the second id in 8,3,1, so the intent must carry itemId 3.
		page.onListItemClick(list, null, 1, 1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ResultPage.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("itemId"));
		assertEquals("唔该", intent.getStringExtra("lang1b"));
		assertEquals("", intent.getStringExtra("lang1ph2"));

		View edit = page.findViewById(R.id.fbtn_edit);
		edit.performClick();
		TextView title = (TextView) page.findViewById(R.id.ftv_1);
		assertEquals("Delete ★", title.getText().toString());
		assertEquals(R.drawable.btn_done, shadowOf(edit.getBackground()).getCreatedFromResId());
		page.onListItemClick(list, null, 1, 1);
		// Item 1 declines: the row and the saved list stay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("雪糕 唔該 狗", headwords(page.getListView()));
		assertEquals("8,3,1", prefs.getString("fav", ""));
		page.onListItemClick(list, null, 1, 1);
		// Item 0 deletes id 3 from the list on screen and from the preference.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("雪糕 狗", headwords(page.getListView()));
		assertEquals("8,1", prefs.getString("fav", ""));
		// No tap in edit mode started a page.
		assertNull(shadowOf(page).getNextStartedActivity());

		edit.performClick();
		assertEquals("Favourite", title.getText().toString());
		assertEquals(R.drawable.btn_edit, shadowOf(edit.getBackground()).getCreatedFromResId());
	}
}
