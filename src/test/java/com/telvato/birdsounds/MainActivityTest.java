/*
 * Drives MainActivity under Robolectric and checks the sixteen rows, the copied sound files, play
 * and pause, sharing, the ringtone choice and scheduled playback. start() gives every media source
 * a fixed length and brings the activity up before each test. The helpers find rows by a number
 * that starts at 1, build the expected file path, move the main looper's clock forward and pick
 * popup items by title.
 */
package com.telvato.birdsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * The tall screen lets the list lay out all sixteen rows as children, because getChildAt only
 * reaches rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        // Robolectric's MediaPlayer needs to be told what a data source holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The provider above gives every source a 1000 ms length and no preparation delay, so a
        // sound ends after 1000 ms of looper time.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.quiz_list);
    }

    private View row(int n) {
        return list.getChildAt(n - 1);
    }

    /**
     * For example, sound(7) ends in /birdsounds/s7.mp3 under the external storage directory.
     */
    private static String sound(int n) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/birdsounds/s" + n + ".mp3";
    }

    private static void assertPlays(MediaPlayer player, int n) {
        assertEquals(DataSource.toDataSource(sound(n)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due; idle(0) runs only
     * what is already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the resource id that the play icon's drawable was made from, which tells the pause
     * image from the play image.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.pimg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the row's button, then calls the newest popup's listener with the first item that has
     * the exact title, as a tap would.
     */
    private static void choose(View row, int buttonId, String title) {
        row.findViewById(buttonId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void startCopiesTheSoundsAndShowsSixteenRows() throws Exception {
        assertEquals(16, list.getChildCount());
        for (int n = 1; n <= 16; n++) {
            assertEquals("Bird Sound" + n, ((TextView) row(n).findViewById(R.id.line1)).getText().toString());
            try (InputStream asset = activity.getAssets().open("raw/s" + n + ".mp3")) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(sound(n)).toPath()));
            }
        }
    }

    @Test
    public void playPausesAndSwitchesRows() {
        row(3).findViewById(R.id.pimg).performClick();
        MediaPlayer first = MainActivity.mediaPlayer;
        assertPlays(first, 3);
        assertEquals(R.drawable.pause, icon(row(3)));

        // A rebind, as on scroll, still lets the playing row pause.
        ((CustomAdapter) list.getAdapter()).notifyDataSetChanged();
        // The rebind must keep the playing row's state. The 400 ms also move playback on, and the
        // resume check depends on that.
        idle(400);
        row(3).findViewById(R.id.pimg).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(first).getState());
        assertEquals(R.drawable.playic, icon(row(3)));

        // This tap resumes playback, and the position must be the 400 ms reached before the pause.
        row(3).findViewById(R.id.pimg).performClick();
        MediaPlayer resumed = MainActivity.mediaPlayer;
        idle(0);
        assertPlays(resumed, 3);
        assertEquals(400, resumed.getCurrentPosition());

        // Another row starts from its beginning, and after its end one tap plays it again.
        row(5).findViewById(R.id.pimg).performClick();
        // Switching rows leaves the earlier player in END, the state that follows release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(resumed).getState());
        idle(0);
        assertPlays(MainActivity.mediaPlayer, 5);
        assertEquals(0, MainActivity.mediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.pause, icon(row(5)));
        // 1500 ms passes the 1000 ms length, so completion must turn the icon back to play.
        idle(1500);
        assertEquals(R.drawable.playic, icon(row(5)));
        row(5).findViewById(R.id.pimg).performClick();
        assertPlays(MainActivity.mediaPlayer, 5);
    }

    @Test
    public void shareSendsTheRowsFile() throws Exception {
        row(7).findViewById(R.id.simg).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI carries the file rather than a path, and reading it must give row 7's
        // bytes.
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(new File(sound(7)).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void ringtoneInsertsTheRowsFileAndMakesItDefault() {
        // Lifts the stand-in media provider, which refuses the _data column a legacy app writes.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        choose(row(2), R.id.settings, MainActivity.ringtone[0]);

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // Exactly one insert, with row 2's path and the ringtone flag; the default ringtone URI
        // without its id must equal that insert's URI.
        assertEquals(1, inserts.size());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(sound(2), values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertEquals(inserts.get(0).getUri(), ContentUris.removeId(ringtone));
    }

    @Test
    public void scheduleSetsTheAlarmAndPlaysTheRowWhenItFires() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        choose(row(4), R.id.shimg, "2 minutes");
        // 2 minutes means about now plus 120000 ms, and 5 s of slack covers the time between the
        // choice and the check.
        assertEquals(System.currentTimeMillis() + 120_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 5_000);

        choose(row(4), R.id.shimg, "30 seconds");
        // The second choice replaces the first alarm instead of adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(System.currentTimeMillis() + 30_000, alarm.getTriggerAtMs(), 5_000);

        // The alarm outlives the activity, as on rotation.
        controller.recreate();
        // Sending the PendingIntent after recreation delivers the broadcast, and idle(0) runs the
        // receiver, which must play row 4's file.
        alarm.operation.send();
        idle(0);
        assertPlays(MainActivity.mp, 4);
    }
}
