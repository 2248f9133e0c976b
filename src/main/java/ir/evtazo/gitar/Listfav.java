/*
 * Lists names from the rows returned by gettblghalb with alternating row backgrounds. Tapping a
 * row stops Neveshtservice if its static pakhsh is set, then opens Neveshte with that row's "id"
 * as a string. A native ad view is made visible when an ad loads.
 */
package ir.evtazo.gitar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryNativeAdView;

import java.util.HashMap;
import java.util.List;

public class Listfav extends Activity {
	private dblite sqdb;
	private ListView favlst;
	private List<HashMap<String, Object>> favor_lst;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfav);
		favlst = findViewById(R.id.lstghalb);
		sqdb = new dblite(getBaseContext());
		sqdb.baze();
		favor_lst = sqdb.gettblghalb();
		String[] from = { "name" };
		int[] to = { R.id.txtlst };
		SimpleAdapter sAdapter = new SimpleAdapter(getBaseContext(), favor_lst,
				R.layout.moredlst, from, to) {
			public View getView(int position, View convertView, ViewGroup parent) {

				// Get the row layout from our xml file
				View row = super.getView(position, convertView, parent);
				// Read again on each bind and defaulting to true, so the screen is kept on unless
				// the setting was stored as false; nothing here clears the flag.
				shapre = getApplicationContext().getSharedPreferences("Tanzimat", MODE_PRIVATE);
				lighter = shapre.getBoolean("lighter?", true);
				if (lighter) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				// Applied on every bind because a recycled row keeps its earlier background;
				// position 0 gets lstone, position 1 gets lsttwo.
				if (position%2 == 0) row.setBackgroundResource(R.drawable.lstone);
				else row.setBackgroundResource(R.drawable.lsttwo);

				// Return the view to be added
				return row;
			}

		};
		favlst.setAdapter(sAdapter);
		sqdb.close();
		favlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long rowId) {
				if (Neveshtservice.pakhsh != null) {
					Intent stop = new Intent(getApplicationContext(), Neveshtservice.class);
					stopService(stop);
				}
				Intent i1 = new Intent(getBaseContext(), Neveshte.class);
				// The tapped position indexes favor_lst directly, and a row with no "id" value
				// would throw here.
				i1.putExtra("id", favor_lst.get(position).get("id").toString());
				Listfav.this.startActivity(i1);
			}

		});
		ImageView menubacc = findViewById(R.id.menubacc);
		menubacc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Listfav.this.finish();
			}
		});

		final AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);

		// No failure callback is overridden, so a failed load leaves the ad view as the layout set
		// it.
		adView.setListener(new AdiveryAdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		adView.loadAd();
	}

	private SharedPreferences shapre;

	boolean lighter;
}
