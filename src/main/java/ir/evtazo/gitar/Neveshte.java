/*
 * Shows one record from sqdb, chosen by the "id" extra, and plays its raw audio through the shared
 * static MediaPlayer Neveshtservice.pakhsh, which abzarseda rebuilds for whatever row ketab
 * currently holds. onCreate starts the service, builds the player, then begins a self-reposting
 * refresh in which seekberooz and run update the seek bar and time labels every 100 ms. Next,
 * previous and completion handlers move safhe between 1 and the row count, reload ketab and call
 * abzarseda again, so listeners and looping must be reapplied to each new player. A ring button
 * exports the sound as ringtone, alarm or notification tone through MediaStore and
 * RingtoneManager, asking for storage access first below Android Q.
 */
package ir.evtazo.gitar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Neveshte extends Activity implements OnClickListener {

    /**
     * Current row, shared statically and replaced on every track change. The keys read here are
     * "name" for the title, "save" as the base name of the background drawable, the raw sound and
     * the exported .mp3, "fav" as an image resource id, and "id" for favourite updates.
     */
    public static HashMap<String, Object> ketab;

    /**
     * Display settings read from the "Tanzimat" preferences in onCreate: andaze sets the title
     * text size, rang its background colour and rangha its text colour; faza is read with default
     * 1.
     */
    public int faza;
    public int andaze;
    public int rang;
    public int rangha;


    Intent services_intent;

    /**
     * Repeat state, static so it outlives this activity instance. abzarseda creates a new player
     * that does not loop, so every track change reapplies setLooping(true) while this is set.
     * While looping, MediaPlayer does not report completion, so repeat takes precedence over
     * continuous play.
     */
    public static boolean hasttekrar;
    /**
     * Chooses which completion listener the player gets: true advances to the next row when a
     * track ends, false only pauses. Toggled by the imgshuffle button.
     */
    public static boolean continuousPlay = true;
    /**
     * Set in onCreate before any volume dialog can open; initControls reads and writes the music
     * stream through it.
     */
    public static AudioManager modirseda;
    static ImageView pakhsh_btn;
    static RelativeLayout RtlGen;
    static TextView onvan;
    /**
     * Id of the current row, parsed from the "id" extra and kept between 1 and beshmar by the
     * next, previous and completion handlers. Rows are looked up by this number as a string, so
     * stepping by one reaches each row only if the ids are consecutive.
     */
    static int safhe;
    /**
     * Every query in this class is bracketed by sqdb.baze() before it and sqdb.close() after it.
     */
    public static dblite sqdb;
    /**
     * Playback seek bar; its range is the track duration in milliseconds, set in abzarseda, and
     * its progress is the current position in the same unit.
     */
    public static SeekBar seekmus;
    static TextView textvi;
    static ImageView ghalb;
    String ghalam;
    Typeface myghalam;
    boolean lighter;
    private SharedPreferences shapre;
    /**
     * Records, keyed by the permission name, whether the storage permission has already been
     * requested; the ring button uses it to tell a first request from one the user has already
     * refused without a rationale being due.
     */
    private SharedPreferences permissionStatus;
    ImageView badi;
    ImageView ghabli;
    ImageView sharebtn;
    ImageView tekrar;
    ImageView aghab;
    ImageView seda;
    /**
     * Created on the main thread while the activity is constructed, so run executes on the UI
     * thread, where it may touch views.
     */
    private Handler seekholder = new Handler();
    // seek step in milliseconds
    private int seekuptime = 5 * 1000;
    private int seekbacktime = 5 * 1000;
    /**
     * Current position and duration in milliseconds, refreshed by run on each tick just before
     * they are formatted.
     */
    private double aghaz_zaman = 0;
    private double payan_zaman = 0;
    private TextView aghaztxt;
    private TextView payantxt;
    private SeekBar hajmseda = null;

    ImageView backbtns;
    ImageView upbtns;
    /**
     * Request code for the app-details settings page; onActivityResult matches on it.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Only index 0 is ever read; below Android Q this storage permission gates the ring dialog.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True from the moment the user is sent to the app-details page until onActivityResult or
     * onPostResume handles the return.
     */
    private boolean sentToSettings = false;

    /**
     * Refresh tick: seekberooz posts this runnable again 100 ms later, so each run schedules the
     * next until onDestroy removes it. Minutes come from toMinutes and seconds from total seconds
     * minus whole minutes: a duration of 125000 ms gives 2 and 125 - 120 = 5, shown as "2 : 5 "
     * with no zero padding.
     */
    Runnable run = new Runnable() {


        public void run() {
            seekberooz();
            payan_zaman = Neveshtservice.pakhsh.getDuration();
            aghaz_zaman = Neveshtservice.pakhsh.getCurrentPosition();
            payantxt.setText(String.format("%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) payan_zaman),
                    TimeUnit.MILLISECONDS.toSeconds((long) payan_zaman) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) payan_zaman))));
            aghaztxt.setText(String.format("%d : %d ",

                    TimeUnit.MILLISECONDS.toMinutes((long) aghaz_zaman),
                    TimeUnit.MILLISECONDS.toSeconds((long) aghaz_zaman) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) aghaz_zaman))));

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neveshteh);
        permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        sqdb = new dblite(getBaseContext());
        // The launching intent must carry "id" as a decimal string; with no extras the lookup
        // below fails, and a non-numeric id makes parseInt throw.
        Bundle extra = getIntent().getExtras();


        sqdb.baze();
        // From Android 13 posting notifications needs a runtime grant; it is requested with code
        // 1, which onRequestPermissionsResult ignores.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
        ketab = sqdb.getmatnmain(extra.getString("id"));
        safhe = Integer.parseInt(extra.getString("id"));


        onvan = findViewById(R.id.txtonvani);
        aghaztxt = findViewById(R.id.stimetxt);
        payantxt = findViewById(R.id.ftimetxt);

        // Title and background both come from the loaded row; the background drawable shares its
        // name with the raw sound.
        onvan.setText(ketab.get("name").toString());
        final int resId = getResources().getIdentifier(ketab.get("save").toString(),
                "drawable", getPackageName());
        RtlGen = findViewById(R.id.RtlGen);
        RtlGen.setBackgroundResource(resId);
        // Order matters: the service is started before abzarseda builds the player, and abzarseda
        // must run before seekberooz, which reads seekmus and Neveshtservice.pakhsh.
        aghaznotif();
        abzarseda();
        // Row count, captured final for the listeners below and used as the upper bound for safhe.
        // Example: with 10 rows, next is refused at safhe 10 and completion stops advancing there.
        final long beshmar = sqdb.gettedad();
        sqdb.close();

        // Lets the hardware volume keys adjust the music stream, the same stream the volume dialog
        // controls, while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        modirseda = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Starts the 100 ms refresh loop.
        seekberooz();

        badi = findViewById(R.id.imgbadis);
        ghabli = findViewById(R.id.imgghabli);
        sharebtn = findViewById(R.id.imgshar);
        tekrar = findViewById(R.id.imgtekrari);
        aghab = findViewById(R.id.back);

        seda = findViewById(R.id.seda);


        // Flips hasttekrar and applies it to the current player at once; the icon shows the new
        // state.
        tekrar.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                if (hasttekrar) {
                    hasttekrar = false;
                    Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
                    Neveshtservice.pakhsh.setLooping(false);
                    tekrar.setImageResource(R.drawable.repeat);
                } else {
                    hasttekrar = true;
                    Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
                    Neveshtservice.pakhsh.setLooping(true);
                    tekrar.setImageResource(R.drawable.repeaton);
                }

            }
        });
        ghalb = findViewById(R.id.ghalbaks);
        // The row stores "fav" as a drawable resource id, so it is parsed and shown directly.
        ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));

        // Reads the favourite state from the database on each click rather than from ketab, whose
        // "fav" entry is not updated here, so repeated clicks alternate between 1 and 0. The row
        // is addressed by ketab's "id", which follows track changes.
        ghalb.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                sqdb.baze();

                int idsafe = Integer.parseInt(ketab.get("id").toString());
                if (sqdb.getvazeghalb(idsafe) == 1) {
                    sqdb.tanzimvazeghalb(idsafe, 0);
                    ghalb.setImageResource(R.drawable.b_favnot);
                    Toast.makeText(getApplicationContext(), "از لیست علاقه ها حذف شد", Toast.LENGTH_SHORT).show();
                } else {
                    sqdb.tanzimvazeghalb(idsafe, 1);
                    ghalb.setImageResource(R.drawable.b_favone);
                    Toast.makeText(getApplicationContext(), "به لیست علاقه ها اضافه شد", Toast.LENGTH_SHORT).show();
                }
                sqdb.close();
            }
        });
        // Copies the raw sound into the app's external files directory as <save>.mp3 in 1 KB
        // chunks, then offers it to other apps through a chooser.
        sharebtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int resId = getResources().getIdentifier(ketab.get("save").toString(),
                        "raw", getPackageName());
                File mp3File = new File(getExternalFilesDir(null), ketab.get("save").toString() + ".mp3");

                try {
                    InputStream inputStream = getResources().openRawResource(resId);
                    FileOutputStream fileOutputStream = new FileOutputStream(mp3File);


                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                    inputStream.close();
                    fileOutputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority is declared and its paths cover the external files directory.
                Uri uri = FileProvider.getUriForFile(Neveshte.this, "ir.evtazo.gitar.fileprovider", mp3File);

                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("audio/*");
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mp3File));
                }

                startActivity(Intent.createChooser(share_intent, "اشتراک گذاری صدا"));
            }
        });


        // Steps to the next row. Example: with beshmar 10, safhe 10 only shows the toast; safhe 9
        // stops and resets the player, becomes 10, reloads ketab and the views, then abzarseda
        // replaces the player and playback starts.
        badi.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (safhe >= beshmar) {
                    Toast.makeText(getApplicationContext(), "صوت آخر", Toast.LENGTH_SHORT).show();
                } else {
                    // Stop and reset only while playing; abzarseda then releases this player in
                    // any case.
                    if (Neveshtservice.pakhsh.isPlaying()) {
                        Neveshtservice.pakhsh.stop();
                        Neveshtservice.pakhsh.reset();
                    }
                    sqdb.baze();
                    int anjam = ++safhe;
                    ketab = sqdb.getmatnmain("" + anjam);

                    onvan.setText(ketab.get("name").toString());
                    int resId = getResources().getIdentifier(ketab.get("save").toString(),
                            "drawable", getPackageName());
                    RtlGen.setBackgroundResource(resId);
                    textvi.setText("playing...");
                    ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));

                    abzarseda();
                    Neveshtservice.pakhsh.start();
                    sqdb.close();
                    // The new player from abzarseda does not loop, so repeat has to be reapplied.
                    if (hasttekrar) {

                        Neveshtservice.pakhsh.setLooping(true);

                    }
                    // The listener must be attached after abzarseda, because the old player, with
                    // any listener it had, was just released.
                    if (continuousPlay) {
                        Neveshtservice.pakhsh.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Advances only while a later row exists; after the last row
                                // playback simply ends.
                                if (safhe < beshmar) {

                                    Neveshtservice.pakhsh.reset();
                                    sqdb.baze();
                                    int anjam = ++safhe;
                                    Neveshte.ketab = sqdb.getmatnmain("" + anjam);


                                    onvan.setText(ketab.get("name").toString());
                                    int resId = getResources().getIdentifier(ketab.get("save").toString(),
                                            "drawable", getPackageName());
                                    RtlGen.setBackgroundResource(resId);
                                    ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));
                                    abzarseda();
                                    Neveshtservice.pakhsh.start();
                                    sqdb.close();
                                }//not last
                                // Re-attaching is needed because abzarseda above replaced
                                // Neveshtservice.pakhsh; on the last row the listener just stays
                                // on the same player.
                                Neveshtservice.pakhsh.setOnCompletionListener(this);
                            }//on completion
                        });

                    } //continuousPlay

                }
            }

        });

        // Steps back one row, refused at safhe 1. Apart from the bound and the decrement it
        // mirrors the next handler, and its completion listener likewise advances forward, not
        // backward.
        ghabli.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (safhe > 1) {
                    if (Neveshtservice.pakhsh.isPlaying()) {
                        Neveshtservice.pakhsh.stop();
                        Neveshtservice.pakhsh.reset();
                    }
                    sqdb.baze();
                    int anjam = --safhe;
                    ketab = sqdb.getmatnmain("" + anjam);

                    onvan.setText(ketab.get("name").toString());
                    int resId = getResources().getIdentifier(ketab.get("save").toString(),
                            "drawable", getPackageName());
                    RtlGen.setBackgroundResource(resId);
                    textvi.setText("playing...");
                    ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));

                    abzarseda();
                    Neveshtservice.pakhsh.start();
                    sqdb.close();
                    if (hasttekrar) {

                        Neveshtservice.pakhsh.setLooping(true);
                    }
                    if (continuousPlay) {
                        Neveshtservice.pakhsh.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (safhe < beshmar) {

                                    Neveshtservice.pakhsh.reset();
                                    sqdb.baze();
                                    int anjam = ++safhe;
                                    Neveshte.ketab = sqdb.getmatnmain("" + anjam);


                                    onvan.setText(ketab.get("name").toString());
                                    int resId = getResources().getIdentifier(ketab.get("save").toString(),
                                            "drawable", getPackageName());
                                    RtlGen.setBackgroundResource(resId);
                                    ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));
                                    abzarseda();
                                    Neveshtservice.pakhsh.start();
                                    sqdb.close();
                                }//not last
                                Neveshtservice.pakhsh.setOnCompletionListener(this);
                            }//on completion
                        });

                    } //continuousPlay

                } else {
                    Toast.makeText(getApplicationContext(), "صوت اول", Toast.LENGTH_SHORT).show();
                }
            }

        });
        //for the first time
        textvi = findViewById(R.id.vazetxts);
        textvi.setText("playing...");
        // gereftane tanzimat az hafeze;
        shapre = this.getApplicationContext().getSharedPreferences("Tanzimat", MODE_PRIVATE);

        //خواندن تنظیمات؛
        ghalam = shapre.getString("ghalam?", "Iransans");
        // The font is loaded from assets as <ghalam>.ttf; createFromAsset throws if that asset is
        // missing.
        myghalam = Typeface.createFromAsset(getAssets(), ghalam + ".ttf");
        andaze = shapre.getInt("andaze", 17);
        faza = shapre.getInt("faza", 1);
        rang = shapre.getInt("rang", Color.rgb(240, 240, 240));
        rangha = shapre.getInt("rangha", Color.BLACK);
        // setTextSize with a plain number uses sp units, so the default 17 means 17 sp.
        onvan.setTextSize(andaze);
        onvan.setTypeface(myghalam);
        onvan.setTextColor(rangha);
        onvan.setBackgroundColor(rang);
        // Keeps the screen on while this window is visible when "lighter?" is true, which is also
        // its default.
        lighter = shapre.getBoolean("lighter?", true);
        if (lighter) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Opens the ring, alarm and notification dialog. From Android Q the MediaStore insert
        // needs no storage permission, so the dialog opens at once; earlier versions go through
        // the storage permission flow and then badazdastresi.
        ImageView zange = findViewById(R.id.imgzange);
        zange.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final Dialog dialog;
                    Context mycontext;
                    //-------------- موجه برای تنظیم زنگ و هشدار، و اعلان ------------///////
                    dialog = new Dialog(Neveshte.this, R.style.custom_popup);
                    //requests a window title
                    dialog.setTitle("تنظیم به عنوان");


                    dialog.setContentView(R.layout.hoshdar);
                    dialog.show();
                    mycontext = getApplicationContext();
                    // Setting a default sound requires permission to write system settings; from
                    // Android M, if it is not granted, the user is sent to that settings page
                    // while the dialog stays open underneath.
                    if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mycontext))) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + mycontext.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }


                    // On this path nothing is copied to the external files directory; on Android Q
                    // and later the tanzim methods stream straight from the raw resource.
                    final TextView halghetext = dialog.findViewById(R.id.txthalghe);
                    final TextView wartext = dialog.findViewById(R.id.txtwar);
                    final TextView payamtext = dialog.findViewById(R.id.txtpayam);

                    halghetext.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (tanzimring()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ زنگ تنظیم شد", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    wartext.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (tanzimalar()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ هشدار تنظیم شد", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    payamtext.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (tanzimnotif()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ اعلان ها تنظیم شد", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Three cases follow: a rationale is due, the permission was asked for before
                    // (the permissionStatus flag), or this is a first request.
                    if (ActivityCompat.checkSelfPermission(Neveshte.this, permissionsRequired[0])
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Neveshte.this, permissionsRequired[0])) {
                            //Show Information about why you need the permission
                            AlertDialog.Builder builder = new AlertDialog.Builder(Neveshte.this);
                            builder.setTitle("مجوز برنامه");
                            builder.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                            builder.setPositiveButton("موافقت", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(Neveshte.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                                }
                            });
                            builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                            //Previously Permission Request was cancelled with 'Dont Ask Again',
                            // Redirect to Settings after showing Information about why you need the permission


                            AlertDialog.Builder builder = new AlertDialog.Builder(Neveshte.this);
                            builder.setTitle("مجوز های برنامه");
                            builder.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                            builder.setPositiveButton("قبول", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    sentToSettings = true;
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

                                }
                            });
                            builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        } else {
                            //just request the permission
                            ActivityCompat.requestPermissions(Neveshte.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }


                        // Recorded after every branch, so a later refusal with no rationale due
                        // takes the settings branch. commit writes synchronously.
                        SharedPreferences.Editor editor = permissionStatus.edit();
                        editor.putBoolean(permissionsRequired[0], true);
                        editor.commit();
                    } else {
                        //You already have the permission, just go ahead.
                        badazdastresi();
                    }


                }
            }
        });
        aghab.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        seda.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // set seek bar values
                initControls();
            }

        });

        backbtns = findViewById(R.id.imgaghabs);
        // Rewinds by seekbacktime, clamped at the start. Example: at 3000 ms, 3000 - 5000 is
        // negative, so it seeks to 0.
        backbtns.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int afterbackward = Neveshtservice.pakhsh.getCurrentPosition();
                if ((afterbackward - seekbacktime) >= 0) {
                    Neveshtservice.pakhsh.seekTo(afterbackward - seekbacktime);
                } else {
                    Neveshtservice.pakhsh.seekTo(0);
                }
            }
        });
        upbtns = findViewById(R.id.imgjolo);
        // Skips ahead by seekuptime, clamped at the end. Example: at 58000 ms of a 60000 ms track,
        // 63000 exceeds the duration, so it seeks to 60000.
        upbtns.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int afterupward = Neveshtservice.pakhsh.getCurrentPosition();
                if ((afterupward + seekuptime) <= Neveshtservice.pakhsh.getDuration()) {
                    Neveshtservice.pakhsh.seekTo(afterupward + seekuptime);
                } else {
                    Neveshtservice.pakhsh.seekTo(Neveshtservice.pakhsh.getDuration());
                }
            }
        });
        // Toggles continuousPlay. Turning it off attaches a listener that only pauses at the end
        // of a track; turning it on attaches the advancing listener also used by the next and
        // previous handlers.
        final ImageView shuffleimg = findViewById(R.id.imgshuffle);
        shuffleimg.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                if (continuousPlay) {
                    continuousPlay = false;
                    Toast.makeText(getApplicationContext(), "پخش پشت سرهم خاموش شد", Toast.LENGTH_SHORT).show();
                    Neveshtservice.pakhsh.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            Neveshtservice.pakhsh.pause();
                        }
                    });
                    shuffleimg.setImageResource(R.drawable.shuffle);
                } else {
                    continuousPlay = true;
                    Toast.makeText(getApplicationContext(), "پخش پشت سرهم روشن شد", Toast.LENGTH_SHORT).show();
                    Neveshtservice.pakhsh.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (safhe < beshmar) {

                                Neveshtservice.pakhsh.reset();
                                sqdb.baze();
                                int anjam = ++safhe;

                                ketab = sqdb.getmatnmain("" + anjam);


                                onvan.setText(ketab.get("name").toString());
                                int resId = getResources().getIdentifier(ketab.get("save").toString(),
                                        "drawable", getPackageName());
                                RtlGen.setBackgroundResource(resId);
                                ghalb.setImageResource(Integer.parseInt(ketab.get("fav").toString()));
                                abzarseda();
                                Neveshtservice.pakhsh.start();
                                sqdb.close();
                            }//not last
                            // This listener covers only the current player; a track change through
                            // next or previous attaches its own.
                            Neveshtservice.pakhsh.setOnCompletionListener(this);
                        }//on completion

                    });
                    shuffleimg.setImageResource(R.drawable.shuffleon);
                }
            }
        });
    }

    /**
     * Neveshtservice is started here with the Sabetha.ACTION.AGHAZ_ACT action. It is called before
     * the player exists.
     */
    public void aghaznotif() {
        services_intent = new Intent(this, Neveshtservice.class);
        services_intent.setAction(Sabetha.ACTION.AGHAZ_ACT);
        startService(services_intent);

    }

    /**
     * Shows a volume dialog whose seek bar spans 0 to the music stream's maximum and starts at the
     * current level. Needs modirseda, set in onCreate; any exception while wiring it is only
     * logged.
     */
    private void initControls() {

        final Dialog dialog;
        dialog = new Dialog(Neveshte.this, R.style.custom_popup);
        dialog.setContentView(R.layout.sedas);
        dialog.setTitle("تنظیم صدا");
        dialog.show();
        try {
            hajmseda = dialog.findViewById(R.id.seekvolum); // make seek bar object

            // Set the Maximum range of the
            // seek bar to max volume
            hajmseda.setMax(modirseda.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            // Set the Progress of the seek
            // bar to current volume
            hajmseda.setProgress(modirseda.getStreamVolume(AudioManager.STREAM_MUSIC));

            hajmseda.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar arg0, int pos, boolean arg2) {
                    // Every change is written straight to the music stream with flags 0, so no
                    // system volume panel appears.
                    modirseda.setStreamVolume(AudioManager.STREAM_MUSIC, pos, 0);

                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This releases Neveshtservice.pakhsh and replaces it with a new player for the current ketab
     * row and sizes the seek bar to its duration in ms. Callers start playback and reattach
     * listeners themselves.
     */
    public void abzarseda() {
        // The raw resource is looked up at runtime by the row's "save" name.
        seekmus = findViewById(R.id.seekmusp);
        int resId = getResources().getIdentifier(ketab.get("save").toString(),
                "raw", getPackageName());
        // Releasing the previous player before replacing it frees its native resources; without it
        // every track change would leave one behind.
        if (Neveshtservice.pakhsh != null) {
            Neveshtservice.pakhsh.release();
        }
        Neveshtservice.pakhsh = MediaPlayer.create(Neveshte.this, resId);
        pakhsh_btn = findViewById(R.id.imgptv);
        seekmus.setMax(Neveshtservice.pakhsh.getDuration());
        // Play and pause clicks are routed to this activity's onClick.
        pakhsh_btn.setOnClickListener(this);

    }

    /**
     * Handles only the imgptv button: toggles play and pause, swaps the on-screen icon, sets the
     * matching image in the service's notification view namayeshdoor and re-posts notification 1
     * so the change shows. Relies on Neveshtservice's static notification fields being set by the
     * time the button is pressed.
     */
    public void onClick(View v) {
        TextView vazt = findViewById(R.id.vazetxts);
        if (v.getId() == R.id.imgptv)
        {
            if (Neveshtservice.pakhsh.isPlaying()) {
                Neveshtservice.pakhsh.pause();
                pakhsh_btn.setImageResource(R.drawable.bt_pause);
                Neveshtservice.namayeshdoor.setImageViewResource(R.id.payamptv, R.drawable.npauz);
                Neveshtservice.modirnotif.notify(1, Neveshtservice.makernotif.build());
                vazt.setText("pause");

            } else {
                Neveshtservice.pakhsh.start();
                pakhsh_btn.setImageResource(R.drawable.bt_play);
                Neveshtservice.namayeshdoor.setImageViewResource(R.id.payamptv, R.drawable.nplay);
                Neveshtservice.modirnotif.notify(1, Neveshtservice.makernotif.build());
                vazt.setText("playing...");


            }
        }
    }

    /**
     * Moves the seek bar to the current position, schedules the next tick of run in 100 ms and
     * registers the seek listener again on every call.
     */
    public void seekberooz() {

        seekmus.setProgress(Neveshtservice.pakhsh.getCurrentPosition());
        seekholder.postDelayed(run, 100);


        seekmus.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the refresh loop also calls onProgressChanged, with fromUser
                // false; without this check every tick would seek the player to where it already
                // is.
                if (fromUser) {
                    Neveshtservice.pakhsh.seekTo(progress);
                    seekBar.setProgress(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * Registers the current sound with MediaStore as a ringtone and makes it the default ringtone;
     * it returns false only when the copy on Android Q and later fails.
     */
    public boolean tanzimring() {

        File mp3File = new File(getExternalFilesDir(null), ketab.get("save").toString() + ".mp3");
        // Only IS_RINGTONE is true among the four type flags; tanzimalar and tanzimnotif differ
        // just in which flag and which RingtoneManager type they use. SIZE comes from the exported
        // file, and File.length reports 0 if it does not exist.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, ketab.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, mp3File.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 590);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // From Android Q the audio bytes go through the new MediaStore entry's output stream,
        // copied from the raw resource in one read sized by available().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);


            try (OutputStream outputStream = getContentResolver().openOutputStream(newUri)) {
                int resId = getResources().getIdentifier(ketab.get("save").toString(), "raw", getPackageName());
                InputStream inputStream = getResources().openRawResource(resId);

                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                outputStream.write(buffer);
                inputStream.close();
                outputStream.close();

            } catch (Exception e) {
                // On any failure the default sound is left unchanged.
                return false;
            }

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            return true;
        } else {
            // Before Android Q the entry points at the exported file through the DATA column, so
            // badazdastresi must have copied it first.
            values.put(MediaStore.MediaColumns.DATA, mp3File.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(mp3File.getAbsolutePath());
            // Rows already pointing at the same path are deleted first, so repeated calls replace
            // the entry rather than adding another.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mp3File.getAbsolutePath()});

            Uri newUri = getContentResolver().insert(uri, values);


            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(
                            mp3File.getAbsolutePath()),
                    values);
        }
        return true;
    }

    /**
     * Same steps as tanzimring, but the entry is flagged IS_ALARM and becomes the default alarm
     * sound.
     */
    private boolean tanzimalar() {

        File mp3File = new File(getExternalFilesDir(null), ketab.get("save").toString() + ".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, ketab.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, mp3File.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 590);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);


            try (OutputStream outputStream = getContentResolver().openOutputStream(newUri)) {
                int resId = getResources().getIdentifier(ketab.get("save").toString(), "raw", getPackageName());
                InputStream inputStream = getResources().openRawResource(resId);

                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                outputStream.write(buffer);
                inputStream.close();
                outputStream.close();

            } catch (Exception e) {
                return false;
            }


            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
            return true;
        } else {
            values.put(MediaStore.MediaColumns.DATA, mp3File.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(mp3File.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mp3File.getAbsolutePath()});

            Uri newUri = getContentResolver().insert(uri, values);


            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);

            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(
                            mp3File.getAbsolutePath()),
                    values);
        }
        return true;
    }

    /**
     * Same steps as tanzimring, but the entry is flagged IS_NOTIFICATION and becomes the default
     * notification sound.
     */
    private boolean tanzimnotif() {

        File mp3File = new File(getExternalFilesDir(null), ketab.get("save").toString() + ".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, ketab.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, mp3File.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 590);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            try (OutputStream outputStream = getContentResolver().openOutputStream(newUri)) {
                int resId = getResources().getIdentifier(ketab.get("save").toString(), "raw", getPackageName());
                InputStream inputStream = getResources().openRawResource(resId);

                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                outputStream.write(buffer);
                inputStream.close();
                outputStream.close();

            } catch (Exception e) {
                return false;
            }

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            return true;
        } else {
            values.put(MediaStore.MediaColumns.DATA, mp3File.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(mp3File.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{mp3File.getAbsolutePath()});

            Uri newUri = getContentResolver().insert(uri, values);


            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);

            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(
                            mp3File.getAbsolutePath()),
                    values);
        }
        return true;
    }


    /**
     * Request code for the storage permission, distinct from 1 for notifications and 101 for the
     * settings page.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                badazdastresi();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(Neveshte.this);
                builder.setTitle("مجوز های برنامه");
                builder.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                builder.setPositiveButton("موافقت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(Neveshte.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getBaseContext(), "نمی تواند مجوز را دریافت کند", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the app-details page is handled here.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // The return is handled here, so onPostResume, which runs next, does not open it again.
            sentToSettings = false;
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                badazdastresi();

            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The permission is checked again after returning from settings, because the result code
        // from that page does not report it. The flag is cleared once the return is handled.
        if (sentToSettings) {
            sentToSettings = false;
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                badazdastresi();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh loop reschedules itself, so it ends only when removed here.
        seekholder.removeCallbacks(run);
    }

    /**
     * Opens the same dialog as the Android Q path and, before wiring its items, copies the raw
     * sound to <save>.mp3 in the external files directory, because below Q the tanzim methods
     * register that file by its path.
     */
    private void badazdastresi() {
        final Dialog dialog;
        Context mycontext;
        final TextView halghetext;
        final TextView wartext;
        final TextView payamtext;
        //-------------- موجه برای تنظیم زنگ و هشدار، و اعلان ------------///////
        dialog = new Dialog(Neveshte.this, R.style.custom_popup);
        //requests a window title
        dialog.setTitle("تنظیم به عنوان");


        dialog.setContentView(R.layout.hoshdar);
        dialog.show();
        mycontext = getApplicationContext();
        // Same write-settings check as in the Android Q path.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mycontext))) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + mycontext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        halghetext = dialog.findViewById(R.id.txthalghe);
        wartext = dialog.findViewById(R.id.txtwar);
        payamtext = dialog.findViewById(R.id.txtpayam);

        // copy the raw sound to the app's external files directory
        int resId = getResources().getIdentifier(ketab.get("save").toString(),
                "raw", getPackageName());

        File mp3File = new File(getExternalFilesDir(null), ketab.get("save").toString() + ".mp3");

        try {
            InputStream inputStream = getResources().openRawResource(resId);
            FileOutputStream fileOutputStream = new FileOutputStream(mp3File);


            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, size);
            }
            inputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        halghetext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (tanzimring()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ زنگ تنظیم شد", Toast.LENGTH_SHORT).show();
                }

            }
        });
        wartext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (tanzimalar()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ هشدار تنظیم شد", Toast.LENGTH_SHORT).show();
                }

            }
        });
        payamtext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (tanzimnotif()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ اعلان ها تنظیم شد", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
