/*
 * Runs the app's main screen: a six-tile grid and a side drawer list, each sending taps to other
 * activities, to store pages or to sharing this app's APK. onCreate wires both menus, prepares an
 * interstitial ad that the grid shows before two destinations, and loads a native ad that becomes
 * visible once it arrives. A SharedPreferences flag makes a guide popup appear only on the first
 * launch. The back key opens an exit dialog instead of leaving, and only its Yes button or the
 * drawer's exit item finishes the activity.
 */
package ir.evtazo.gitar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryNativeAdView;

import java.io.File;

public class Mainasli extends Activity implements Animation.AnimationListener {
    GridView shabake;

    /**
     * net and imgcode are parallel arrays: index i of each gives the label and icon of grid tile
     * i, and the grid click positions 0 to 5 match these indices.
     */
    String[] net = new String[]{"لیست صدا", "توضیحات", "تنظیمات", "علاقه مندی ها", "دیگر برنامه ها", "اشتراک گذاری"};

    int[] imgcode = new int[]{R.drawable.imusical, R.drawable.ihelp, R.drawable.isettings, R.drawable.iheart, R.drawable.iandroid
            , R.drawable.ishare};
    private DrawerLayout mDrawerLayout;
    private boolean openedBefore;
    /**
     * first_key names the preferences file and bool_key the first-run flag stored in it.
     */
    public final static String first_key = "this_is_firt_key";
    public final static String bool_key = "this_is_my_key_bool";
    /**
     * images and titles are parallel eight-entry arrays filled in onCreate; MyAdapter counts rows
     * by titles.length and indexes images with the same position, so both must keep equal length.
     */
    int[] images;
    String[] titles;
    /**
     * Stays null if the package lookup fails, in which case string concatenation makes the last
     * drawer title end in "null".
     */
    String version;
    /**
     * One placement id is used for preparing, checking and showing the interstitial, so all three
     * calls must pass this same value.
     */
    private final String interAdv = "YOUR_ADIVERY_PLACEMENT_ID";
    Animation bozorgan;

