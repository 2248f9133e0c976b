/*
 * Runs a settings screen whose preview text view shows the chosen font, text size, line spacing,
 * text color and background color. onCreate reads each value from the private "Tanzimat"
 * preferences, applies it to the preview and sets its control. The listeners then change only
 * in-memory fields, widgets and the preview. onPause writes everything back. The two color fields
 * are static, so the last chosen colors stay readable through the class itself.
 */
package ir.evtazo.gitar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Tanzimat extends Activity {

	private SeekBar seekandaze,seekfaza;
	Typeface myghalam;
	boolean lighter;
	String ghalam;
	TextView colortxt,txtbg;
	private SharedPreferences shapre;
	/**
	 * Static, so the values live on the class rather than on one screen instance; the yellow start
	 * value is replaced from preferences in onCreate.
	 */
	static int rang = Color.YELLOW;
	static int rangha = Color.YELLOW;

	private TextView azmoon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tanzimate);

		azmoon = findViewById(R.id.txttanzimat);
		seekandaze = findViewById(R.id.seeksizeset);
		seekfaza = findViewById(R.id.seekfazaset);
		// The file name must match the one onPause writes to, or saved settings would not be read
		// back.
		shapre = getSharedPreferences("Tanzimat", MODE_PRIVATE);
		final Spinner ghalamsp = findViewById(R.id.spinsett);
		// The listener is attached before the setSelection calls below, so those selections also
		// reach moredlst.
		ghalamsp.setOnItemSelectedListener(new moredlst());

		// Iransans
		ghalam = shapre.getString("ghalam?", "Iransans");
		// The asset file name is the stored name plus ".ttf", so "Yekan" loads "Yekan.ttf"; a name
		// other than the three checked below leaves the spinner where it was.
		myghalam = Typeface.createFromAsset(getAssets(), ghalam + ".ttf");
		if (ghalam.equals("Iransans"))
			ghalamsp.setSelection(0);
		else if (ghalam.equals("Yekan"))
			ghalamsp.setSelection(1);
		else if (ghalam.equals("Koodak"))
			ghalamsp.setSelection(2);
		azmoon.setTypeface(myghalam);

		final ImageView lightimg = findViewById(R.id.norsetimg);
		// Defaults to true when nothing is stored; the toggle below only flips this field and the
		// icon, and the value is saved in onPause.
		lighter = shapre.getBoolean("lighter?", true);
		if (!lighter) {
			lightimg.setImageResource(R.drawable.off);
		}
		lightimg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (lighter) {
					lighter = false;
					lightimg.setImageResource(R.drawable.off);
					Toast.makeText(getBaseContext(),
							"نور صفحه پس از مدتی خاموش میگردد", Toast.LENGTH_SHORT)
							.show();
				} else {
					lighter = true;
					lightimg.setImageResource(R.drawable.onn);
					Toast.makeText(getBaseContext(), "نور صفحه روشن میماند",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
       
		txtbg = findViewById(R.id.txtsetpass);

		txtbg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Passes true as the picker dialog's boolean option.
				popupbg(true);
			}
		});

		
		colortxt = findViewById(R.id.txtsetcolor);

		colortxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				popupcolor(true);
			}

		});
		
		// andaze
		int value = shapre.getInt("andaze", 17);
		// TextView.setTextSize(float) takes scaled pixels, so the stored 17 means 17sp.
		azmoon.setTextSize(value);
		// Progress is set before the seekbar listeners are attached, so the preview is updated
		// directly on the line above.
		seekandaze.setProgress(value);

		// faza
		int valuef = shapre.getInt("faza", 1);
		// The stored value is extra spacing added to each line, with multiplier 1; for example, 1
		// adds one pixel to the normal spacing.
		azmoon.setLineSpacing(valuef, 1);
		seekfaza.setProgress(valuef);
 
		seekfaza.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the preview changes here; the value saved in onPause is read back from the
				// seekbar.
				azmoon.setLineSpacing(progress, 1);
			}
		});

		// andaze
		seekandaze.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				azmoon.setTextSize(progress);
			}
		});

		// When nothing is stored, the background is a light grey (240,240,240) and the text is
		// black.
		rang = shapre.getInt("rang", Color.rgb(240, 240, 240));
		rangha = shapre.getInt("rangha", Color.BLACK);
		 
		azmoon.setTextColor(rangha);
		azmoon.setBackgroundColor(rang);

		Button btndef = findViewById(R.id.btndefset);
		btndef.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Toast.makeText(getApplicationContext(),
						"به تنظیمات پیشفرض بازگردانده شد", Toast.LENGTH_LONG)
						.show();
				// Each lookup falls back to the same defaults used at startup: grey background,
				// black text, size 17, spacing 1 and the Iransans font.
				rang = shapre.getInt("#e7f8ff", Color.rgb(240, 240, 240));
				rangha = shapre.getInt("#000000", Color.BLACK);
				int value = shapre.getInt("17", 17);
				seekandaze.setProgress(value);
				int valuef = shapre.getInt("1", 1);
				seekfaza.setProgress(valuef);
				ghalam = shapre.getString("Iransans", "Iransans");
				myghalam = Typeface.createFromAsset(getAssets(), ghalam + ".ttf");
				azmoon.setTypeface(myghalam);
				azmoon.setLineSpacing(valuef, 1);
				azmoon.setTextSize(value);
				azmoon.setTextColor(rangha);
				azmoon.setBackgroundColor(rang);
				// Position 0 is the spinner entry that onCreate matches to Iransans.
				ghalamsp.setSelection(0);
			}
		});

		ImageView backicot = findViewById(R.id.backicot);
		backicot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Opens a color picker that starts from the current background color; OK stores the new color
	 * in rang and previews it, and Cancel leaves rang unchanged.
	 */
	void popupbg(boolean show) {
		AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
			// Executes, when user click Cancel button
			public void onCancel(AmbilWarnaDialog dialog) {
				Toast.makeText(getApplicationContext(), "لغو", Toast.LENGTH_SHORT)
						.show();
			}

			// Executes, when user click OK button
			public void onOk(AmbilWarnaDialog dialog, int color) {
				Toast.makeText(getApplicationContext(),
						"پس زمینه تغییر کرد", Toast.LENGTH_SHORT)
						.show();
				rang =color;
				azmoon.setBackgroundColor(color);
			}
		};

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, rang, show, listener);
		dialog.show();
	}

	/**
	 * Works like popupbg but for the text color held in rangha.
	 */
	void popupcolor(boolean show) {
		AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
			// Executes, when user click Cancel button
			public void onCancel(AmbilWarnaDialog dialog) {
				Toast.makeText(getApplicationContext(), "لغو", Toast.LENGTH_SHORT)
						.show();
			}

			// Executes, when user click OK button
			public void onOk(AmbilWarnaDialog dialog, int color) {
				Toast.makeText(getApplicationContext(),
						"رنگ قلم متن تغییر کرد", Toast.LENGTH_SHORT)
						.show();
				rangha=color;
				azmoon.setTextColor(color);
			}
		};

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, rangha, show, listener);
		dialog.show();
	}
  
	/**
	 * Uses the selected item's text as the font asset's base name, so spinner entries must match
	 * ".ttf" files in assets.
	 */
	public class moredlst implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			ghalam = parent.getItemAtPosition(pos).toString();
			myghalam = Typeface.createFromAsset(getAssets(), ghalam + ".ttf");
			azmoon.setTypeface(myghalam);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
  
	@Override
	protected void onPause() {
		super.onPause();
		shapre = getSharedPreferences("Tanzimat", MODE_PRIVATE);
		SharedPreferences.Editor editor = shapre.edit();

		editor.putInt("rang", rang);
		editor.putInt("rangha", rangha);
		editor.putString("ghalam?", ghalam);
		editor.putBoolean("lighter?", lighter);
		// Size and spacing are taken from the seekbars, not the preview, so reset and drag changes
		// are both captured.
		editor.putInt("andaze", seekandaze.getProgress());
		editor.putInt("faza", seekfaza.getProgress());
		editor.commit();

	} 

}
