/*
 * Lists the user's saved favourite entries and lets them open or delete them. onCreate reads a
 * comma-separated id list from the MyPref preferences and copies the bundled database asset into
 * app storage if it is absent. It then opens that file with SQLCipher, queries table ye for those
 * ids and parses each row's cont field into a result, in the same order as the saved list.
 * MyAdapter renders dataset. A tap opens ResultPage, or in edit mode goes to deleteFav, which
 * removes the entry from both dataset and list and writes list back, so the two lists must stay in
 * step. The back button and the back key both close the database handle.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class Favourite extends ListActivity {
    private SQLiteDatabase db = null;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String fav;
    /**
     * Saved ids in their stored order, split from the "fav" preference; deleteFav edits it and
     * rewrites the preference from it.
     */
    ArrayList<String> list;
    /**
     * Parsed entries in display order; MyAdapter reads it by position, so its indexes match the
     * list rows.
     */
    ArrayList<result> dataset = new ArrayList<result>();
    TextView favTitle;
    /**
     * When true, tapping a row asks to delete it instead of opening it; toggled by the edit
     * button.
     */
    private boolean editMode=false;

    /**
     * One dictionary entry built from a database row; onCreate sets header to "" for each one, and
     * only entries with an empty header are opened on tap.
     */
    class result{
    	String itemId, lang, lang1, lang1b, lang1ph, lang1ph2, lang2, header;
    }
    
    /**
     * Shows a two-item dialog titled with the entry's first field. Only choosing the first item
     * (Delete) changes anything.
     */
    public void deleteFav(final int position) {
    	
    	final CharSequence[] items = {getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.delete)+" \""+dataset.get(position).lang1+"\"");
    	
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        // the user clicked on items[which]
   	    	    if (which == 0) { 	//Delete
					// The id is read before dataset.remove, because the removal drops the element
					// that holds it.
					int tmp=list.indexOf(dataset.get(position).itemId);
			    	dataset.remove(position);
			    	// A fresh adapter over the shortened dataset redraws the list immediately.
			    	setListAdapter(new MyAdapter(Favourite.this, android.R.layout.simple_list_item_1, dataset));
			    	list.remove(tmp);
					// For example, list [7, 3, 9] after deleting id 3 becomes [7, 9] and is stored
					// as "7,9"; commit writes it synchronously.
					String listString = TextUtils.join(",", list);
					editor.putString("fav", listString);
					editor.commit();

   	    	    }
   	    	    
            }
    	});
    	builder.show();
	}
    
    private class MyAdapter extends ArrayAdapter<result> {
    	public MyAdapter(Context context, int resource, List<result> dataset) {
    		super(context, resource, dataset);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A new row is inflated on every call; convertView is not reused.
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
    		float d = getListView().getResources().getDisplayMetrics().density;
    		// The left margin is 18 density-independent pixels turned into pixels, e.g. 36 at
    		// density 2.0; the other three margins are 8 raw pixels.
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
    	if (!editMode){
	        Intent intent=new Intent(this,ResultPage.class);
	    	result temp=dataset.get(position);
	    	// With header always "" from onCreate, this test passes for every row here, so each
	    	// entry's seven fields go to ResultPage as extras.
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
    	else{
    		deleteFav(position);
    	}
    	
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.favorite);
	    editMode=false;
        // The action bar is hidden on API levels above 10, except level 13.
        if (Build.VERSION.SDK_INT != 13 && Build.VERSION.SDK_INT > 10){
		 	ActionBar bar = getActionBar();
		    bar.hide();
		}
        favTitle=(TextView) findViewById(R.id.ftv_1);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        
        Button btn_back = (Button) findViewById(R.id.fbtn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.close();
				finish();
			}
        });
        
       // Each tap flips editMode and swaps the button image and the title between the
       // Delete-with-star text and the favourites text.
       final Button btn_edit = (Button) findViewById(R.id.fbtn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!editMode){
					editMode=true;
					btn_edit.setBackgroundResource(R.drawable.btn_done);
					favTitle.setText(getResources().getString(R.string.delete)+" \u2605");
				}
				else{
					editMode=false;
					btn_edit.setBackgroundResource(R.drawable.btn_edit);
					favTitle.setText(getResources().getString(R.string.favourite));
				}
			}
        });
		
		settings=getSharedPreferences("MyPref", MODE_PRIVATE);
		editor=settings.edit();
    	fav=settings.getString("fav", "");
    	// Splitting "7,3" gives [7, 3]; the list is copied into an ArrayList so that deleteFav can
    	// remove from it.
    	list=new ArrayList<String>(Arrays.asList(fav.split(",")));

    	
        // The database is read from a copy in the app's data directory. The bundled asset is
        // copied there only when no file exists yet.
        String path=getApplicationInfo().dataDir+"/database.sqlite";
        File f = new File(path);
        if (!f.exists()) {
        	FileOutputStream out;
			try {
				out = new FileOutputStream(path);

	            InputStream in = this.getAssets().open("databases/ye.db");

	            // Copies in 1 KB chunks until read returns -1 at end of stream.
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
        
        
        // Opens the copied file through SQLCipher, passing Var.dk as the second argument.
        db = SQLiteDatabase.openOrCreateDatabase(path, Var.dk, null);
        
        String sql;
        // The list's toString form becomes the SQL IN list, e.g. [7, 3] turns into (7, 3).
        String inClause=list.toString();
        inClause=inClause.replace("[", "(");
        inClause=inClause.replace("]", ")");
        // The 1 = 2 condition yields a query that returns no rows, so the cursor is empty and no
        // adapter is set.
        if (list.size()==0){
        	sql="SELECT * FROM ye WHERE 1 = 2";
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
				// A cont value of the form //A//B//C//D//E/ becomes "A|||B|||C|||D|||E" and splits
				// into five fields. A value that does not match is left whole as one field.
				String ress2[]=cont.replaceAll("^//([^/]*)//([^/]*)//([^/]*)//([^/]*)//(.*)/$", "$1|||$2|||$3|||$4|||$5").split("\\|\\|\\|");
            	ArrayList<String> ress=new ArrayList<String>(Arrays.asList(ress2));
				// Pads with empty strings to five entries so that get(0) to get(4) below cannot go
				// out of range.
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

				// Puts each row at its id's position in the saved list, so the display follows
				// saved order rather than query order. For list [7, 3], row 3 goes to slot 1. The
				// array has one slot per returned row, so this holds while each saved id matches
				// one row.
				temp[list.indexOf(res.itemId)]=res;
				cursor.moveToNext();
			}
			
			
			// Adds to the existing dataset field, which starts empty at creation.
			dataset.addAll(Arrays.asList(temp));
			final MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1, dataset);
			setListAdapter(adapter);
		}
		cursor.close();
    }

    @Override
    public void onStop() {
      // Reports the activity stop to Google Analytics; onResume and onCreate report starts, and
      // onPause also reports a stop.
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      super.onStop();
    }
    
    @Override
    public void onResume() {
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      super.onResume();
    }
    
    @Override
    public void onPause() {
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      super.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The database is closed after the default back handling has started finishing the
    	// activity.
    	db.close();
    }
	
}
