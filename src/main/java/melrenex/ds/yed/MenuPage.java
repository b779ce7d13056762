/*
 * A menu screen lists the entries of the menuitems string array, and MyAdapter gives each row an
 * icon and a fixed tag string. onListItemClick switches on that tag to open another activity or to
 * run the language, contact, share or rate actions, each built from dialogs or
 * ACTION_SEND/ACTION_VIEW intents. The language and rate choices are saved in the "MyPref" shared
 * preferences, and the language choice is also copied into Var.simplifiedCh. An interstitial ad is
 * set up and requested in onCreate, and its listener sets the static intAdLoaded flag. Both the
 * on-screen back button and the system back key check that flag so the ad can be shown before the
 * activity finishes.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

public class MenuPage extends ListActivity{
	
	/**
	 * Created in initIntAd. It must exist before loadInterstitial or showInterstitial runs,
	 * because neither of them checks it for null.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Static, so the flag is shared by every instance of this screen. The ad listener sets it to
	 * true when an ad loads, and showInterstitial clears it once the ad is shown.
	 */
	public static boolean intAdLoaded = false;
	public static boolean intAdLoading = false;
	/**
	 * Assigned in onCreate. contact() uses it for its package lookup, so contact() may only run
	 * after onCreate.
	 */
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menupage);

        // ActionBar and getActionBar() only exist from API 11, so the bar is hidden only on those
        // versions.
        if (Build.VERSION.SDK_INT > 10) {
        	ActionBar bar = getActionBar();
        	bar.hide();
        }
        
        //Interstitial Ad
        initIntAd();
        loadInterstitial();
        
        
        context = this;
        // Paired with reportActivityStop in onStop. onResume reports the start again each time the
        // screen returns.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// The simple_list_item_1 layout passed here is not used for display, because
		// MyAdapter.getView inflates menu_row itself for every row.
		setListAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, R.id.mrtv, getResources().getStringArray(R.array.menuitems)));
		

		Button btn_back = (Button)findViewById(R.id.mbtn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	        	// The flag only says the listener saw a load, and showInterstitial checks
	        	// isLoaded() again. finish() runs in either case, so any ad shown appears as this
	        	// screen closes.
	        	if(intAdLoaded == true){
	        		showInterstitial();
	        	}
				finish();
			}
		});

	}
	
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The tags are fixed strings set in getView, not the translated labels, so this dispatch
		// works the same in every locale. A tag with no matching branch does nothing.
		if(v.getTag().equals("favourite") ) {
			final Intent intent = new Intent(this, melrenex.ds.yed.Favourite.class);	
			startActivity(intent);
		}
		else if(v.getTag().equals("history") ) {
			final Intent intent = new Intent(this, melrenex.ds.yed.History.class);	
			startActivity(intent);

		}
		else if(v.getTag().equals("language") ) {
			language();

		}
		else if(v.getTag().equals("contact") ) {
			contact();
		}
		else if(v.getTag().equals("share") ) {
			share();
		}
		else if(v.getTag().equals("rate") ) {
			rate();
		}
		else if(v.getTag().equals("acknowledgement") ) {
			final Intent intent = new Intent(this, melrenex.ds.yed.Ack.class);	
			startActivity(intent);
		}
	}
	
	/**
	 * Sets up the ad object and its listener. A successful load only raises intAdLoaded, and a
	 * failed load is just logged with a readable reason.
	 */
	private void initIntAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	intAdLoaded = true;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
            	Log.d("AD", message);
            }
        });
	}
	
    /**
     * Builds a request that marks the emulator and the listed device ID as test devices, then
     * starts loading. The result arrives later through the listener set in initIntAd.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("TEST_DEVICE_ID")
        .build();
        interstitialAd.loadAd(adRequest);
    	
    }
    
    public void showInterstitial() {
        // The ad is shown only if the SDK reports it ready, and only then is intAdLoaded cleared.
        // When the ad is not ready, the flag keeps its value.
        if (interstitialAd.isLoaded()) {
          interstitialAd.show();
          intAdLoaded = false;
          Log.d("AD", "showed");
        }else {
          Log.d("AD", "Interstitial ad was not ready to be shown.");
        }
    }
    /**
     * Maps the four known AdRequest error codes to labels. Any other code gives an empty string,
     * so the log line reads "onAdFailedToLoad ()".
     */
    private String getErrorReason(int errorCode) {
    	String errorReason = "";
    	switch(errorCode) {
    	case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    		errorReason = "Internal error";
    		break;
    	case AdRequest.ERROR_CODE_INVALID_REQUEST:
    		errorReason = "Invalid request";
    		break;
    	case AdRequest.ERROR_CODE_NETWORK_ERROR:
    		errorReason = "Network Error";
    		break;
    	case AdRequest.ERROR_CODE_NO_FILL:
    		errorReason = "No fill";
    		break;
    	}
    	return errorReason;
    }
	
	public void language(){
		// The order of this array fixes the meaning of `which` below: 0 is automatic, 1 is
		// simplified, 2 is traditional.
		CharSequence[] cs = new CharSequence[] {getResources().getString(R.string.auto), getResources().getString(R.string.simplified), getResources().getString(R.string.traditional)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getResources().getString(R.string.languageTitle));
		builder.setItems(cs, new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) { 
		        // Automatic choice: only the locale string "zh_TW" stores false. Any other locale,
		        // for example "zh_CN" or "en_US", stores true.
		        if(which == 0){
		        	SharedPreferences settings = getSharedPreferences("MyPref",MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            Log.d("", "locale = "+getResources().getConfiguration().locale.toString());
		            if(getResources().getConfiguration().locale.toString().equals("zh_TW"))
		            	editor.putBoolean("simplifiedCh", false);
		            else
		            	editor.putBoolean("simplifiedCh", true);
		            // commit() writes synchronously, so the getBoolean on the next line reads the
		            // value that was just stored.
		            editor.commit();
		            Var.simplifiedCh = settings.getBoolean("simplifiedCh", true);
				}else if(which == 1){
		            SharedPreferences settings = getSharedPreferences("MyPref",MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putBoolean("simplifiedCh", true);
		            editor.commit();
		            Var.simplifiedCh = true;
		        }else if(which == 2){
		            SharedPreferences settings = getSharedPreferences("MyPref",MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putBoolean("simplifiedCh", false);
		            editor.commit();
		        	Var.simplifiedCh = false;
		        }
		    } 
		});
		builder.show();
	}
	
	public void rate(){
		// The item order fixes `which`: 0 is rate now, 1 is no thanks, 2 is later. Later stores
		// nothing, so nothing changes for that choice.
		CharSequence[] cs = new CharSequence[] {getResources().getString(R.string.rateNow), getResources().getString(R.string.noThanks), getResources().getString(R.string.later)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getResources().getString(R.string.rateTitle)+"\n\u2605\u2605\u2605\u2605\u2605");
		builder.setItems(cs, new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) { 
		        // Opens the store app's market: URI first. If no activity handles it, the web
		        // store URL is opened instead. "rated" is then stored as true whichever path
		        // opened the page.
		        if(which == 0){
		        	String appPackageName = getPackageName();
		        	try {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		        	} catch (android.content.ActivityNotFoundException anfe) {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		        	}
		        	
		            SharedPreferences settings = getSharedPreferences("MyPref",MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putBoolean("rated", true);
		            editor.commit();
				}else if(which == 1){
		            SharedPreferences settings = getSharedPreferences("MyPref",MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putBoolean("notRate", true);
		            editor.commit();
		        }
		    } 
		});
		builder.show();
	}
	
    private void share(){
    	
    	// Above API 10, the body is shared as text/plain through a chooser, with no catch. Older
    	// versions use message/rfc822 so that only mail apps are offered, and show a toast if none
    	// exist.
    	if (Build.VERSION.SDK_INT > 10) {
    		// The body starts with three blank lines, leaving room for the user's own text above
    		// the Android store link and the iOS link.
    		String bodyText = "";
    		bodyText += "\n\n\n" + "Android:"
    				+ "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
    		bodyText += "\n\n" + "iOS:"
    				+ "\nhttps://itunes.apple.com/app/id0000000000";
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareTitle));
            shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareTitle)));    		
    	}else{
    		String bodyText = "";
    		bodyText += "\n\n\n" + "Android:"
    				+ "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
    		bodyText += "\n\n" + "iOS:"
    				+ "\nhttps://itunes.apple.com/app/id0000000000";
			final Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareTitle));
			i.putExtra(Intent.EXTRA_TEXT , bodyText);
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
			    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}    		
    	}
    }
	
	private void contact(){
        // Stays empty if the package lookup throws, so the mail still goes out with a blank "App
        // version" line.
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            Log.e("YourActivity", "Error getting version");
        }
        String bodyText = "";
        // Blank lines for the user's message come first, then a separator and the device details.
        // For example, the model line reads "model: = <manufacturer> <model>".
        bodyText += "\n\n"+getResources().getString(R.string.contactContent)+"\n--------------------";
        bodyText += "\nmodel: = "+android.os.Build.MANUFACTURER+" "+ Build.MODEL ;
        bodyText += "\nOS: = "+"Android" ;
        bodyText += "\nOS version: = "+Build.VERSION.SDK_INT;
        bodyText += "\nApp version: = "+versionName;
        bodyText += "\nLocale: = "+getResources().getConfiguration().locale;
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		// The recipient, subject and body are prefilled. message/rfc822 limits the chooser to apps
		// that accept mail.
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"info@mail.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contactTitle));
		i.putExtra(Intent.EXTRA_TEXT , bodyText);
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Turns each label into a row with an icon and a tag, and onListItemClick depends on those
	 * tags.
	 */
	private class MyAdapter extends ArrayAdapter<String>{
		 
        public MyAdapter(Context context, int resource, int textViewResourceId,String[] strings) {
			super(context, resource, textViewResourceId, strings);
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Inflate a view template
			LayoutInflater layoutInflater = (LayoutInflater) 
                    getSystemService(
                      Context.LAYOUT_INFLATER_SERVICE);
			// The label at this position is compared with each menu string resource in turn. The
			// first match picks the icon, the text and the dispatch tag.
			String[] menuitems = getResources().getStringArray(R.array.menuitems);
            // A new row is inflated on every call, and convertView is not reused.
            View row       = layoutInflater.inflate(R.layout.menu_row, parent, false);
            ImageView iv1      = (ImageView)row.findViewById(R.id.miv1);
            TextView tv1      = (TextView)row.findViewById(R.id.mrtv);
            
            if(menuitems[position].equals(getResources().getString(R.string.favourite))){
            	iv1.setImageResource(R.drawable.btn_fav_m);
            	tv1.setText(getResources().getString(R.string.favourite));
            	// This tag string must match the one checked in onListItemClick; the same holds
            	// for each tag below.
            	row.setTag("favourite");            	
            }
            else if(menuitems[position].equals(getResources().getString(R.string.history))){
            	iv1.setImageResource(R.drawable.btn_hist_m);
            	tv1.setText(getResources().getString(R.string.history));
            	row.setTag("history");
            }
            else if(menuitems[position].equals(getResources().getString(R.string.language))){
            	iv1.setImageResource(R.drawable.btn_lang);
            	tv1.setText(getResources().getString(R.string.language));
            	row.setTag("language");
            }            
            else if(menuitems[position].equals(getResources().getString(R.string.contact))){
            	iv1.setImageResource(R.drawable.btn_email);
            	tv1.setText(getResources().getString(R.string.contact));
            	row.setTag("contact");
            }
            else if(menuitems[position].equals(getResources().getString(R.string.share))){
            	iv1.setImageResource(R.drawable.btn_share_m);
            	tv1.setText(getResources().getString(R.string.share));
            	row.setTag("share");
            }  
            else if(menuitems[position].equals(getResources().getString(R.string.rate))){
            	iv1.setImageResource(R.drawable.btn_rate);
            	tv1.setText(getResources().getString(R.string.rate));
            	row.setTag("rate");
            }
            else if(menuitems[position].equals(getResources().getString(R.string.acknowledgement))){
            	iv1.setImageResource(R.drawable.btn_ack_m);
            	tv1.setText(getResources().getString(R.string.acknowledgement));
            	row.setTag("acknowledgement");
            }
            return row;
        }
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public void onStop(){
    	// Ends the analytics session that onCreate and onResume report as started.
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    	super.onStop();
    }
    
    @Override
    public void onResume(){
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    	super.onResume();
    }
    
    @Override
    public void onBackPressed() {
    	Log.d("onBackPressed","onBackPressed");
    	// Replaces the default back behaviour with the same steps as the on-screen back button:
    	// show the ad if it loaded, then finish.
    	if(intAdLoaded == true){
    		showInterstitial();
    	}
    	finish();
    }

}
