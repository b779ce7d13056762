/*
 * Displays one entry whose two written forms, optional phonetics and slash-separated English
 * senses arrive as Intent extras, and builds its rows at runtime in init. onCreate first bumps a
 * visit counter and records the item id in a comma-joined history stored in the "MyPref"
 * preferences; the favourite toggle keeps a second list in the same store. Rows speak through
 * three paths: the first row uses the iSpeech SDK, and the others use a streamed Google
 * translate_tts URL played by MediaPlayer when online or the platform TextToSpeech when offline.
 * The isPlaying flag is shared by the iSpeech and MediaPlayer paths. Long-pressing a row offers to
 * copy its text, and leaving a page whose visit count is a multiple of seven arms a rating prompt
 * that the next page's onCreate shows.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class ResultPage extends Activity {
	private Button valueB;
	private TextView valueTV;
	private LinearLayout myLinearLayout;
	/**
	 * iSpeech engine created in prepareTTSEngine and used only by the first row's button.
	 */
	SpeechSynthesis synthesis;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	MediaPlayer mp;
	/**
	 * Boxed flag set false in onCreate before anything can speak; read by say and
	 * ISpeechOnSpeakListener, and cleared by iSpeech events and MediaPlayer completion.
	 */
	Boolean isPlaying;
	ConnectivityManager conMgr;
	ClipboardManager clipboard;
	android.text.ClipboardManager clipboard_o;
	ClipData clip;
	Context ctx;
	/**
	 * Platform engine created in init and shut down in onDestroy; say uses it only when isOnline
	 * is false.
	 */
	TextToSpeech talker;
	String lang1Say;
	String lang2Say;
	String lang1title;
	String lang2title;
	/**
	 * Root container; the shared ad view is inserted into it at index 1.
	 */
	LinearLayout thisView;
	/**
	 * Text view of the first result row, read by ISpeechOnSpeakListener at tap time.
	 */
	TextView rrtv;
	/**
	 * Persistent count of result page openings, kept under the same key in preferences.
	 */
	int onOfSearch;
	String lang1btitle;
	/**
	 * Created only when an ad is scheduled, so it stays null otherwise, which is why onDestroy
	 * checks it.
	 */
	Handler myHandler;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_page);
				
		// getActionBar exists from API 11, so the bar is hidden on API 11 and above except 13.
		if (android.os.Build.VERSION.SDK_INT != 13 && android.os.Build.VERSION.SDK_INT > 10 ) {
			ActionBar bar = getActionBar();
			bar.hide();
		}
		
		ctx								= this;
		thisView						= (LinearLayout) findViewById(R.id.containerR);
		settings						= getSharedPreferences("MyPref", MODE_PRIVATE);
		editor							= settings.edit();
		onOfSearch						= settings.getInt("onOfSearch", 0);
		// The counter is read, incremented and committed before anything else, so onLeave sees
		// this visit's number: a stored 6 becomes 7, and leaving this page then arms the prompt.
		onOfSearch = onOfSearch + 1;
		editor.putInt("onOfSearch", onOfSearch);
		editor.commit();
		
		//save history
		addHist(getIntent().getExtras().getString("itemId"));
		
		isPlaying 						= false;
		conMgr 							= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// copy() repeats this same SDK test, so the clipboard manager set here is the one it uses.
		if (android.os.Build.VERSION.SDK_INT > 10){
			clipboard 					= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}else{//<11 call old method
			clipboard_o 				= (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		
		//google analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		//Title
		TextView tv						= (TextView) findViewById(R.id.textView4);
		// The title shows the second form when Var.simplifiedCh is set and the first form
		// otherwise.
		if (!Var.simplifiedCh){
			tv.setText(getIntent().getExtras().getString("lang1"));
		}else{
			tv.setText(getIntent().getExtras().getString("lang1b"));
		}
		
		//back button
		Button btn_back 				= (Button)findViewById(R.id.btn_back);
		// Does the same as onBackPressed: onLeave reports the stop and may arm the rating prompt,
		// then the page closes.
		btn_back.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
			onLeave();
			finish();
        } });
		
		//share button
		Button btn_share 				= (Button)findViewById(R.id.rbtn_share);
		btn_share.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
        	share();
        } });
        
        //fav button
        final Button btn_fav 			= (Button)findViewById(R.id.rbtn_fav);
        // The initial icon reflects whether the item id is currently in the favourites list.
        if (ifExistInList(getIntent().getExtras().getString("itemId"))){
        	btn_fav.setBackgroundResource(R.drawable.btn_fav2);
        }else{
        	btn_fav.setBackgroundResource(R.drawable.btn_fav1);
        }
        btn_fav.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
        	// The icon is chosen from the state before addFav toggles it, so it matches what is
        	// stored afterwards: an already-stored item shows btn_fav1 and is then removed.
        	if (ifExistInList(getIntent().getExtras().getString("itemId"))){
        		btn_fav.setBackgroundResource(R.drawable.btn_fav1);
        	}else{
        		btn_fav.setBackgroundResource(R.drawable.btn_fav2);
        	}
        	addFav(getIntent().getExtras().getString("itemId"));
        } });
		
		// init builds the rows and creates talker, loadAd schedules the ad, and prepareTTSEngine
		// assigns synthesis for the first row's button.
		init();
		loadAd();
		prepareTTSEngine();
		
		//rate prompt, flagged by onLeave, until the user rates or refuses
		if (Var.promptRate && !settings.getBoolean("rated", false) && !settings.getBoolean("notRate", false)){
			Var.promptRate = false;
			rate();
		}
	}
	
	/**
	 * Toggles membership. If input is already stored, ifDuplicate drops it and does not re-add
	 * it; otherwise it is put first. With fav "a,b": input "b" saves "a", input "c" saves "c,a,b".
	 * Item ids must not contain commas, since the list is stored comma-joined.
	 */
	private void addFav(String input){
		String fav					= settings.getString("fav", "");
		ArrayList<String> list		= new ArrayList<String>(Arrays.asList(fav.split(",")));
		
		//check dup
		list						= ifDuplicate("addFav",list,input);
		
		String listString 			= TextUtils.join(",", list);
		editor.putString("fav", listString);
		editor.commit();
	}
	
	/**
	 * Moves the id to the front of the history. With hist "a,b,c", input "c" saves "c,a,b"; a new
	 * id is inserted first.
	 */
	private void addHist(String input){
		String hist					= settings.getString("hist", "");
		ArrayList<String> list		= new ArrayList<String>(Arrays.asList(hist.split(",")));
		
		//check dup
		list						= ifDuplicate("addHist",list,input);
		
		//limit
		if (list.size() > 100){
			// Each call adds at most one entry, so removing index 100 once the size reaches 101
			// keeps the 100 newest ids.
			list.remove(100);
		}
		
		//join the list
		String listString 			= TextUtils.join(",", list);
		
		//save
		editor.putString("hist", listString);
		editor.commit();
	}
	
	/**
	 * Exact, case-sensitive match against the favourites list only, not the history.
	 */
	private boolean ifExistInList(String input){
		String fav					= settings.getString("fav", "");
		ArrayList<String> list		= new ArrayList<String>(Arrays.asList(fav.split(",")));
		
		boolean isDup				= false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(input)) {
				isDup				= true;
				break;
			}
		}
		return isDup;
	}
	
	//remove dup no matter it is trm/sim/eng
	private ArrayList<String> ifDuplicate(String act,ArrayList<String> list,String input){
		//check dup
		boolean isDup				= false;
		// Each match sets isDup and removes an equal entry by value.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(input)) {
				isDup				= true;
				list.remove(input);
			}
		}
		
		//history always moves to top, favourite only added if not dup
		if (act == "addHist" || (act == "addFav" && !isDup)){
			list.add(0, input);
		}
		return list;
	}
	
	/**
	 * Releases the player and clears the field, so a later say builds a fresh MediaPlayer.
	 */
	private void stopPlaying(){
        mp.release();
        mp = null;
    }
	
	public void say(String text2say,String langSay){
    	// Drops bracketed notes, together with the spaces before them, so they are not spoken:
    	// "run (verb) {x}" becomes "run".
    	text2say				= text2say.replaceAll("[ ]*(\\([^)]*\\)|<[^>]*>|\\{[^\\}]*\\})", "");
    	if (isOnline()) {
    		//use google TTS API
    		if (isPlaying == false){
    			isPlaying 		= true;
	    		mp 				= new MediaPlayer();
				try {
					// The text is URL-encoded as UTF-8 and tl carries the language code, "zh" or
					// "en" from init.
					String url 	= "http://translate.google.com/translate_tts?ie=UTF-8&q=" + URLEncoder.encode(text2say, "UTF-8") + "&tl=" + langSay;
					Log.e("", "url = " + url);
					mp.setDataSource(url);
					// prepareAsync() loads the remote stream off the UI thread, and start() runs once
					// it is ready. A stream that fails to load ends in onCompletion too.
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		                @Override
		                public void onPrepared(MediaPlayer mp) {
		                	mp.start();
		                }
		            });
					mp.prepareAsync();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                @Override
		                public void onCompletion(MediaPlayer mp) {
		                	// Completion clears the flag and releases the player that just
		                	// finished.
		                	isPlaying = false;
		                	mp.release();
		                }
		            });
				} catch (IOException e1) {
					// Reached when setDataSource fails; the flag is reset and the player released
					// so the next tap can retry.
					isPlaying 	= false;
					stopPlaying();
		        }
    		}else{
    			// A tap while flagged only clears the flag, so the tap after it starts a new
    			// stream.
    			isPlaying 		= false;
    		}
    	}else{
    		// QUEUE_FLUSH drops any utterance still queued, so the latest tap is spoken at once.
    		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
    	}
    }
	
	/**
	 * Every iSpeech end state (successful, stopped, failed, canceled) clears isPlaying, so the
	 * first row can be spoken again; onPlayStart leaves the flag unchanged.
	 */
	private void prepareTTSEngine(){
		 // create SpeechSynthesis instance
		try {
			synthesis = SpeechSynthesis.getInstance(this);
			synthesis.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
                 
                @Override
                public void onPlayStart() {
                }
                 
                @Override
                public void onPlaySuccessful() {
                	isPlaying = false;
                }
                 
                @Override
                public void onPlayStopped() {
                	isPlaying = false;
                }

                @Override
                public void onPlayFailed(Exception e) {
                	Log.e("ispeech","onPlayFailed");
                	isPlaying = false;
                }
                 
                @Override
                public void onPlayCanceled() {
                	isPlaying = false;
                }
            });
		} catch (InvalidApiKeyException e) {
			// When the key is rejected, synthesis is not assigned; the error is logged and shown
			// as a toast.
			Log.e("ispeech","Invalid API key\n"+ e.getStackTrace());
			Toast.makeText(ctx, "ERROR: Invalid API key", Toast.LENGTH_LONG).show();            
		}
	}
	/**
	 * A connecting network also counts as online, so say picks the streaming path while a link is
	 * still being set up.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	/**
	 * Offers two items; index 0 copies the text and shows a toast, and index 1 (cancel) has no
	 * branch, so the dialog just closes.
	 */
	public void copy(final String copyText)
    {
		
		final CharSequence[] items = { getResources().getString(R.string.copy), getResources().getString(R.string.cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
             
        
        builder.setTitle(getResources().getString(R.string.copy) + " \""+ copyText +"\"");
        
        
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    if (which == 0){
                    	//copy text
                		if (android.os.Build.VERSION.SDK_INT > 10 ){
                     	   //android > 3.0
                    		clip 		= ClipData.newPlainText("copy", copyText);
                    		clipboard.setPrimaryClip(clip);
                    	}else{
                     	   //API < 11 you can use the following code
                    		clipboard_o.setText(copyText);
                    	}
                		
                        Toast.makeText(ResultPage.this, getResources().getString(R.string.copy)+"OK", Toast.LENGTH_SHORT).show();
                        
                    }
            }  
        });
         
        builder.show();         
    } 
	
	/**
	 * Fills linearLayout1 from the Intent extras: a header and row for the first form, optional
	 * phonetic sections, the second form if non-empty, then one row per English element.
	 */
	public void init(){
		
		// Created with a null init listener; say uses it for offline speech.
		talker 							= new TextToSpeech(getApplicationContext(), null);
		
		// Converts dp to pixels: with density 2.0, a 10 dp padding becomes 20 px.
		final float d					= getResources().getDisplayMetrics().density; //for dp to pixel
		myLinearLayout 					= (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout.LayoutParams params;
        LinearLayout.LayoutParams paramsEnd;
        // params leaves 8 px below each view; paramsEnd has no margin.
        params 							= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 8);
        paramsEnd 						= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsEnd.setMargins(0, 0, 0, 0);
        
        
        //lang1 title, language 1
		final TextView tv0 				= new TextView(this);
		// Language codes passed to say: the second-form row uses lang1Say and the English rows use
		// lang2Say.
		lang1Say						= "zh";
		lang2Say						= "en";
		TextView tv9;
		Button rrbtn;
		tv0.setText(getResources().getString(R.string.lang2zht));
		tv0.setTextColor(Color.WHITE);
		tv0.setBackgroundColor(Color.parseColor("#DEB887"));
		tv0.setGravity(Gravity.LEFT);
		tv0.setLayoutParams(params);
		tv0.setPadding((int)(10*d), 1, 1, 1);
		myLinearLayout.addView(tv0);
		
		LayoutInflater inflater1 		= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View row1 						= inflater1.inflate(R.layout.result_row, null, false);
        rrtv 							= (TextView) row1.findViewById(R.id.result_row_tv);
        rrbtn 							= (Button) row1.findViewById(R.id.result_row_btn);
        // Only this first row speaks through iSpeech; every other row goes through say.
        rrbtn.setOnClickListener(new ISpeechOnSpeakListener());
        rrtv.setText(getIntent().getExtras().getString("lang1"));
		// The tag holds the row's text, and the long-click handlers copy the tag. Each row follows
		// the same pattern.
		rrtv.setTag(getIntent().getExtras().getString("lang1"));
		rrtv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	copy(v.getTag().toString());
				// Returning false leaves the long-click unconsumed.
				return false;
            }
        });
		myLinearLayout.addView(row1);
		
		//if lang1ph exist the list cannot empty string, same as lang1ph2
		if (!getIntent().getExtras().getString("lang1ph").equals("")){
			TextView tv1 			= new TextView(this);
			tv1.setText(getResources().getString(R.string.lang1py));
			tv1.setTextColor(Color.WHITE);
			tv1.setBackgroundColor(Color.parseColor("#DEB887"));
			tv1.setLayoutParams(params);
			tv1.setPadding((int)(10*d), 1, 1, 1);
			myLinearLayout.addView(tv1);
		
			//lang1ph, phonetic 1
			TextView tv2 		= new TextView(this);
			tv2.setText(getIntent().getExtras().getString("lang1ph"));
			tv2.setTextColor(Color.BLACK);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			tv2.setPadding((int)(15*d), 8, 8, 8);
			tv2.setLayoutParams(params);
			myLinearLayout.addView(tv2);
		}
		
		//lang1b title, language 2 simplified
		if (!getIntent().getExtras().getString("lang1b").equals("")){
			final TextView tv0b = new TextView(this);
			tv0b.setText(getResources().getString(R.string.lang2zhs));
			tv0b.setTextColor(Color.WHITE);
			tv0b.setBackgroundColor(Color.parseColor("#DEB887"));
			tv0b.setGravity(Gravity.LEFT);
			tv0b.setLayoutParams(params);
			tv0b.setPadding((int)(10*d), 1, 1, 1);
			myLinearLayout.addView(tv0b);
			
	        View row1b = inflater1.inflate(R.layout.result_row, null, false);
	        TextView rrtvb = (TextView) row1b.findViewById(R.id.result_row_tv);
	        Button rrbtnb = (Button) row1b.findViewById(R.id.result_row_btn);
	        rrbtnb.setOnClickListener(new View.OnClickListener() 
	        { 
	            public void onClick(View v)
	            {
	        		// Speaks the second form with lang1Say through say.
	        		say(getIntent().getExtras().getString("lang1b"),lang1Say);
	            }
	        });
	        rrtvb.setText(getIntent().getExtras().getString("lang1b"));
			rrtvb.setTag(getIntent().getExtras().getString("lang1b"));
			rrtvb.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            	copy(v.getTag().toString());
					return false;
	            }
	        });
			myLinearLayout.addView(row1b);
		}
		
		//lang1ph2, phonetic 2
		if (!getIntent().getExtras().getString("lang1ph2").equals("")){
			TextView tv1b 			= new TextView(this);
			tv1b.setText(getResources().getString(R.string.lang1py));
			tv1b.setTextColor(Color.WHITE);
			tv1b.setBackgroundColor(Color.parseColor("#DEB887"));
			tv1b.setLayoutParams(params);
			tv1b.setPadding((int)(10*d), 1, 1, 1);
			myLinearLayout.addView(tv1b);
		
			//lang1ph2, phonetic b
			TextView tv2b 		= new TextView(this);
			tv2b.setText(getIntent().getExtras().getString("lang1ph2"));
			tv2b.setTextColor(Color.BLACK);
			tv2b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			tv2b.setPadding((int)(15*d), 8, 8, 8);
			tv2b.setLayoutParams(params);
			myLinearLayout.addView(tv2b);
		}
		
		//eng title
			tv9 = new TextView(this);
			tv9.setText(getResources().getString(R.string.lang1));
			
			tv9.setTextColor(Color.WHITE);
			tv9.setBackgroundColor(Color.parseColor("#DEB887"));
			tv9.setLayoutParams(params);
			tv9.setPadding((int)(10*d), 1, 1, 1);
			myLinearLayout.addView(tv9);
		//eng results
		String[] lang2 				= getIntent().getExtras().getString("lang2").split("/");
		for(String element : lang2) {
			if (element.equals(":ZT:")){
				// When a :ZT: marker follows, the English header drops its 8 px bottom margin.
				tv9.setLayoutParams(paramsEnd);
				final TextView tv10 	= new TextView(this);
				tv10.setText(getResources().getString(R.string.lang2zht));
				tv10.setTextColor(Color.WHITE);
				tv10.setBackgroundColor(Color.parseColor("#E3C49B"));
				tv10.setLayoutParams(params);
				tv10.setPadding((int)(10*d), 1, 1, 1);
				myLinearLayout.addView(tv10);
			}else if (element.equals(":ZS:")){
				final TextView tv10 	= new TextView(this);
				tv10.setText(getResources().getString(R.string.lang2zhs));
				tv10.setTextColor(Color.WHITE);
				tv10.setBackgroundColor(Color.parseColor("#E3C49B"));
				tv10.setLayoutParams(params);
				tv10.setPadding((int)(10*d), 1, 1, 1);
				myLinearLayout.addView(tv10);
			}else if (element.equals("CL:")){
				TextView tvCl = new TextView(this);
				tvCl.setText(getResources().getString(R.string.classifier));
				tvCl.setTextColor(Color.WHITE);
				tvCl.setBackgroundColor(Color.parseColor("#E3C49B"));
				tvCl.setLayoutParams(params);
				tvCl.setPadding((int)(10*d), 1, 1, 1);
				myLinearLayout.addView(tvCl);
			}else{
		        View row = inflater1.inflate(R.layout.result_row, null, false);
		        
		        TextView rrtv2 = (TextView) row.findViewById(R.id.result_row_tv);
		        Button rrbtn2 = (Button) row.findViewById(R.id.result_row_btn);
		        // Each button carries its own element, so the shared listener body speaks the text
		        // of the button that was tapped.
		        rrbtn2.setTag(element);
		        rrbtn2.setOnClickListener(new View.OnClickListener() 
		        { 
		            public void onClick(View v)
		            {
		        		say(v.getTag().toString(),lang2Say);
		            }
		        });
		        
		        rrtv2.setText(element);
		        rrtv2.setTag(element);
		        rrtv2.setOnLongClickListener(new View.OnLongClickListener() {
		            @Override
		            public boolean onLongClick(View v) {
		            	copy(v.getTag().toString());
						return false;
		            }
		        });
		        
		        myLinearLayout.addView(row);
			}
		}
	}
	public void loadAd(){
		
		// Runs only once an ad has been received; the view is attached 1500 ms after the page is
		// created.
		if (Var.adreceived){
        	myHandler = new Handler(); 
			myHandler.postDelayed(new Runnable() {
			   public void run() {
				// Var.adView is one view shared across pages, and a view can have only one parent.
				// It is attached only if no other page still holds it. onDestroy drops this task
				// and detaches it again so the next page can take it.
				if (Var.adView.getParent() == null){
			   		// Index 1 places the ad directly after the container's first child.
			   		thisView.addView(Var.adView, 1);
			   	}
			   }
			}, 1500);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (myHandler != null){
			myHandler.removeCallbacksAndMessages(null);
		}
		// Releases the platform TTS engine created in init.
		talker.shutdown();
		// The ad is detached only when this page holds it, so another page's copy is left in
		// place.
		if (Var.adView.getParent() == thisView){
			//remove adView from the layout.
			thisView.removeView(Var.adView);
		}
	}
	
	/**
	 * Handled like the back button; onLeave runs first, then finish() closes the page without
	 * calling super.
	 */
	public void onBackPressed() {
		onLeave();
		finish();
	}
	
	private void onLeave(){	
		// A count of 14 arms the prompt and 15 does not; the prompt then appears in the next
		// ResultPage's onCreate.
		if (onOfSearch%7 == 0){
			Var.promptRate = true;
		}
		//google analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Offers three choices. "Later" has no branch, so nothing is stored and the prompt can return
	 * at the next multiple of seven.
	 */
	public void rate(){
		final CharSequence[] items = { getResources().getString(R.string.rateNow),getResources().getString(R.string.noThanks),getResources().getString(R.string.later)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
         
        //set dialog title 
        builder.setTitle(getResources().getString(R.string.rateTitle)+"\n\u2605\u2605\u2605\u2605\u2605");
         
        //Build Dialog
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                    if (which == 0){//rate now
                    	String appPackageName = getPackageName();
                    	try {
                    	    // The market URI needs a store app; if no activity handles it, the web
                    	    // store page is opened instead.
                    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    	} catch (ActivityNotFoundException anfe) {
                    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    	}
                    	//set rated
                    	SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
        				SharedPreferences.Editor editor = settings.edit();
        				editor.putBoolean("rated", true);

        				// Commit the edits!
        				editor.commit();
        			    
                    }else if (which == 1){//no thanks
                    	//ask not again
                    	SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
	    				// Storing notRate also stops future prompts, since onCreate checks both
	    				// keys.
	    				SharedPreferences.Editor editor = settings.edit();
	
	    				// Commit the edits!
	    				editor.putBoolean("notRate", true);
	        		    editor.commit();
                    }
            }  
        });
         
        builder.show();
	}
	
	/**
	 * Builds a plain-text summary. The phonetic lines are added only when non-empty, while the
	 * second-form and English lines are always included.
	 */
	private void share(){
		String content 					= "\n" + getResources().getString(R.string.lang2zht)+" : "+ getIntent().getExtras().getString("lang1");
		if (!getIntent().getExtras().getString("lang1ph").equals("")){
			content 					= content + "\n" + getResources().getString(R.string.lang1py)+" : "+ getIntent().getExtras().getString("lang1ph");
		}
		content 						= content + "\n" + getResources().getString(R.string.lang2zhs)+" : "+ getIntent().getExtras().getString("lang1b");
		if (!getIntent().getExtras().getString("lang1ph2").equals("")){
			content 					= content + "\n" + getResources().getString(R.string.lang1py)+" : "+ getIntent().getExtras().getString("lang1ph2");
		}
		content 						= content + "\n" + getResources().getString(R.string.lang1)+" : "+ getIntent().getExtras().getString("lang2");
		content 						= content + "\n" + "\n" +"Shared via Acme Apps " + getResources().getString(R.string.app_name);
		content 						= content + "\n" + "\n" +"Android:" + "\n" + "http://play.google.com/store/apps/details?id="+getPackageName();
		content 						= content + "\n" + "\n" +"iOS:" + "\n" + "https://itunes.apple.com/app/idYOUR_APP_ID";
		// Sent as text/plain through a chooser, so the user picks the receiving app.
		Intent shareIntent 				= new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareResultTitle));
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareResultTitle)));
	}
	
	/**
	 * Reports the analytics start each time the page resumes; it pairs with the stop reported in
	 * onPause.
	 */
	@Override
    public void onResume()
    {
		//google analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onResume();
    }
   
   /**
    * Reports the analytics stop before the activity pauses.
    */
   @Override
        public void onPause()
        {
            //google analytics
        	GoogleAnalytics.getInstance(this).reportActivityStop(this);
            super.onPause();
        }
	
	/**
	 * Reads rrtv's text when tapped and speaks it with the iSpeech voice set before each call.
	 * Taps are ignored while isPlaying is true, BusyException is only logged, and a network error
	 * shows a toast.
	 */
	private class ISpeechOnSpeakListener implements View.OnClickListener 
	{ 
		@Override
	    public void onClick(View v)
	    {
	        if (!isPlaying)
	        {
	    try 
	    {
	            String ttsText = rrtv.getText().toString();
	            synthesis.setVoiceType("hkchinesefemale");
	            synthesis.speak(ttsText);
	    } catch (BusyException e) {
	        e.printStackTrace();
	    } catch (NoNetworkException e) {
	        Toast.makeText(ctx, "ERROR: No network", Toast.LENGTH_LONG).show();
	    }
	        }
	    }
	}
	
}
