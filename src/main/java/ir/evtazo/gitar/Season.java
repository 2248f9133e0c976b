/*
 * Shows a list built from sqdb.getTableOfjoz(), each row carrying its "qari" text, an image named
 * key_N by row, alternating background stripes and a slide-in animation chosen by scroll
 * direction. Tapping row 0 opens ListBird and row 1 opens ListAnim, each with that row's "qari"
 * value; other rows do nothing. The database is opened only to read the list and closed once the
 * adapter is set. A back image finishes the activity, and a native ad view is made visible once
 * its ad loads.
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

public class Season extends Activity {
    private ListView contentlst;
    private dblite sqdb;
    private List<HashMap<String, Object>> ketab_lst;
    private SharedPreferences shapre;
    boolean lighter;

    /**
     * Index of the last row bound, used to tell scroll direction; starting at -1 makes the first
     * bound row count as moving down.
     */
    private int lastPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmored);
        contentlst = findViewById(R.id.lstlist);
        sqdb = new dblite(getBaseContext());
        sqdb.baze();
        ketab_lst = sqdb.getTableOfjoz();
        String[] from = {"qari"};
        int[] to = {R.id.txtse};
        SimpleAdapter mu = new SimpleAdapter(getBaseContext(), ketab_lst, R.layout.mored_season,
                from, to){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Example: binding position 5 after 4 picks upfrombottom, and binding 3 after 4
                // picks downfromtop.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        (position > lastPosition) ? R.anim.upfrombottom : R.anim.downfromtop);
                view.startAnimation(animation);
                lastPosition = position;

                // The keep-screen-on setting ("lighter?", default true) is read on every row bind;
                // the window flag is only ever added here, never cleared.
                shapre = getApplicationContext().getSharedPreferences("Tanzimat",MODE_PRIVATE);
                lighter = shapre.getBoolean("lighter?",true);
                if(lighter){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // Images are named by 1-based position: row 0 uses key_1 and row 1 key_2; a
                // missing name gives id 0, and setImageResource(0) shows no image.
                String bareshakl = "key_" + (position + 1);

                int imageid = getResources().getIdentifier(bareshakl,
                        "drawable",
                        getPackageName());
                ImageView imagevi =  view.findViewById(R.id.imagevi);
                imagevi.setImageResource(imageid);
                // Even rows get lstone and odd rows lsttwo, so stripes stay correct when recycled
                // views are rebound.
                if (position%2==0){
                    view.setBackgroundResource(R.drawable.lstone);
                }else{
                    view.setBackgroundResource(R.drawable.lsttwo);
                }
                return view;
            }

        };
        contentlst.setAdapter(mu);
        sqdb.close();
        AnimationSet set = new AnimationSet(true);

        Animation mojaz = new AlphaAnimation(0.0f, 1.0f);
        mojaz.setDuration(100);
        set.addAnimation(mojaz);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f

        );
        // Rows fade in over 100 ms, and the 0.5 delay starts each row 50 ms after the one before
        // it.
        LayoutAnimationController fehrest = new LayoutAnimationController(set, 0.5f);
        contentlst.setLayoutAnimation(fehrest);
        contentlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the first two rows lead anywhere; the tapped row's "qari" value is passed
                // as the extra of the same name.
                if (position == 0){
                    Intent intent = new Intent(getBaseContext(), ListBird.class);
                    intent.putExtra("qari",ketab_lst.get(position).get("qari").toString());
                    startActivity(intent);

                }
                if (position == 1){
                    Intent intent = new Intent(getBaseContext(), ListAnim.class);
                    intent.putExtra("qari",ketab_lst.get(position).get("qari").toString());
                    startActivity(intent);

                }

            }
        });
        ImageView menuback = findViewById(R.id.menuback);
        menuback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // The ad view keeps its layout visibility until onAdLoaded fires, so a failed load changes
        // nothing on screen.
        AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);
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
}
