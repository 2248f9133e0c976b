/*
 * Plays audio as a started service that owns a MediaPlayer and a custom ongoing notification, and
 * writes the current entry's title, background, heart icon and status text straight into static
 * views on Neveshte. onCreate builds the first player through abzarsedas from the entry in
 * Neveshte.ketab, starts it, reads the entry count into shomaresh, optionally chains playback to
 * later entries and asks for audio focus. Every start intent goes to dastinotif, which maps each
 * Sabetha.ACTION string to one step: build the notification, move back or forward one entry,
 * toggle play and pause, or stop. The player, RemoteViews and notification objects are static and
 * shared across these calls, and AGHAZ_ACT must be handled before PAKHSH_ACT because only
 * neshannotif creates namayeshdoor.
 */
package ir.evtazo.gitar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Neveshtservice extends Service {
    /**
     * Pauses the shared player and shows "pause" on both permanent and transient focus loss; every
     * other focus change, including a regain, is ignored, so playback never resumes here on its
     * own.
     */
    private class myonaudiofocchange implements AudioManager.OnAudioFocusChangeListener{
        @Override
        public void onAudioFocusChange(int audioFocusChange) {
            switch (audioFocusChange){
                case AudioManager.AUDIOFOCUS_LOSS:
                    pakhsh.pause();
                    Neveshte.textvi.setText("pause");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pakhsh.pause();
                    Neveshte.textvi.setText("pause");
                    break;
            }

        }
    }

    /**
     * Channel id used both when the channel is created in onCreate and when beroznotif builds the
     * notification, so the two must stay the same string.
     */
    String KANALCODE = "ernestonoifi";
    /**
     * Content intent for a tap on the notification body; built in neshannotif and read by
     * beroznotif, so it is null until neshannotif has run.
     */
    PendingIntent Waiting;
    public static NotificationManagerCompat modirnotif;
    public static NotificationCompat.Builder makernotif;
    AudioAttributes bazpakhsh;
    AudioFocusRequest darkhasttamarkoz;
    /**
     * Lock held while the focus request result is written to the two flags below.
     */
    final Object nabodtamarkoz = new Object();
    /**
     * Record the focus request outcome from onCreate: granted sets mojazpakhsh, delayed sets
     * takhirbazpakhsh, failed leaves both false.
     */
    boolean takhirbazpakhsh = false;
    boolean mojazpakhsh = false;
    /**
     * Replaced rather than reused each time abzarsedas runs, so a completion listener or looping
     * set on an earlier instance does not carry over to the new one.
     */
    public static MediaPlayer pakhsh;
    /**
     * Notification layout; null until neshannotif runs, and PAKHSH_ACT and beroznotif both depend
     * on it.
     */
    public static RemoteViews namayeshdoor;
    /**
     * Entry count read once in onCreate; forward moves need Neveshte.safhe below it and backward
     * moves need safhe above 1, so valid entries run from 1 to shomaresh.
     */
    private long shomaresh;
    AudioManager.OnAudioFocusChangeListener sedalst = new myonaudiofocchange();

    public  Neveshtservice(){ }

    @Override
    public void onCreate(){
        super.onCreate();
        // abzarsedas reads Neveshte.ketab, so an entry must already be loaded there before the
        // service is created.
        abzarsedas();
        pakhsh.start();
        Neveshte.sqdb.baze();
        shomaresh = Neveshte.sqdb.gettedad();
        // The completion chain is only installed when continuous play is on; otherwise playback stops
        // at the end of the entry.
        if(Neveshte.continuousPlay ){
            // Each completion advances Neveshte.safhe, loads that entry, refreshes the title,
            // background and heart icon, builds a new player and registers this same listener on
            // it. Example: with shomaresh 5 and safhe 4, the end of entry 4 moves to entry 5; when
            // entry 5 ends, 5 < 5 fails and playback stops.
            pakhsh.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (Neveshte.safhe < shomaresh) {
                        pakhsh.reset();
                        Neveshte.sqdb.baze();
                        Neveshte.safhe++;
                        Neveshte.ketab = Neveshte.sqdb.getmatnmain(Neveshte.safhe + "");
                        Neveshte.onvan.setText(Neveshte.ketab.get("name").toString());
                        // getIdentifier returns 0 when no drawable has the "save" name, and a
                        // background resource of 0 removes the background.
                        int imageid = getResources().getIdentifier(Neveshte.ketab.get("save").toString(), "drawable",
                                getPackageName());
                        Neveshte.RtlGen.setBackgroundResource(imageid);
                        // The "fav" value holds a drawable resource id as a decimal string, parsed
                        // back to an int for the heart icon.
                        Neveshte.ghalb.setImageResource(Integer.parseInt(Neveshte.ketab.get("fav").toString()));
                        abzarsedas();
                        pakhsh.start();
                        Neveshte.sqdb.close();
                        // Re-registering is required because abzarsedas made a new player that has
                        // no listeners yet.
                        pakhsh.setOnCompletionListener(this);

                    }
                }
            });

        }

        Neveshte.sqdb.close();
        // API 26+ uses an AudioFocusRequest and also creates the notification channel; older
        // versions take the stream-based focus call and need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bazpakhsh = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            darkhasttamarkoz = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(bazpakhsh).setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(sedalst).build();
            // setAcceptsDelayedFocusGain(true) is what allows the result to be
            // AUDIOFOCUS_REQUEST_DELAYED besides failed or granted.
            int natiijeh = Neveshte.modirseda.requestAudioFocus(darkhasttamarkoz);
            synchronized (nabodtamarkoz){
                if(natiijeh == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
                    mojazpakhsh = false;
                }else if(natiijeh == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    mojazpakhsh = true;
                }else if(natiijeh == AudioManager.AUDIOFOCUS_REQUEST_DELAYED){
                    takhirbazpakhsh = true;
                    mojazpakhsh = false;
                }
            }
            // Create the NotificationChannel (API 26+ only)

                CharSequence name = getString(R.string.app_name);
                String description = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(KANALCODE, name, importance);
                channel.setDescription(description);
                // A null sound keeps the channel silent, so reposting the notification on every
                // play, pause or track change makes no sound.
                channel.setSound(null, null);
                // Register the channel with the system
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

        }else{
            // Pre-26 request for STREAM_MUSIC with the same listener; onDestroy abandons it
            // through sedalst on this same branch.
            Neveshte.modirseda.requestAudioFocus(sedalst , AudioManager.STREAM_MUSIC
                    , AudioManager.AUDIOFOCUS_GAIN);
        }


    }


    /**
     * Binding is not supported; clients only start the service and carry their action in the
     * intent.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pakhsh == null) {
            pakhsh.start();
            dastinotif(intent);

        }else {
            dastinotif(intent);
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    /**
     * Dispatches the notification button actions defined in Sabetha.ACTION; a null intent, as on
     * a sticky restart, and intents with a null action are ignored.
     */
    private void dastinotif(Intent intent){
        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {
                // Builds the notification and puts the service in the foreground; this is the only
                // path that creates namayeshdoor.
                case Sabetha.ACTION.AGHAZ_ACT:
                    neshannotif();
                    break;
                case Sabetha.ACTION.AGHAB_ACT:
                    // Backward moves need safhe above 1; example: safhe 3 loads entry 2, while
                    // safhe 1 shows a short toast and leaves playback as it is.
                    if (Neveshte.safhe > 1) {
                        // A paused or finished player skips stop and reset here, but abzarsedas
                        // releases it anyway before building the new one.
                        if (pakhsh.isPlaying()) {
                            pakhsh.stop();
                            pakhsh.reset();
                        }
                        Neveshte.sqdb.baze();
                        Neveshte.safhe--;
                        Neveshte.ketab = Neveshte.sqdb.getmatnmain(Neveshte.safhe + "");
                        Neveshte.onvan.setText(Neveshte.ketab.get("name").toString());
                        int imageid = getResources().getIdentifier(Neveshte.ketab.get("save").toString(), "drawable",
                                getPackageName());
                        Neveshte.RtlGen.setBackgroundResource(imageid);
                        Neveshte.textvi.setText("playing...");
                        Neveshte.ghalb.setImageResource(Integer.parseInt(Neveshte.ketab.get("fav").toString()));
                        abzarsedas();
                        pakhsh.start();
                        Neveshte.sqdb.close();
                        // Looping is applied to each new player from Neveshte.hasttekrar; while a
                        // player loops its completion callback does not fire, so the chain below
                        // does not advance.
                        if (Neveshte.hasttekrar) {
                            pakhsh.setLooping(true);
                        }
                        // The fresh player has no completion listener, so the chain is installed
                        // again when continuous play is on.
                        if (Neveshte.continuousPlay) {
                            pakhsh.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (Neveshte.safhe < shomaresh) {
                                        pakhsh.reset();
                                        Neveshte.sqdb.baze();
                                        Neveshte.safhe++;
                                        Neveshte.ketab = Neveshte.sqdb.getmatnmain(Neveshte.safhe + "");
                                        Neveshte.onvan.setText(Neveshte.ketab.get("name").toString());
                                        int imageid = getResources().getIdentifier(Neveshte.ketab.get("save").toString(), "drawable",
                                                getPackageName());
                                        Neveshte.RtlGen.setBackgroundResource(imageid);
                                        Neveshte.ghalb.setImageResource(Integer.parseInt(Neveshte.ketab.get("fav").toString()));
                                        abzarsedas();
                                        pakhsh.start();
                                        Neveshte.sqdb.close();
                                        pakhsh.setOnCompletionListener(this);

                                    }
                                }
                            });

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "صوت اول", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Sabetha.ACTION.BADI_ACT:
                    // Forward moves need safhe below shomaresh; example: with shomaresh 10, safhe
                    // 9 loads entry 10, and safhe 10 shows a toast instead.
                    if (Neveshte.safhe < shomaresh) {
                        if (pakhsh.isPlaying()) {
                            pakhsh.stop();
                            pakhsh.reset();
                        }
                        Neveshte.sqdb.baze();
                        Neveshte.safhe++;
                        Neveshte.ketab = Neveshte.sqdb.getmatnmain(Neveshte.safhe + "");
                        Neveshte.onvan.setText(Neveshte.ketab.get("name").toString());
                        int imageid = getResources().getIdentifier(Neveshte.ketab.get("save").toString(), "drawable",
                                getPackageName());
                        Neveshte.RtlGen.setBackgroundResource(imageid);
                        Neveshte.textvi.setText("playing...");
                        Neveshte.ghalb.setImageResource(Integer.parseInt(Neveshte.ketab.get("fav").toString()));
                        abzarsedas();
                        pakhsh.start();
                        Neveshte.sqdb.close();
                        if (Neveshte.hasttekrar) {
                            pakhsh.setLooping(true);
                        }
                        // Same chain as the backward branch, installed on the player just made for
                        // the next entry.
                        if (Neveshte.continuousPlay) {
                            pakhsh.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (Neveshte.safhe < shomaresh) {
                                        pakhsh.reset();
                                        Neveshte.sqdb.baze();
                                        Neveshte.safhe++;
                                        Neveshte.ketab = Neveshte.sqdb.getmatnmain(Neveshte.safhe + "");
                                        Neveshte.onvan.setText(Neveshte.ketab.get("name").toString());
                                        int imageid = getResources().getIdentifier(Neveshte.ketab.get("save").toString(), "drawable",
                                                getPackageName());
                                        Neveshte.RtlGen.setBackgroundResource(imageid);
                                        Neveshte.ghalb.setImageResource(Integer.parseInt(Neveshte.ketab.get("fav").toString()));
                                        abzarsedas();
                                        pakhsh.start();
                                        Neveshte.sqdb.close();
                                        pakhsh.setOnCompletionListener(this);

                                    }
                                }
                            });

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "صوت آخر", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Toggles on the player's current state and swaps the notification and on-screen
                // button icons together; beroznotif rebuilds and reposts the notification so the
                // changed RemoteViews reaches the system.
                case Sabetha.ACTION.PAKHSH_ACT:
                    if (pakhsh.isPlaying()) {
                        pakhsh.pause();
                        namayeshdoor.setImageViewResource(R.id.payamptv, R.drawable.npauz);
                        Neveshte.pakhsh_btn.setImageResource(R.drawable.bt_pause);
                        beroznotif();
                        Neveshte.textvi.setText("pause");
                    } else {
                        pakhsh.start();
                        namayeshdoor.setImageViewResource(R.id.payamptv, R.drawable.nplay);
                        Neveshte.pakhsh_btn.setImageResource(R.drawable.bt_play);
                        beroznotif();
                        Neveshte.textvi.setText("playing...");

                    }
                    break;
                // stopSelf alone would leave the process running; System.exit(0) ends it right
                // after the stop request.
                case Sabetha.ACTION.VAGHF_ACT:
                    stopSelf();
                    System.exit(0);
                    break;
            }
        }

    }

    /**
     * Releases the current player and creates a new one from the raw resource named by ketab's
     * "save" value, then sizes the seek bar to its length in milliseconds.
     */
    public void abzarsedas() {

        // Release runs first so the old instance frees its native resources before the static
        // field is pointed at the new player.
        if (pakhsh != null) {
            pakhsh.release();
        }
        // MediaPlayer.create returns null when it cannot prepare the resource, as when no raw
        // resource matches the "save" name and getIdentifier gives 0.
        pakhsh = MediaPlayer.create(this, getResources().getIdentifier(
                Neveshte.ketab.get("save").toString(),
                "raw", getPackageName()));
        Neveshte.seekmus.setMax(pakhsh.getDuration());
    }

    /**
     * Builds the RemoteViews layout, gives each button a PendingIntent that restarts this service
     * with one Sabetha.ACTION action, points the body and image at activities, then posts it
     * through beroznotif. The four service PendingIntents all use request code 0 but differ by
     * action, so the system keeps them as separate intents rather than merging them.
     */
    private void neshannotif() {

        namayeshdoor = new RemoteViews(getPackageName(), R.layout.elan);
        Intent stantop = new Intent(this, Neveshte.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a Neveshte instance already on top instead
        // of stacking a new one.
        stantop.setAction(Sabetha.ACTION.ASLI_ACT);

        stantop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // API 23+ gets an immutable PendingIntent; older versions use FLAG_UPDATE_CURRENT, which
        // replaces the extras of an equal earlier PendingIntent.
        Waiting = PendingIntent
                .getActivity(this, 0, stantop,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);

        Intent picpay = new Intent(this, Neveshtservice.class);
        picpay.setAction(Sabetha.ACTION.PAKHSH_ACT);

        PendingIntent peypaikh = PendingIntent
                .getService(
                        this,
                        0,
                        picpay,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
        namayeshdoor.setOnClickPendingIntent(R.id.payamptv, peypaikh);

        Intent picaghab = new Intent(this, Neveshtservice.class);
        picaghab.setAction(Sabetha.ACTION.AGHAB_ACT);

        PendingIntent aghabpaikh = PendingIntent
                .getService(
                        this,
                        0,
                        picaghab,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
        namayeshdoor.setOnClickPendingIntent(R.id.aghabpayam, aghabpaikh);

        Intent picbadi = new Intent(this, Neveshtservice.class);
        picbadi.setAction(Sabetha.ACTION.BADI_ACT);

        PendingIntent badipaikh = PendingIntent
                .getService(
                        this,
                        0,
                        picbadi,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
        namayeshdoor.setOnClickPendingIntent(R.id.badipayam, badipaikh);

        Intent pickhoroj = new Intent(this, Neveshtservice.class);
        pickhoroj.setAction(Sabetha.ACTION.VAGHF_ACT);

        PendingIntent khorojpaikh = PendingIntent
                .getService(
                        this,
                        0,
                        pickhoroj,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
        namayeshdoor.setOnClickPendingIntent(R.id.khorojpayam, khorojpaikh);

        // NEW_TASK with CLEAR_TASK starts Mainasli in a task emptied of its previous activities.
        Intent picasli = new Intent(this, Mainasli.class);
        picasli.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent asliPaikh = PendingIntent
                .getActivity(
                        this,
                        0,
                        picasli,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
        namayeshdoor.setOnClickPendingIntent(R.id.imgnamads, asliPaikh);




        beroznotif();


    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Neveshte.modirseda.abandonAudioFocusRequest(darkhasttamarkoz);
        }else {
            Neveshte.modirseda.abandonAudioFocus(sedalst);
        }

        // modirnotif is only assigned in beroznotif, so this step depends on the notification
        // having been posted at least once.
        modirnotif.cancel(1);
        pakhsh.stop();
        pakhsh.release();
    }

    /**
     * Rebuilds the notification from namayeshdoor on every call and posts it under id 1, the same
     * id passed to startForeground, so both refer to one notification; setOngoing keeps the user
     * from swiping it away. On API 33+ startForeground also names the media-playback service type.
     */
    public void beroznotif(){
        makernotif = new NotificationCompat.Builder(this , KANALCODE).setSmallIcon(R.drawable.icons)
                .setContent(namayeshdoor).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCustomBigContentView(namayeshdoor).setOngoing(true).setContentIntent(Waiting);
        modirnotif = NotificationManagerCompat.from(this);
        modirnotif.notify(1 , makernotif.build());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(1, makernotif.build());
        } else {
            startForeground(1, makernotif.build(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }

    }

}
