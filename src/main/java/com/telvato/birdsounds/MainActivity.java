/*
 * Builds the single screen. It copies the bundled MP3s from the assets raw folder into a
 * birdsounds folder on external storage and sets the static fields that CustomAdapter's row
 * listeners read: this instance, the shared MediaPlayer, the AlarmManager with its PendingIntent,
 * and the spinner arrays. It then starts the banner and interstitial ads and fills the list with
 * sixteen cards. The copy runs before any card can be played or shared, since those read the files
 * by name. Lifecycle callbacks pause, stop and finally release the player built from the raw
 * resource.
 */
package com.telvato.birdsounds;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "CardListActivity";
    private CustomAdapter customAdapter;
    private ListView listView;
    private ImageView playimg;
    /**
     * The one player shared with the adapter, which replaces and releases it on each play.
     */
    static MediaPlayer mediaPlayer;
    Animation animFadein;
    MediaPlayer mp1;
    static MediaPlayer mp;
    static Button btnSubmit;
    /**
     * Title of the last popup item picked in either adapter menu.
     */
    static CharSequence selectedTime;
    static List<String> list;
    /**
     * Items for the first row spinner in CustomAdapter.
     */
    static  String[] timinglist = new String[]{"5 seonds","15 seconds","30 seconds","60 seconds"};
    /**
     * Items for the second row spinner in CustomAdapter.
     */
    static String[]ringtone = new String[]{"Set As Ringtone","" +
            ""};
    static ArrayAdapter dataAdapter;
    static   ArrayAdapter dataAdapter1;
    /**
     * Broadcast intent fired by the alarm that the adapter's schedule menu sets.
     */
    static PendingIntent pendingIntent;
    static AlarmManager am;
    /**
     * This activity, set in onCreate. The adapter uses it as context and to show interstitials.
     */
    static  MainActivity mObject;
    /**
     * Path of the MP3 for the card whose settings or schedule menu was opened last.
     */
    static String shedulePath;
    private StartAppAd startAppAd = new StartAppAd(this);
    InterstitialAd mInterstitialAd;
    static AlertDialog.Builder alertDialogBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        CopyAssets();
            mp = MediaPlayer.create(getApplicationContext(), R.raw.lesskb);
            // Non-null at start so the first play click has a player to stop and release. A player
            // kept from an earlier instance, as after rotation, stays so a click can still stop it.
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        super.onCreate(savedInstanceState);





        setContentView(R.layout.activity_main);
        // Must be set before the list is bound, because getView passes mObject as the context of
        // the spinner adapters.
        mObject = this;
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);


        StartAppAd.showSplash(this, savedInstanceState);

        AdView mAdView = findViewById(R.id.mainadView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        requestNewInterstitial();
        // Reloads after each close so that the next displayInterstitial call can find an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        if ( mInterstitialAd.isLoaded() ){

        }

        Intent intent1 = new Intent(this, MyAlarmService.class);


        alertDialogBuilder = new AlertDialog.Builder(this);




        // Request code 0 with FLAG_UPDATE_CURRENT. Every scheduled alarm reuses this one
        // PendingIntent, and a recreated activity keeps an alarm already set.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

           am = (AlarmManager) getSystemService(ALARM_SERVICE);
        listView = findViewById(R.id.quiz_list);
        playimg = findViewById(R.id.pimg);

        customAdapter = new CustomAdapter(getApplicationContext(), R.layout.activity_listview);


        /* This is Main List */
        for (int i = 0 ; i < 16 ; i++ ) {
             Card card = new Card("Bird Sound" + (i+1));
            customAdapter.add(card);
        }

        listView.setAdapter(customAdapter);




    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        startAppAd.onBackPressed();
    }

    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Lists assets/raw and copies each file to the birdsounds folder, replacing any copy already
     * there. A failure to open raw/s1.mp3 or to list the folder is logged. Errors on a single file
     * are logged and the loop moves on, and the finally block closes whichever streams were
     * opened.
     */
    private void CopyAssets() {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {

            assetManager.open("raw/s1.mp3").close();

            files = assetManager.list("raw");
            System.out.println("File name => ");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for(String filename : files) {
            System.out.println("File name => " + filename);

            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("raw/"+filename);


                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/birdsounds");
                // Creates the folder if it is missing; mkdirs returns false, with no exception,
                // when the folder already exists.
                myDir.mkdirs();


                  out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/birdsounds/"+filename);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            }
            catch(Exception e) {
                Log.e("tag", e.getMessage());
            }
            finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }
    /**
     * Copies in 1024-byte chunks, writing only the count each read returns, until read gives -1 at
     * the end of the stream. The caller owns both streams and closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("lifecycle", "onStart invoked");
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
        Log.d("lifecycle", "onResume invoked");
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
        // mp is paused here, stopped in onStop, and released and nulled only in onDestroy. The
        // next onCreate builds a new one.
        mp.pause();
        Log.d("lifecycle", "onPause invoked");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mp.stop();
        Log.d("lifecycle", "onStop invoked");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.stop();
        mp.release();
        mp = null;
        Log.d("lifecycle", "onDestroy invoked");
    }

}
