package melrenex.ds.yed;

import com.google.android.gms.ads.AdView;

/**
 * Values the pages share while the app runs.
 */
public class Var {
	// Headwords show in simplified script when true; SearchPage loads the saved "simplifiedCh".
	public static boolean simplifiedCh = false;
	// Set when the shared banner has loaded, so ResultPage may show it.
	public static boolean adreceived = false;
	// Set by ResultPage on every 7th entry viewed; the next entry page then asks for a rating.
	public static boolean promptRate = false;
	// The one banner view that pages share. SearchPage makes it; a page attaches it and removes it again.
	public static AdView adView;
	// The key Favourite and History hand to SQLCipher. The shipped database is not encrypted, so it is empty.
	public static String dk = "";
}
