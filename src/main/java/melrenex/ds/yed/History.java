/*
 * Lists entries from the user's lookup history and opens any of them in ResultPage. onCreate reads
 * the comma-separated "hist" id list from MyPref and copies the bundled database asset into app
 * storage if it is absent. It then opens that file with SQLCipher, fetches the matching ye rows
 * and parses each cont field into a result. Results are placed in the same order as the saved ids.
 * The clear button empties both the on-screen list and the stored preference. The back button and
 * the back key close the database handle.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class History extends ListActivity {
    private SQLiteDatabase db = null;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Parsed history entries in display order; MyAdapter reads it by position.
     */
    ArrayList<result> dataset = new ArrayList<result>();
    
    /**
     * One entry built from a database row; onCreate sets header to "" for each, which lets taps
     * open it.
     */
    class result{
    	String itemId, lang, lang1, lang1b, lang1ph, lang1ph2, lang2, header;
    }
    
    private class MyAdapter extends ArrayAdapter<result> {
    	public MyAdapter(Context context, int resource, List<result> dataset) {
    		super(context, resource, dataset);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Each call inflates a new list_item row without reusing convertView.
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
    		float d = getListView().getResources().getDisplayMetrics().density;
    		// The left margin scales 18 with screen density (27 px at 1.5), while the other
    		// margins stay at 8 raw pixels.
    		params.setMargins((int)(18*d), 8, 8, 8);
    		View row = inflater.inflate(R.layout.list_item, parent, false);
    		TextView tv1 = (TextView) row.findViewById(R.id.textView2);
    		TextView tv2 = (TextView) row.findViewById(R.id.textView3);
    		tv2.setLayoutParams(params);

    		tv1.setText(dataset.get(position).lang1);
    		tv2.setText(dataset.get(position).lang2);
    		return row;
    	}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Get the item that was clicked
        Intent intent=new Intent(this,ResultPage.class);
        result temp=dataset.get(position);
        // Entries with a non-empty header are skipped; here every header is "", so each tap starts
        // ResultPage with the entry's fields.
        if (temp.header==null || temp.header.isEmpty()){
        	intent.putExtra("itemId", temp.itemId);
    		intent.putExtra("lang", temp.lang);
    		intent.putExtra("lang1", temp.lang1);
    		intent.putExtra("lang1b", temp.lang1b);
    		intent.putExtra("lang1ph", temp.lang1ph);
    		intent.putExtra("lang1ph2", temp.lang1ph2);
    		intent.putExtra("lang2", temp.lang2);
            startActivity(intent);
        }
    	
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.history);
        // API level 13 is excluded from the action bar hiding, as in Favourite.
        if (Build.VERSION.SDK_INT != 13 && Build.VERSION.SDK_INT > 10){
		 	ActionBar bar = getActionBar();
		    bar.hide();
		}
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Button btn_back = (Button) findViewById(R.id.hbtn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.close();
				finish();
			}
        });
        Button btn_clear = (Button) findViewById(R.id.hbtn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied in memory, redrawn with a new adapter, and the stored
				// history is set to "" in one pass.
				dataset.clear();
	        	final MyAdapter adapter = new MyAdapter(History.this, android.R.layout.simple_list_item_1, dataset);
    			setListAdapter(adapter);
    	    	editor.putString("hist", "");
    	    	editor.commit();
			}
        });
        
        settings=getSharedPreferences("MyPref", MODE_PRIVATE);
		editor=settings.edit();
		String hist=settings.getString("hist", "");
		// For example, "5,12,8" splits into [5, 12, 8], the order later used to place rows.
		ArrayList<String> list=new ArrayList<String>(Arrays.asList(hist.split(",")));

    	
        String path=getApplicationInfo().dataDir+"/database.sqlite";
        File f = new File(path);
        // Same path and asset as Favourite, so an existing file is reused whichever page first
        // filled it.
        if (!f.exists()) {
        	FileOutputStream out;
			try {
				out = new FileOutputStream(path);

	            InputStream in = this.getAssets().open("databases/ye.db");

	            // Streams the asset in 1 KB blocks; read returns -1 at the end.
	            byte[] buffer = new byte[1024];
	            int readBytes = 0;
				while ((readBytes = in.read(buffer)) != -1)
				    out.write(buffer, 0, readBytes);

				in.close();
				out.close();
			} catch (IOException e) {
				// A partial copy is not kept: the page closes and the next opening copies again.
				f.delete();
				Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
        }
        
        
        // Opens the copied database through SQLCipher with Var.dk as the second argument.
        db = SQLiteDatabase.openOrCreateDatabase(path, Var.dk, null);
        String sql;
        // list.toString gives "[5, 12, 8]"; swapping the brackets turns it into the IN list "(5,
        // 12, 8)".
        String inClause=list.toString();
        inClause=inClause.replace("[", "(");
        inClause=inClause.replace("]", ")");
        if (list.size()==0){
        	// A condition that is never true gives an empty cursor, so no adapter is attached.
        	sql="SELECT * FROM ye WHERE 1=2 LIMIT 1";
        }
        else{
        	sql="SELECT * FROM ye WHERE id in "+inClause;
        }

        
        Cursor cursor=db.rawQuery(sql, null);

        if(cursor.getCount() > 0){
			result[] temp=new result[cursor.getCount()];
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				result res=new result();

				res.itemId = cursor.getString(cursor.getColumnIndex("id"));
				
				String cont=cursor.getString(cursor.getColumnIndex("cont"));
				// "//A//B//C//D//E/" is rewritten to "A|||B|||C|||D|||E" and split into five
				// fields. A non-matching value stays as one field.
				String ress2[]=cont.replaceAll("^//([^/]*)//([^/]*)//([^/]*)//([^/]*)//(.*)/$", "$1|||$2|||$3|||$4|||$5").split("\\|\\|\\|");       
            	ArrayList<String> ress=new ArrayList<String>(Arrays.asList(ress2));
				// Missing fields are filled with "" so the five get calls below stay in range.
				for(int l=ress.size();l<5;l++){
					ress.add("");
				}			
				
				res.lang="zh";
				res.lang1=ress.get(0);
				res.lang1b=ress.get(1);
				res.lang1ph=ress.get(2);
				res.lang1ph2=ress.get(3);
				res.lang2=ress.get(4);
				
				res.header="";

				// Each row goes into its id's index in the saved list, so for [5, 12, 8] row 12
				// lands in slot 1. This relies on every saved id matching exactly one returned
				// row.
				temp[list.indexOf(res.itemId)]=res;
				cursor.moveToNext();
			}
			
			
			// Copies the ordered array into dataset in one call before the adapter is attached.
			Collections.addAll(dataset, temp);
			final MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1, dataset);
			setListAdapter(adapter);
		}
		cursor.close();
    }

    @Override
    public void onStop() {
      // Reports the stop to Google Analytics, pairing with the start reported in onCreate and
      // onResume.
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      super.onStop();
    }
    
    @Override
    public void onResume() {
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Closing follows super.onBackPressed, so the activity is already finishing when the
    	// handle is released.
    	db.close();
    }
	
}
