/*
 * Binds a list of sound cards to rows and turns each row's buttons into actions on one MP3 per
 * card in the birdsounds folder of external storage: play or pause, share, set as default
 * ringtone, and schedule a delayed alarm. getView reads the card for a position and attaches fresh
 * listeners to that row. The listeners reach shared state through static fields here and in
 * MainActivity: the single MediaPlayer, the activity instance used as context, and the
 * AlarmManager with its PendingIntent. MainActivity must set those statics before the first row is
 * drawn.
 */
package com.telvato.birdsounds;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CustomAdapter extends ArrayAdapter<Card> {
    private static final String TAG = "CustomAdapter";
    /**
     * Kept alongside the parent's list. add appends to both, while getCount and getItem read only
     * this one, so cards must go in through add.
     */
    private List<Card> cardList = new ArrayList<Card>();
    private AssetManager assets;
    public Activity activity;
    static ImageView cardPosition;
    static String shselected;
    static Animation animation;
    /**
     * Playback position in milliseconds, saved on pause and reset to 0 when a different card
     * starts.
     */
    static int length;
    /**
     * Title of the card now playing, or empty after a pause or on completion. The next tap
     * compares against it to choose between pausing and restarting.
     */
    static String playingTitle = "";
    /**
     * Title whose position is held in length; it is cleared as soon as any card starts.
     */
    static String pausedTitle;
    static int count;
    static Integer atime;
    static int setTime;
    /**
     * Set by each play tap: true means this tap pauses, false means it builds a new player.
     */
    static Boolean isplaying;
    /**
     * These are static, so each newly inflated row overwrites them and they hold the spinners of
     * the last row inflated.
     */
    static Spinner shspinner;
    static  Spinner shspinner1;
    /**
     * Play icon of the row last started, so a tap on another row can reset it to the play image
     * when the old player is released.
     */
    static ImageView playedimage;


protected void onCreate(Bundle savedInstanceState) {


}

    /**
     * Views found once per inflated row and kept in the row's tag, so a recycled row skips
     * findViewById.
     */
    static class CardViewHolder {
        int position;
        TextView line1;
        TextView line2;
        Button sheduleimg;
        ImageView shareimg;
        ImageView playimg;
        ImageView settings;
        FrameLayout postdetail;
        ImageView playimgicon;
    }

    public AssetManager getAssets() {

        return assets;
    }

    public CustomAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        }

    @Override
    public void add(Card object) {
        cardList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Card getItem(int index) {
        return cardList.get(index);
    }



    /**
     * Reuses convertView when given; otherwise it inflates a row and builds its holder and
     * spinners. The card text and all four click listeners are set on every call, because a
     * recycled row now shows another position. Each listener captures the card and holder of this
     * call, so listeners left from an earlier call would act on the previous card.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.count = 1;
        View row = convertView;
        animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(3000); //milliseconds
        CardViewHolder viewHolder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_listview, parent, false);
            viewHolder = new CardViewHolder();
            viewHolder.line1 = row.findViewById(R.id.line1);
             viewHolder.postdetail = row.findViewById(R.id.flay);
            viewHolder.playimg = row.findViewById(R.id.pimg);
            viewHolder.shareimg = row.findViewById(R.id.simg);
            viewHolder.sheduleimg = row.findViewById(R.id.shimg);
            viewHolder.settings = row.findViewById(R.id.settings);

            // Spinner adapters are rebuilt for each inflated row from MainActivity's arrays, with
            // MainActivity.mObject as context, so that activity must be created first.
            CustomAdapter.shspinner = row.findViewById(R.id.shspinner);
            CustomAdapter.shspinner1 = row.findViewById(R.id.shspinner1);


            MainActivity.dataAdapter = new ArrayAdapter<String>(MainActivity.mObject, android.R.layout.simple_spinner_item, MainActivity.timinglist);
            MainActivity.dataAdapter1 = new ArrayAdapter<String>(MainActivity.mObject, android.R.layout.simple_spinner_item, MainActivity.ringtone);


            MainActivity.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            MainActivity.dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            CustomAdapter.shspinner.setAdapter(MainActivity.dataAdapter);

            CustomAdapter.shspinner1.setAdapter(MainActivity.dataAdapter1);

            row.setTag(viewHolder);

        } else {
            viewHolder = (CardViewHolder)row.getTag();

        }
        final Card card = getItem(position);
        viewHolder.line1.setText(card.getLine1());


        final CardViewHolder holder = viewHolder;

        // Each tap first offers an interstitial ad, then either pauses the current player or
        // replaces it. Trace: tap A and it plays, with playingTitle A. Tap A again and it pauses
        // at, say, 12000 ms, with pausedTitle A. Tap A once more and the paused player is released
        // while a new one seeks to 12000. Tapping B instead of A at that point starts B at 0.
        viewHolder.playimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mObject.displayInterstitial();
                System.out.println(card);
                // A match with the last started title means pause. Any other non-null playingTitle
                // means the shared player is stopped and released before a new one is built.
                if(playingTitle == card.getLine1()){
                    isplaying = true;
                }
                else   if (playingTitle != null) {
                    stopPlaying();
                    if (playedimage != null) playedimage.setImageResource(R.drawable.playic);
                     isplaying = false;
                }

                else {
                    isplaying = false;
                }



                // "Bird Sound3" is stored as s3.mp3 in the birdsounds folder
                String songName = card.getLine1();
                // Two-digit titles follow the same rule, so Bird Sound12 gives s12.mp3.
                String replacedStr = songName.toLowerCase().replaceAll(" ", "").replaceAll("birdsound", "s");
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/birdsounds/"  + replacedStr + ".mp3";
                 try {


                     // Pause keeps the player alive and saves the position and the title. Only the
                     // next start of this card seeks to it; any other card starts from 0.
                     if(isplaying){
                         MainActivity.mediaPlayer.pause();
                         length=MainActivity.mediaPlayer.getCurrentPosition();
                         holder.playimg.setImageResource(R.drawable.playic);


                         pausedTitle = playingTitle;
                         playingTitle = "";
                    }
                    else{




        // A new player is built for every start, a resume included, and a resume then seeks to the
        // saved position. setDataSource and prepare throw IOException when the file is missing or
        // unreadable; prepare loads synchronously on the UI thread.
        MainActivity.mediaPlayer = new MediaPlayer();
        MainActivity.mediaPlayer.setDataSource(filePath);
        MainActivity.mediaPlayer.prepare();
        // The saved position is kept only when this card is the one paused. For example, pause A
        // at 12000 ms and then start B: B starts at 0 and A's position is lost.
        if (!card.getLine1().equals(pausedTitle)) length = 0;
        pausedTitle = null;
        MainActivity.mediaPlayer.seekTo(length);
        MainActivity.mediaPlayer.start();
        // Only this row's icon goes back to play on completion, and the next tap starts it again.
        MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {

                playingTitle = "";



                holder.playimg.setImageResource(R.drawable.playic);

                Toast.makeText(MainActivity.mObject.getApplicationContext(), "Media Completed with Success",
                        Toast.LENGTH_SHORT).show();
            }
        });

        holder.playimg.setImageResource(R.drawable.pause);
            // Recorded after start so that the next tap on this row takes the pause branch.
            playingTitle = card.getLine1();

                        playedimage = holder.playimg;

                }





                 } catch (IOException e) {
                    // Only setDataSource or prepare can lead here. The half-built player is
                    // released and nulled so stopPlaying skips it, and the return also skips the
                    // Selected toast.
                    e.printStackTrace();
                    MainActivity.mediaPlayer.release();
                    MainActivity.mediaPlayer = null;
                    Toast.makeText(getContext(), card.getLine1() + " could not be played", Toast.LENGTH_LONG).show();
                    return;
                }





                Toast.makeText(getContext(), card.getLine1() + " Selected "  ,Toast.LENGTH_LONG).show();

            }
            // Stops and releases the shared player, then nulls the field so later callers see no
            // player. A null field is ignored.
            private void stopPlaying() {
                if (MainActivity.mediaPlayer != null){
                    MainActivity.mediaPlayer.stop();
                    MainActivity.mediaPlayer.release();
                    MainActivity.mediaPlayer = null;
                    }
            }
        });


        // Share sends the card's MP3 through the system chooser to any app that accepts audio.
        viewHolder.shareimg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                String songName = card.getLine1();
                MainActivity.mObject.displayInterstitial();
             // shselected keeps the lowercased, space-free title. shareIt then turns birdsound
             // into s, giving the same s<n> name that playback uses.
             shselected = songName.toLowerCase().replaceAll(" ", "");
                shareIt(v.getContext(),shselected);

            }
            private void shareIt(Context context, String selectedItem) {


                System.out.println(selectedItem);
                String sharesong = selectedItem.replaceAll("birdsound", "s");
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);


                // The NEW_TASK flags on both intents let startActivity run from a context that is
                // not an Activity. v.getContext() may be such a context, because rows are inflated
                // from the application context the adapter receives.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Points at the same file that playback uses, through the app's FileProvider.
                Uri uri1 = FileProvider.getUriForFile(context, "com.telvato.birdsounds.fileprovider", new File(Environment.getExternalStorageDirectory().getAbsolutePath() +  "/birdsounds/" + sharesong + ".mp3"));
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,uri1);
                sharingIntent.setType("audio/mp3");
                // Read permission on the content Uri lets the receiving app open the file.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                Intent chooserIntent = Intent.createChooser(sharingIntent, "Share via");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                context.startActivity(chooserIntent);


            }
        });



        // Settings stores the card's path in MainActivity.shedulePath and opens the ringtone menu.
        viewHolder.settings.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {



                String songName = card.getLine1();
                String playlc = songName.toLowerCase();
                MainActivity.mObject.displayInterstitial();
                final String ringtonesong = playlc.replaceAll(" ", "").replaceAll("birdsound", "s");

                   MainActivity.shedulePath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/birdsounds/"  + ringtonesong + ".mp3";







                PopupMenu popup = new PopupMenu(MainActivity.mObject.getApplicationContext(),  holder.settings);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_ringtone, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item of this menu runs the same steps; the item itself is not
                        // checked, and only its title is stored.
                        MainActivity.selectedTime = item.getTitle();




                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/birdsounds/" ;
                        // k is the same file that playback uses. k.length() gives its size in
                        // bytes, or 0 if the file does not exist.
                        File k = new File(path, ringtonesong + ".mp3");

                        // Title and size come from the card and the file, the artist is unknown,
                        // and the duration stays a fixed value. The row is flagged as a ringtone
                        // only, not as notification, alarm or music.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, songName);
                        values.put(MediaStore.MediaColumns.SIZE, k.length());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
                        values.put(MediaStore.Audio.Media.DURATION, 230);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // Picks the MediaStore audio table for the file's volume. The inserted
                        // row's Uri becomes the default ringtone. A refused insert, as of a file
                        // already there, leaves the default as it was.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
                        Uri newUri = MainActivity.mObject.getContentResolver().insert(uri, values);

                        if (newUri != null) RingtoneManager.setActualDefaultRingtoneUri(MainActivity.mObject.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);

                        return true;
                    }
                });

                popup.show(); //showing popup menu

            }
        });



        // Schedule stores the card's path in MainActivity.shedulePath as soon as the menu opens,
        // then sets a one-shot alarm after the chosen delay.
        viewHolder.sheduleimg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {



                String songName = card.getLine1();
                MainActivity.mObject.displayInterstitial();
                String ringtonesong = songName.toLowerCase().replaceAll(" ", "").replaceAll("birdsound", "s");

                MainActivity.shedulePath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/birdsounds/"  + ringtonesong + ".mp3";





                PopupMenu popup = new PopupMenu(MainActivity.mObject.getApplicationContext(),  holder.sheduleimg);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        MainActivity.selectedTime = item.getTitle();
                        String ss = MainActivity.selectedTime.toString();




                        // first number in the menu title; 1, 2 and 5 mean minutes, anything else seconds
                        Scanner in = new Scanner(ss).useDelimiter("[^0-9]+");
                        // For example, "15 seconds" gives 15, so setTime is 15 and the alarm fires
                        // 15000 ms from now. A title whose first number is 2 gives 120.
                        atime = in.nextInt();
                        if(atime == 1 ){
                            setTime = 60;
                        }
                        else if(atime ==2){
                            setTime = 2 * 60;
                        }
                       else if(atime ==5){
                            setTime = 5 * 60;
                        }
                        else{
                            setTime = atime;
                        }

                        // RTC_WAKEUP counts wall-clock time and can wake the device. Every
                        // schedule shares MainActivity.pendingIntent, so setting a new alarm
                        // replaces a pending one instead of adding a second.
                        MainActivity.am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + setTime * 1000, MainActivity.pendingIntent);

                        Toast.makeText(MainActivity.mObject.getApplicationContext(), "Song Play In" + item.getTitle(), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                popup.show(); //showing popup menu

            }
        });


         count++;
        return row;
    }

    /**
     * Decodes the whole byte array as an image; BitmapFactory returns null when the bytes are not
     * a decodable image.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