    /**
     * Sends this app's installed APK file through a share chooser; returns false if any step
     * throws, such as an unknown package name, and true once the chooser has been started.
     */
    public static boolean shareApp(Context context, String packageName, String title) {
        try {
            // allow sharing a file:// uri of the installed apk
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // setVmPolicy is process-wide, so the empty policy stays in force after this method
            // returns, not only for this share.
            StrictMode.setVmPolicy(builder.build());
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
            File filePath = new File(app.publicSourceDir);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asli);
        Sefareshgrid gerid = new Sefareshgrid(Mainasli.this, net, imgcode);
        shabake = findViewById(R.id.shabake);
        shabake.setAdapter(gerid);
        // Prepared once at creation so the ad may be ready by the time tile 0 or tile 3 is tapped.
        Adivery.prepareInterstitialAd(this, interAdv);
        shabake.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    // The ad is shown only when already loaded, and the activity starts either
                    // way, so navigation never waits on the ad network.
                    if (Adivery.isLoaded(interAdv)) {
                        Adivery.showAd(interAdv);
                    }
                    Intent a = new Intent(Mainasli.this, Season.class);
                    startActivity(a);
                } else if (position == 1) {
                    Intent a = new Intent(Mainasli.this, Contactus.class);
                    startActivity(a);
                } else if (position == 2) {
                    Intent a = new Intent(Mainasli.this, Tanzimat.class);
                    startActivity(a);
                } else if (position == 3) {
                    if (Adivery.isLoaded(interAdv)) {
                        Adivery.showAd(interAdv);
                    }
                    Intent a = new Intent(Mainasli.this, Listfav.class);
                    startActivity(a);
                } else if (position == 4) {
                    String url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (position == 5) {
                    shareApp(Mainasli.this, getPackageName(), "برنامه را با دوستان خود به اشتراک بگذارید");
                }
            }
        });


        ListView mDrawerList = findViewById(R.id.listView);
        // Inflated against the list for correct layout params but not attached; addHeaderView with
        // isSelectable false makes the header row 0 and shifts every menu item down by one
        // position.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.navsar, mDrawerList, false);
        mDrawerList.addHeaderView(header, null, false);


        // load slide menu items
        images = new int[]{R.drawable.i1,
                R.drawable.i2,
                R.drawable.i3,
                R.drawable.i4,
                R.drawable.i5,
                R.drawable.i6,
                R.drawable.m_exit,
                R.drawable.dversion
        };
        try {
            version = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        titles = new String[]{"لیست صدا", "تنظیمات", "علاقه مندی ها", "اشتراک گذاری", "ثبت نظر", "دیگر برنامه ها", "خروج",
                "نسخه " + version};
        // Must come after images and titles are assigned, because getView reads both arrays.
        mDrawerList.setAdapter(new MyAdapter(getApplicationContext()));
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // list item is clicked
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        final ImageView imageView = findViewById(R.id.menunavi);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.END opens the drawer docked on the end side of the layout.
                mDrawerLayout.openDrawer(Gravity.END);
            }
        });
        // On first launch the flag reads as the default false, is written as true with a
        // synchronous commit, and the guide popup is shown; later launches read true and skip it
        // until the app data is cleared.
        SharedPreferences sp1 = getSharedPreferences(first_key, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp1.edit();
        openedBefore = sp1.getBoolean(bool_key, false);
        if (!openedBefore) {
            edit.putBoolean(bool_key, true).commit();
            final Dialog popup = new Dialog(Mainasli.this, R.style.custom_popup);
            popup.setContentView(R.layout.avalpage);
            popup.setTitle("راهنمای برنامه");
            popup.show();
            Button btnOk = popup.findViewById(R.id.btnaval);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.cancel();
                }
            });
        }
        // The view becomes visible only when onAdLoaded fires; its visibility until then comes
        // from the layout.
        final AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);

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
        // super.onBackPressed is never called, so the back key alone never closes the activity.
        backButtonHandler();
        return;
    }


    public void backButtonHandler() {


        // A new dialog is built on each back press, and its buttons are looked up inside the
        // dialog's own layout.
        final Dialog dia = new Dialog(this, R.style.custom_popup);
        dia.setContentView(R.layout.dlkhoroj);
        dia.setTitle("آیا مایل به خروج هستید؟");
        dia.show();
        Button btnNo = dia.findViewById(R.id.btnoo);
        Button btnYes = dia.findViewById(R.id.btyess);
        Button btnRate = dia.findViewById(R.id.btanimm);
        bozorgan = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bozorg);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dia.cancel();
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store details page for this package, then dismisses the dialog without
                // finishing the activity.
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(rate);
                dia.cancel();


            }
        });
        // The animation is reloaded on each call and applied only to the rate button to draw
        // attention to it.
        btnRate.startAnimation(bozorgan);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Feeds the drawer ListView from titles and images; getItem and getItemId both return the row
     * position.
     */
    private class MyAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list has none to recycle, otherwise reuses the given
            // view and just rebinds its text and icon.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.lstkesho, null);
            TextView tv = convertView.findViewById(R.id.list_text);
            ImageView img = convertView.findViewById(R.id.list_image);
            tv.setText(titles[position]);
            img.setImageResource(images[position]);
            return convertView;
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectitem(position);

        }

        // positions start at 1 because of the list header
        private void selectitem(int position) {
            // Drawer position p shows titles[p - 1], so position 4 is titles[3], the share entry;
            // position 8, the version row, has no case and tapping it does nothing.
            switch (position) {

                case 1: {
                    Intent a = new Intent(Mainasli.this, Season.class);
                    startActivity(a);
                    mDrawerLayout.closeDrawers();
                    break;
                }
                case 2: {
                    Intent a = new Intent(Mainasli.this, Tanzimat.class);
                    startActivity(a);
                    mDrawerLayout.closeDrawers();
                    break;
                }
                case 3: {
                    Intent a = new Intent(Mainasli.this, Listfav.class);
                    startActivity(a);
                    mDrawerLayout.closeDrawers();
                    break;
                }
                case 4: {
                    shareApp(Mainasli.this, getPackageName(), "برنامه را با دوستان خود به اشتراک بگذارید");
                    mDrawerLayout.closeDrawers();
                    break;

                }
                case 5: {
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    mDrawerLayout.closeDrawers();
                    break;
                }
                case 6: {
                    String url = "https://play.google.com/store/apps/developer?id=Demo+Apps";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    mDrawerLayout.closeDrawers();
                    break;
                }
                case 7: {
                    // Finishes the activity, then stops Neveshtservice only when its static pakhsh
                    // field is non-null; the drawer is still closed afterwards.
                    finish();
                    if (Neveshtservice.pakhsh != null) {
                        Intent intent = new Intent(getApplicationContext(), Neveshtservice.class);
                        stopService(intent);
                    }
                    mDrawerLayout.closeDrawers();
                    break;
                }
            }
        }
    }

}
