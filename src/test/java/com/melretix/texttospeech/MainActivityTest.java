/*
 * Drives MainActivity end to end under Robolectric: creating history entries, fetching and playing
 * speech, picking a language, deleting entries, and the row and options menus. The checks cover
 * views, tbl_history rows, files on disk and the requests seen by a loopback HTTP server. setUp
 * starts that server and records every MediaPlayer shadow. start() builds the activity, then
 * points Constants.encryptedUrlPrefix at the server. tearDown waits for SpeechPlayer threads,
 * stops the server, restores the prefix and clears HistoryDb's static fields, so each test starts
 * on a fresh database.
 */
package com.melretix.texttospeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bestappltd.texttospeech.R;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * File names embed this date, for example "<today>-en_hi_there.mp3" for "hi there".
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * start() overwrites the static prefix, so it is saved here and restored in tearDown for the
     * next test.
     */
    private final String shippedPrefix = Constants.encryptedUrlPrefix;
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence the
     * synchronized list.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shadows are added from whatever thread creates a player. awaitPlaying streams this list
     * inside synchronized (players), as iteration over a synchronized list requires.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /**
     * Written by the test thread and read by the server thread, hence volatile.
     */
    private volatile int status = 200;
    /**
     * When true, the handler sends a length of 0, which HttpServer treats as a chunked response
     * with no Content-Length.
     */
    private volatile boolean chunked;

    @Before
    public void setUp() throws Exception {
        // The speech server: a loopback one whose body is computed from the request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw, undecoded query is kept so tests can compare exact encoding, such as
            // "q=hi+there%0A&tl=en&textlen=11".
            queries.add(exchange.getRequestURI().getRawQuery());
            // The body depends only on the query, so a test can recompute the expected file
            // content with body(query).
            byte[] body = body(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, chunked ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Fires for every MediaPlayer created, so awaitPlaying can find the players started on a
        // given file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        // SpeechPlayer's threads end while the loopback prefix and server still stand.
        joinSpeech();
        server.stop(0);
        Constants.encryptedUrlPrefix = shippedPrefix;
        // HistoryDb keeps one helper and connection for the process; the next test gets new ones.
        Field instance = HistoryDb.class.getDeclaredField("instance");
        Field database = HistoryDb.class.getDeclaredField("database");
        instance.setAccessible(true);
        database.setAccessible(true);
        // Closes the helper only when this test created one.
        if (instance.get(null) != null) {
            ((HistoryDb) instance.get(null)).close();
        }
        instance.set(null, null);
        database.set(null, null);
    }

    private static void joinSpeech() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A prefix match covers SpeechPlayer itself and its nested or anonymous classes, such
            // as SpeechPlayer$1.
            if (thread.getClass().getName().startsWith(SpeechPlayer.class.getName())) {
                // Each join is bounded to 10 s, so a hung thread delays teardown rather than
                // blocking it.
                thread.join(10000);
            }
        }
    }

    private static String body(String query) {
        // 1000 copies, so for "q=x" the body is 1000 × 13 = 13000 bytes.
        return String.join("", Collections.nCopies(1000, "audio of " + query + ";"));
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Constants.encryptedUrlPrefix = CryptoTest.encrypt(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/speech?q=", Crypto.secretKey);
        return activity;
    }

    private void grant() {
        // The grant affects only checks made after it. A test that needs the folder at startup
        // grants before start().
        shadowOf(app).grantPermissions(STORAGE);
    }

    private static void create(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.ed_source)).setText(text);
        // The click runs the create handler synchronously. The speech fetch and playback then run
        // on SpeechPlayer threads.
        activity.findViewById(R.id.bt_create).performClick();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.lv_result);
    }

    private static HistoryItem item(MainActivity activity, int position) {
        return (HistoryItem) list(activity).getAdapter().getItem(position);
    }

    private static File folder() {
        // The folder is checked both for existence and for the paths of played files.
        return new File(Environment.getExternalStorageDirectory(), Constants.folderName);
    }

    /** tbl_history, newest first: "content|lang|language|file_name". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = HistoryDb.getInstance(app).getReadableDatabase().rawQuery(
                "select content, lang, language, file_name from tbl_history order by _id desc", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
            }
        }
        return rows;
    }

    /** The audio file that speech will play, known to the MediaPlayer shadow. */
    private static File audio(File dir, String fileName) {
        File file = new File(dir, fileName);
        // Registers a 1000 ms duration and no preparation delay for the path, so the shadow player
        // can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /** Waits, with a bound, for SpeechPlayer's thread to have started `count` players on the file. */
    private void awaitPlaying(File file, int count) throws InterruptedException {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        long started = 0;
        // Polls up to 200 times at 50 ms, about 10 s in all, counting players in STARTED state on
        // this file.
        for (int i = 0; i < 200 && started < count; i++) {
            Thread.sleep(50);
            synchronized (players) {
                started = players.stream().filter(p -> source.equals(p.getDataSource())
                        && p.getState() == ShadowMediaPlayer.State.STARTED).count();
            }
        }
        // The count must match exactly, so an extra start fails the test as well as a missing one.
        assertEquals(count, started);
    }

    /** Creates the entry, with storage granted, and waits until its speech plays from its file. */
    private File createAndPlay(MainActivity activity, String text) throws InterruptedException {
        // The name replaces only spaces, so it suits texts without characters the app drops or
        // names it would cut short.
        File file = audio(folder(), today + "-en_" + text.replace(' ', '_') + ".mp3");
        create(activity, text);
        awaitPlaying(file, 1);
        return file;
    }

    private static View row(MainActivity activity, int position) {
        // Idling the main looper lets the ListView lay out its rows before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position, not from the adapter's zero.
        return list(activity).getChildAt(position - list(activity).getFirstVisiblePosition());
    }

    private static void rowMenu(MainActivity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.iv_delete).performClick();
        // performIdentifierAction runs the chosen item as if the user had tapped it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startShowsEnglishHidesHistoryShowsBannerAndAsksForStorage() throws Exception {
        MainActivity activity = start();
        assertEquals("English", text(activity, R.id.tv_lang));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_result).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without the grant, no folder is made. After granting, a second start creates it.
        assertFalse(folder().exists());

        grant();
        start();
        assertTrue(folder().isDirectory());
    }

    @Test
    public void startLoadsTheHundredNewestEntriesNewestFirst() throws Exception {
        HistoryDb db = HistoryDb.getInstance(app);
        // 101 rows are inserted so the 100-entry load drops one: "entry 1", the oldest, leaving
        // "entry 2" at position 99.
        for (int i = 1; i <= 101; i++) {
            HistoryItem item = new HistoryItem();
            item.text = "entry " + i;
            db.insertItem(item);
        }
        MainActivity activity = start();
        assertEquals(100, list(activity).getCount());
        assertEquals("entry 101", item(activity, 0).text);
        assertEquals("entry 2", item(activity, 99).text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
    }

    @Test
    public void createAddsEntriesNewestFirstThatSurviveARestart() throws Exception {
        grant();
        MainActivity activity = start();
        // Empty text adds no row and keeps the result area hidden.
        create(activity, "");
        assertEquals(0, list(activity).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_result).getVisibility());

        create(activity, "hello world");
        create(activity, "a/b c");
        create(activity, "abcdefghij klmnopqrs");
        // Newest first: '/' is dropped ("a/b c" gives ab_c), and the 20-character name
        // abcdefghij_klmnopqrs is cut to abcdefghij_klmnopq.
        List<String> expected = Arrays.asList(
                "abcdefghij klmnopqrs|en|English|" + today + "-en_abcdefghij_klmnopq.mp3",
                "a/b c|en|English|" + today + "-en_ab_c.mp3",
                "hello world|en|English|" + today + "-en_hello_world.mp3");
        assertEquals(expected, rows());
        assertEquals(3, list(activity).getCount());
        assertEquals("abcdefghij klmnopqrs", item(activity, 0).text);
        assertEquals("", text(activity, R.id.ed_source));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());

        // A new activity reads the same rows back from the database.
        MainActivity restarted = start();
        assertEquals(3, list(restarted).getCount());
        assertEquals("abcdefghij klmnopqrs", item(restarted, 0).text);
        assertEquals("hello world", item(restarted, 2).text);
    }

    @Test
    public void everyFourthCreateGoesThroughTheInterstitial() throws Exception {
        MainActivity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        create(activity, "one");
        create(activity, "two");
        create(activity, "three");
        // Three creates raise the counter to 3. The fourth shows the interstitial, resets the
        // counter to 0 and replaces the ad object.
        assertEquals(3, prefs.getInt("NUMBBER", -1));
        InterstitialAd shown = activity.interstitialAd;

        create(activity, "four");
        assertNotSame(shown, activity.interstitialAd);
        assertEquals(0, prefs.getInt("NUMBBER", -1));
        assertEquals(4, list(activity).getCount());
        assertEquals("four", item(activity, 0).text);
    }

    @Test
    public void createFetchesTheSpeechOnceAndPlaysIt() throws Exception {
        grant();
        MainActivity activity = start();
        File file = createAndPlay(activity, "hi there");
        // textlen is the length of the encoded q value: "hi+there%0A" is 11 characters, and
        // "rock+%26+roll%0A" is 16.
        assertEquals(Collections.singletonList("q=hi+there%0A&tl=en&textlen=11"), queries);
        assertEquals(body("q=hi+there%0A&tl=en&textlen=11"), read(file));

        // Replaying an existing file starts a second player but makes no new request.
        row(activity, 0).findViewById(R.id.iv_play).performClick();
        awaitPlaying(file, 2);
        assertEquals(1, queries.size());

        // Reserved characters in the text stay inside the q parameter.
        createAndPlay(activity, "rock & roll");
        assertEquals("q=rock+%26+roll%0A&tl=en&textlen=16", queries.get(1));

        // A failed fetch keeps no file, so the next play fetches the speech again.
        status = 500;
        create(activity, "bad luck");
        // The failed fetch's thread must finish before bad.exists() is checked.
        joinSpeech();
        File bad = audio(folder(), today + "-en_bad_luck.mp3");
        assertFalse(bad.exists());
        status = 200;
        row(activity, 0).findViewById(R.id.iv_play).performClick();
        awaitPlaying(bad, 1);
        assertEquals(body(queries.get(3)), read(bad));
    }

    @Test
    public void createWithoutStorageToastsAndFetchesIntoTheCache() throws Exception {
        MainActivity activity = start();
        File file = audio(app.getCacheDir(), today + "-en_hi_there.mp3");
        create(activity, "hi there");
        // Without storage, a toast appears but the row is still saved and the audio goes to the
        // cache directory.
        assertEquals(app.getString(R.string.dont_have_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        awaitPlaying(file, 1);
        assertEquals(body("q=hi+there%0A&tl=en&textlen=11"), read(file));
    }

    @Test
    public void downloadToFileWritesTheWholeBodyOrFails() throws Exception {
        File file = File.createTempFile("speech", ".mp3");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/speech?q=x";
        assertTrue(SpeechPlayer.downloadToFile(url, file));
        assertEquals(body("q=x"), read(file));

        chunked = true;
        // A new query is used so the chunked body differs from the first and is seen to overwrite
        // the same file.
        assertTrue(SpeechPlayer.downloadToFile(url + "y", file));
        assertEquals(body("q=xy"), read(file));

        status = 404;
        // A 404 response and a refused connection after server.stop both report false.
        assertFalse(SpeechPlayer.downloadToFile(url, file));

        server.stop(0);
        assertFalse(SpeechPlayer.downloadToFile(url, file));
    }

    @Test
    public void pickedLanguageIsShownSavedAndUsedByTheNextCreate() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.tv_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // French's index in the names array serves as both position and id of the click.
        int french = Arrays.asList(activity.getResources().getStringArray(R.array.translationtargetlanguagenames_google)).indexOf("French");
        ((ListView) dialog.findViewById(R.id.lv_language)).performItemClick(null, french, french);
        assertFalse(dialog.isShowing());
        assertEquals("French", text(activity, R.id.tv_lang));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The pick is saved under both keys, so it persists past this activity.
        assertEquals("French", prefs.getString(Constants.languageNameKey, null));
        assertEquals("fr", prefs.getString(Constants.languageCodeKey, null));

        create(activity, "bonjour");
        assertEquals(Collections.singletonList("bonjour|fr|French|" + today + "-fr_bonjour.mp3"), rows());

        activity.findViewById(R.id.tv_lang).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // btnExit closes the dialog without changing the language.
        again.findViewById(R.id.btnExit).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void deleteAllRemovesEveryFileRowAndListEntry() throws Exception {
        grant();
        MainActivity activity = start();
        File first = createAndPlay(activity, "first");
        File second = createAndPlay(activity, "second");

        activity.findViewById(R.id.tv_delete_all).performClick();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(0, list(activity).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_result).getVisibility());
        assertEquals(0, rows().size());
        // A fresh start shows nothing, so the rows are gone from the database too.
        assertEquals(0, list(start()).getCount());
    }

    @Test
    public void rowMenuSharesShowsPathPlaysAndDeletesItsEntry() throws Exception {
        grant();
        MainActivity activity = start();
        File keep = createAndPlay(activity, "keep me");
        File drop = createAndPlay(activity, "drop me");

        // Position 0 is the newest entry, "drop me", so the share, path and play actions all act
        // on the drop file.
        rowMenu(activity, 0, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(drop), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(activity, 0, R.id.path);
        assertEquals(drop.getPath(), ShadowToast.getTextOfLatestToast());

        rowMenu(activity, 0, R.id.play);
        // Two started players: one from the create and one from the menu's play.
        awaitPlaying(drop, 2);

        // Deleting removes only that entry's file and row. The list shows the result area until
        // the last entry is deleted.
        rowMenu(activity, 0, R.id.delete);
        assertFalse(drop.exists());
        assertTrue(keep.exists());
        assertEquals(1, list(activity).getCount());
        assertEquals(Collections.singletonList("keep me|en|English|" + keep.getName()), rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());

        rowMenu(activity, 0, R.id.delete);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_result).getVisibility());
        assertEquals(0, list(start()).getCount());
    }

    @Test
    public void directoryMenuShowsTheFolderPath() throws Exception {
        MainActivity activity = start();
        // The directory option toasts the folder path even without the storage grant.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.directory));
        assertEquals(folder().getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
