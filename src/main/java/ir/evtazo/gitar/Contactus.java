/*
 * Lets the user write a subject and a body in two fields and hands them as a mailto link to
 * whatever mail app accepts it, while an image closes the screen.
 */
package ir.evtazo.gitar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class Contactus extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		Button dokmeersal = findViewById(R.id.dokmeersal);
		dokmeersal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText subedt = findViewById(R.id.edtzamine);
				EditText onvanedt = findViewById(R.id.edtonvan);
				String sub = subedt.getText().toString();
				String onv = onvanedt.getText().toString();
				// Uri.encode percent-escapes each field, so an ampersand or space in the text
				// cannot split the query; for example "a&b" becomes "a%26b".
				String uriText = "mailto:support@app.example" + "?&" + "subject=" + Uri.encode(sub) + "&body=" + Uri.encode(onv) ;
				Intent emailintent = new Intent(Intent.ACTION_SENDTO);
				emailintent.setData(Uri.parse(uriText));
				// When no installed app handles mailto links, the click does nothing and shows no
				// message.
				try {
					startActivity(emailintent);
				} catch (ActivityNotFoundException ex) {
					return;
				}
			}
		});
		ImageView menubag = findViewById(R.id.menubag);
		menubag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Contactus.this.finish();
			}
		});

	}


}
