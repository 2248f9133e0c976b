/*
 * Lists names from the dblite rows picked by the "qari" extra; rows animate in by scroll direction
 * and alternate backgrounds. A tap stops Neveshtservice when its static pakhsh is set, then opens
 * Neveshte with the tapped row's "id" as a string. A native ad view becomes visible when an ad
 * loads.
 */
package ir.evtazo.gitar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryNativeAdView;

import java.util.HashMap;
import java.util.List;

public class ListBird extends Activity {
	private dblite sqdb;
	private List<HashMap<String, Object>> ketab_lst;

    /**
     * Last bound position; the -1 start makes the first row, position 0, count as moving down the
     * list.
     */
    private int lastPosition = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listfav);
		sqdb = new dblite(getBaseContext());
		Bundle b = getIntent().getExtras();
		sqdb.baze();
		// The launching intent must carry extras holding "qari"; with no extras at all, b is null
		// and this call throws.
		ketab_lst = sqdb.getTableOfjozha(b.getString("qari"));
		final ListView ketab_list = findViewById(R.id.lstghalb);
		String[] from = { "name" };
		int[] to = { R.id.txtlst };
		SimpleAdapter sAdapter = new SimpleAdapter(getBaseContext(), ketab_lst,
				R.layout.moredlst, from, to) {
			public View getView(int position, View convertView, ViewGroup parent) {

				// Get the row layout from our xml file
			View row = super.getView(position, convertView, parent);
                // A row bound at a higher position than the last, such as 7 after 6, uses
                // upfrombottom; a lower one, such as 5 after 6, uses downfromtop.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), (position > lastPosition) ? R.anim.upfrombottom : R.anim.downfromtop);
                row.startAnimation(animation);
                lastPosition = position;
				// Read again on every bind with a default of true, so the screen stays on unless
				// the setting was saved as false; nothing here clears the flag.
				shapre = getApplicationContext().getSharedPreferences("Tanzimat", MODE_PRIVATE);
				lighter = shapre.getBoolean("lighter?",true);
				if (lighter) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				// Needed on each bind since a recycled row keeps its former background; position 0
				// gets lstone, position 1 lsttwo.
				if (position%2 == 0) row.setBackgroundResource(R.drawable.lstone);
				else row.setBackgroundResource(R.drawable.lsttwo);
				// Return the view to be added
				return row;
			}

		};
		ketab_list.setAdapter(sAdapter);
		sqdb.close();

        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );

        // Row starts are staggered by 0.5 of the 100 ms fade, so 50 ms apart; the set holds only
        // the fade.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

        ketab_list.setLayoutAnimation(controller);
		ketab_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long rowId) {
				if (Neveshtservice.pakhsh != null) {
					Intent stop = new Intent(getApplicationContext(), Neveshtservice.class);
					stopService(stop);
				}
				Intent i1 = new Intent(getBaseContext(), Neveshte.class);
				i1.putExtra("id", ketab_lst.get(position).get("id").toString());
				ListBird.this.startActivity(i1);
			}

		});
		ImageView menubacc = findViewById(R.id.menubacc);
		menubacc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListBird.this.finish();
			}
		});

		final AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);

		// With no failure callback overridden, an ad that fails to load leaves the view as the
		// layout set it.
		adView.setListener(new AdiveryAdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

		});

		adView.loadAd();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private SharedPreferences shapre;

	boolean lighter;
}
