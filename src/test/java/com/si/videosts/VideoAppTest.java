/*
 * Tests the list and player screens against a local HTTP server that serves a fixed 5000-byte
 * video, or cuts the connection halfway while drop is set. Before each test the shared static list
 * is replaced by three entries at that server, so the player reads them instead of the asset.
 * saved and save give or pre-create the copy under the app-named folder in external storage, which
 * decides whether opening fetches. Helpers open the player, idle until its download dialog closes,
 * and check playback, the selection mark and shared intents.
 */
package com.si.videosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.si.videosts.Model.VideoModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class VideoAppTest {
    /**
     * Filled with 7s in serve; tests compare saved files to it byte for byte.
     */
    static final byte[] VIDEO = new byte[5000];
    /**
     * Counts only .mp4 requests, so thumbnail loads do not change fetch counts.
     */
    static final AtomicInteger requests = new AtomicInteger();
    static HttpServer server;
    /**
     * Volatile because the handler reads it on server threads while tests set it on the test
     * thread.
     */
    static volatile boolean drop;

    @BeforeClass
    public static void serve() throws Exception {
        Arrays.fill(VIDEO, (byte) 7);
        // Port 0 lets the system pick a free port; the real one is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".mp4")) {
                requests.incrementAndGet();
            }
            if (drop) {
                // Length unknown, half the video, then the connection is cut.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(VIDEO, 0, VIDEO.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            exchange.sendResponseHeaders(200, VIDEO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(VIDEO);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void listPointsAtServer() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, which would keep the folder of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only for the player tests; building VideoListActivity overwrites it with the asset
        // contents.
        VideoListActivity.arrayVideo = new ArrayList<>();
        // "../Out" holds a parent-directory step, so joined as a path it would leave the folder;
        // the last test checks that.
        for (String title : new String[] {"One", "Two", "../Out"}) {
            VideoListActivity.arrayVideo.add(new VideoModel(title, base + title + ".mp4", base + title + ".jpg"));
        }
        // Static counters are reset so each test counts only its own fetches.
        requests.set(0);
        drop = false;
    }

    @After
    public void releasePlayer() {
        // Clears the player library's static state so one test's player does not carry into the
        // next.
        JZVideoPlayer.releaseAllVideos();
    }

    static File saved(String title) {
        // For title "One" this is <external storage>/<app_name>/One.mp4.
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + title + ".mp4");
    }

    static File save(String title) throws Exception {
        File file = saved(title);
        file.getParentFile().mkdirs();
        // Content does not matter; tests only need a file at that path.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    static VideoPlayActivity open(int position) {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("position", position)).setup().get();
        // Runs work posted to the main thread during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the download task has closed its dialog, ten seconds at the most. */
    static void awaitDownload() throws InterruptedException {
        // 1000 rounds of 10 ms give about ten seconds; getLatestDialog is null if no dialog was
        // ever shown, so call this only after a download began.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static void assertPlaying(VideoPlayActivity activity, File file) {
        assertEquals(file.getAbsolutePath(), activity.videoPlayer.getCurrentUrl());
        // Expects playback begun on the file's path, still in the preparing state.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, activity.videoPlayer.currentState);
    }

    static void assertMarked(int position) {
        for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {
            // Exactly the given position is marked; every other entry must be unmarked.
            assertEquals(i == position, VideoListActivity.arrayVideo.get(i).isIscurrentclick());
        }
    }

    static Intent sharedIntent(VideoPlayActivity activity) {
        // Each call takes the next started intent, so two calls see two launches.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent travels inside the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listShowsShippedVideosAndOpensTappedRow() {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Here the list comes from the asset, not from setup: its first title is "Sunrise" and it
        // has three entries.
        assertEquals("Sunrise", VideoListActivity.arrayVideo.get(0).getTitle());
        RecyclerView list = activity.findViewById(R.id.rv_video_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Needs row 1 laid out, which the configured 360x740dp screen gives.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void openWithoutCopyDownloadsRegistersAndPlays() throws Exception {
        // "Two" has no saved copy, so opening position 1 starts a download.
        VideoPlayActivity activity = open(1);
        awaitDownload();
        File file = saved("Two");
        assertTrue(Arrays.equals(VIDEO, Files.readAllBytes(file.toPath())));
        // The first insert registers the file with MediaStore, by path and MIME type.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.Video.Media.DATA));
        assertEquals("video/mp4", values.getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertPlaying(activity, file);
        // The title is expected with a trailing space.
        assertEquals("Two ", activity.binding.txtTitle.getText().toString());
        assertMarked(1);
    }

    @Test
    public void openWithSavedCopyPlaysWithoutFetching() throws Exception {
        File file = save("One");
        VideoPlayActivity activity = open(0);
        // Null means no download dialog was ever shown, and no .mp4 request was made.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertPlaying(activity, file);
        assertEquals(0, requests.get());
    }

    @Test
    public void tapOnAnotherRowMovesMarkAndPlaysIt() throws Exception {
        save("One");
        VideoPlayActivity activity = open(0);
        // Tapping row 1 in the player's own list moves the mark and title at once; the download of
        // "Two" follows.
        activity.binding.rvcatList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertMarked(1);
        assertEquals("Two ", activity.binding.txtTitle.getText().toString());
        awaitDownload();
        assertPlaying(activity, saved("Two"));
    }

    @Test
    public void downloadButtonSavesOnceThenReports() throws Exception {
        VideoPlayActivity activity = open(0);
        awaitDownload();
        File file = saved("One");
        // Removing the copy makes the button fetch again.
        assertTrue(file.delete());
        activity.binding.ivDownload.performClick();
        awaitDownload();
        assertTrue(file.exists());
        assertEquals("Download Completed...", ShadowToast.getTextOfLatestToast());
        // With the copy now present, the next tap must report success without another request.
        int fetched = requests.get();
        ShadowToast.reset();
        activity.binding.ivDownload.performClick();
        awaitDownload();
        assertEquals("Download Completed...", ShadowToast.getTextOfLatestToast());
        assertEquals(fetched, requests.get());
    }

    @Test
    public void droppedDownloadLeavesNoFileAndIsFetchedAgain() throws Exception {
        // The first download breaks after 2500 of 5000 bytes.
        drop = true;
        VideoPlayActivity activity = open(0);
        awaitDownload();
        File file = saved("One");
        // The partial file must be gone, and nothing registered with MediaStore.
        assertFalse(file.exists());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // With drop cleared the button fetches the whole video.
        drop = false;
        activity.binding.ivDownload.performClick();
        awaitDownload();
        assertTrue(Arrays.equals(VIDEO, Files.readAllBytes(file.toPath())));
        assertEquals("Download Completed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsSavedCopyThroughFileProvider() throws Exception {
        File file = save("One");
        VideoPlayActivity activity = open(0);
        activity.binding.ivShare.performClick();
        Intent share = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Must match the FileProvider authority the app declares.
        assertEquals("com.si.videosts.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/One.mp4"));
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Without a saved copy, share shows a message instead of a chooser.
        assertTrue(file.delete());
        activity.binding.ivShare.performClick();
        assertEquals("Please Play Video...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSharesNeedTheAppAndASavedCopy() throws Exception {
        File file = save("One");
        VideoPlayActivity activity = open(0);
        activity.binding.ivFb.performClick();
        // The first target's package is not installed, so the button reports that instead of
        // sharing.
        assertEquals("Facebook have not been installed.", ShadowToast.getTextOfLatestToast());

        // Installing the second target's package makes its button share, addressed to that
        // package.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        activity.binding.ivInsta.performClick();
        assertEquals("com.instagram.android", sharedIntent(activity).getPackage());

        // With the copy gone, the third target's button asks to play first.
        assertTrue(file.delete());
        activity.binding.ivWhatsapp.performClick();
        assertEquals("Please Play Video...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAndPauseReleasesPlayer() throws Exception {
        save("One");
        // The intent carries no position extra; "One" is saved first.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup();
        VideoPlayActivity activity = controller.get();
        controller.pause();
        // Pausing alone must bring the player back to its normal state.
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, activity.videoPlayer.currentState);
        activity.binding.ivBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsPlacedAndInterstitialRunsBeforeFirstAction() throws Exception {
        save("One");
        VideoPlayActivity activity = open(0);
        assertEquals(1, activity.binding.rlBanner.getChildCount());
        // The flag is set after opening; the first action clears it, and the share still starts in
        // that same click because the interstitial calls back at once.
        assertTrue(activity.isloadAd);
        activity.binding.ivShare.performClick();
        assertFalse(activity.isloadAd);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void titleOutsideTheFolderIsNeitherWrittenNorShared() throws Exception {
        // Position 2 is "../Out"; nothing may land in the storage root, and share must refuse.
        VideoPlayActivity activity = open(2);
        awaitDownload();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Out.mp4").exists());
        activity.binding.ivShare.performClick();
        assertEquals("Please Play Video...", ShadowToast.getTextOfLatestToast());
    }
}
