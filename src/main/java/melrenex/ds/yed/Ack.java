/*
 * Shows a fixed acknowledgement page. On creation it loads the ack layout, hides the action bar on
 * newer API levels and fills one text view with a constant credit line.
 */
package melrenex.ds.yed;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Ack extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.ack);
    	// getActionBar is only called above API level 10, so the layout can still load on older
    	// devices.
    	if (Build.VERSION.SDK_INT > 10){
    		ActionBar bar = getActionBar();
            bar.hide();
    	}
        Button btn_back = (Button) findViewById(R.id.abtn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity started this page; nothing is saved.
				finish();
			}
        });
        TextView atv2 = (TextView) findViewById(R.id.atv_2);
        String acknowledgement = "This dictionary contains database of CANTONESE CEDICT PROJECT.";
		atv2.setText(acknowledgement);
	}
}
