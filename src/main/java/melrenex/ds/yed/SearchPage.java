/*
 * Fills shared state when the app starts: the saved script flag, the one banner view and, on first
 * run, a copy of the bundled database in the data folder, which it then opens. Each edit of the
 * search box reruns search, which refills dataset in place and notifies the adapter. Rows read
 * Var.simplifiedCh when they are drawn, so onResume only has to notify to change the script. A tap
 * passes the entry's six fields to ResultPage as extras, and onDestroy closes the database.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The launcher page. Lists the entries whose text holds what is typed; a tap opens ResultPage and
 * the menu button opens MenuPage. It also makes the banner that the other pages share.
 */
public class SearchPage extends ListActivity {
	/**
	 * Opened in onCreate once the file exists; it stays null when the copy fails and the page
	 * finishes early, which is why onDestroy checks it.
	 */
	private SQLiteDatabase db = null;
	// Each entry as ResultPage takes it: id, traditional, simplified, jyutping, second phonetic, English.
	ArrayList<String[]> dataset = new ArrayList<String[]>();
	/**
	 * Wraps dataset itself, so search edits that list in place and notifies instead of building a
	 * new adapter.
	 */
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		// getActionBar only exists from API 11, hence the guard on SDK_INT.
		if (Build.VERSION.SDK_INT > 10) {
			ActionBar bar = getActionBar();
			bar.hide();
		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// The saved script; MenuPage's language dialog changes both it and Var.simplifiedCh.
		Var.simplifiedCh = getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("simplifiedCh", false);

		// Every SearchPage creation replaces the shared banner, so pages that attach Var.adView
		// later get the newest one.
		Var.adView = new AdView(this);
		Var.adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Var.adreceived = true;
			}
		});
		Var.adView.loadAd(new AdRequest.Builder().build());

		// The same file Favourite and History open, filled from the bundled database on first use.
		String path = getApplicationInfo().dataDir + "/database.sqlite";
		if (!new File(path).exists()) {
			try {
				InputStream in = getAssets().open("databases/ye.db");
				FileOutputStream out = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				// Copies until read returns -1; n can be under 1024 on the last read, so only n
				// bytes are written.
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					out.write(buffer, 0, n);
				in.close();
				out.close();
			} catch (IOException e) {
				// A partial copy is not kept: the page closes and the next start copies again.
				new File(path).delete();
				Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(path, Var.dk, null);

		Button btn_menu = (Button) findViewById(R.id.sbtn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchPage.this, MenuPage.class));
			}
		});

		adapter = new MyAdapter(this, dataset);
		setListAdapter(adapter);
		EditText search = (EditText) findViewById(R.id.set_search);
		search.addTextChangedListener(new TextWatcher() {
			// Fires on every edit, including setText from code, so each change reruns the query.
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Lists the entries whose cont holds text; empty text lists nothing.
	 */
	private void search(String text) {
		dataset.clear();
		if (text.length() > 0) {
			// The text is bound as a parameter, so quotes in it cannot break the SQL, but % and _
			// in the typed text still act as LIKE wildcards. SQLite's LIKE ignores ASCII case, so
			// DOG finds dog.
			Cursor cursor = db.rawQuery("SELECT id, cont FROM ye WHERE cont LIKE ?", new String[] {"%" + text + "%"});
			while (cursor.moveToNext()) {
				// cont reads //traditional//simplified//jyutping//second phonetic//meaning/.../
				String[] parts = cursor.getString(1).replaceAll("^//([^/]*)//([^/]*)//([^/]*)//([^/]*)//(.*)/$", "$1|||$2|||$3|||$4|||$5").split("\\|\\|\\|", -1);
				// For cont //A//B//C////x/y/ the regex gives A|||B|||C||||||x/y, and the split
				// gives A, B, C, an empty string and x/y; the limit -1 keeps empty fields. A cont
				// that does not match is left whole and becomes a single part.
				String[] entry = {cursor.getString(0), "", "", "", "", ""};
				// The entry starts with empty strings, so a short split leaves the missing fields
				// empty, and Math.min drops any parts past the fifth.
				System.arraycopy(parts, 0, entry, 1, Math.min(parts.length, 5));
				dataset.add(entry);
			}
			cursor.close();
		}
		// Runs for empty text too, so clearing the box also empties the list on screen.
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends ArrayAdapter<String[]> {
		public MyAdapter(Context context, ArrayList<String[]> dataset) {
			super(context, R.layout.list_item, dataset);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
			// The headword script is picked each time a row is drawn, which is what lets
			// onResume's notify switch it.
			String[] entry = getItem(position);
			((TextView) row.findViewById(R.id.textView2)).setText(Var.simplifiedCh ? entry[2] : entry[1]);
			((TextView) row.findViewById(R.id.textView3)).setText(entry[5]);
			return row;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes dataset directly because the adapter shows that same list in the same
		// order.
		String[] entry = dataset.get(position);
		Intent intent = new Intent(this, ResultPage.class);
		intent.putExtra("itemId", entry[0]);
		intent.putExtra("lang", "zh");
		intent.putExtra("lang1", entry[1]);
		intent.putExtra("lang1b", entry[2]);
		intent.putExtra("lang1ph", entry[3]);
		intent.putExtra("lang1ph2", entry[4]);
		intent.putExtra("lang2", entry[5]);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Redraws the rows in the script chosen in MenuPage meanwhile.
		adapter.notifyDataSetChanged();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
