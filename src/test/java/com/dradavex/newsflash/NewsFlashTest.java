/*
 * Tests the news flash ad library against a local NewsFlashService that serves fixtures from
 * src/test/resources/newsflash and records every request. Each test resets the library's
 * singletons, points NewsFlashConstants at the local server and starts the activity. From there,
 * init gives consent and configures the library, load fetches a placement's ads and images and
 * reports through Delegate, and the show, report and lookup calls work on the loaded ads. Progress
 * is followed through the delegate's recorded events, the service's request log and the views
 * found by name in the activity.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.ads.BBBMediator;
import com.dradavex.newsflash.layouts.layoutcomponents.HorizontalListView;
import com.dradavex.singingmonsters.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LocalServer;
import stubserver.NewsFlashService;

@RunWith(RobolectricTestRunner.class)
public class NewsFlashTest {
    private LocalServer server;
    private NewsFlashService service;
    private MyActivity activity;
    private NewsFlash newsFlash;
    private final Delegate delegate = new Delegate();

    /** Records the library's callbacks */
    static class Delegate implements NewsFlashDelegate {
        /**
         * Every callback is recorded as one string in arrival order, and the tests compare these
         * lists whole, for example "image promo 0" or "json failed unknown: Result was null".
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onJsonDataDownloaded(String placement) { events.add("json " + placement); }
        public void onJsonDataFailed(String placement, String reason) { events.add("json failed " + placement + ": " + reason); }
        public void onImageDataDownloaded(String placement, int index) { events.add("image " + placement + " " + index); }
        public void onImageDataFailed(String placement, int index, String error) { events.add("image failed " + placement + " " + index + ": " + error); }
        public void onImageDataDownloadComplete(String placement) { events.add("complete " + placement); }
        public void onHandleIntent(String url) { events.add("intent " + url); }
        /**
         * The show, click and dismiss callbacks put the event name before the data object, as in
         * NETWORK_SHOW {"id":101,"placement":"promo"}.
         */
        public void onShowFailed(String event, JSONObject data) { events.add(event + " " + data); }
        public void onShowSucceeded(String event, JSONObject data) { events.add(event + " " + data); }
        public void onAdClicked(String event, JSONObject data) { events.add(event + " " + data); }
        public void onDismissed(String event, JSONObject data) { events.add(event + " " + data); }
        /**
         * No localized prices are supplied to the library.
         */
        public String getLocalizedPrice(String productId) { return null; }
    }

    @Before
    public void start() throws Exception {
        // Runs first, so that a singleton left by the previous test is not reused with that test's
        // server address.
        forgetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalServer();
        // The service answers from the fixture files and records each request as text in
        // service.requests.
        service = new NewsFlashService(server, new File("src/test/resources/newsflash"));
        NewsFlashConstants.initURL = server.url("/newsflash/init");
        NewsFlashConstants.baseURL = server.url("/newsflash/ads");
        NewsFlashConstants.assetURL = server.url("/newsflash/assets/");
        NewsFlashConstants.reportingURL = server.url("/newsflash/report");
        NewsFlashConstants.deletingURL = server.url("/newsflash/delete");
        // The activity is built only after every URL points at this server.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        newsFlash = NewsFlash.getInstance();
    }

    @After
    public void stop() {
        server.stop();
    }

    // As at a new start of the app: the library's state and the mediator's consent file handle are gone, the files stay
    private static void forgetSingletons() {
        BBBMediator.consentSettings = null;
        for (Class<?> c : Arrays.asList(NewsFlash.class, NativeAdManager.class, LocalFileManager.class, DisplayManager.class, NewsFlashDownloadManager.class)) {
            // Setting each class's static instance field to null makes the next getInstance build
            // a fresh object.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // About five seconds of 5 ms sleeps, idling the main looper each time so posted callbacks
        // run; on timeout the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private List<String> requests(String start) {
        List<String> found = new ArrayList<>();
        synchronized (service.requests) {
            for (String request : service.requests) {
                if (request.startsWith(start)) found.add(request);
            }
        }
        return found;
    }

    // The form that the n-th post to path carried
    private Map<String, String> posted(String path, int n) {
        // The trailing space keeps a path from matching longer paths that begin with it; the form
        // is the text after the request's last space, parsed into a map.
        String post = requests("POST " + path + " ").get(n);
        return LocalServer.Request.params(post.substring(post.lastIndexOf(' ') + 1));
    }

    // Consent given and the library configured, with the init assets cached
    private void init() throws Exception {
        // Consent goes first; without it, init does not reach the server, as the first test shows.
        newsFlash.giveDataTrackingConsent(activity, true);
        newsFlash.init(activity, "monsters", "platform=google");
        final String close = service.md5("ui/close.png"), button = service.md5("ui/button.png");
        // Waiting for both UI files as well ensures the close and button images are cached before
        // any ad is shown.
        until(() -> newsFlash.isConfigured() && LocalFileManager.Instance().hasFile(close) && LocalFileManager.Instance().hasFile(button));
    }

    private void load(final String placement) throws Exception {
        load(placement, "load_images=true");
    }

    private void load(final String placement, String params) throws Exception {
        newsFlash.load(placement, params, delegate);
        // Waits for the complete event rather than the json one, so that the images have been
        // handled too.
        until(() -> delegate.events.contains("complete " + placement));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The id is looked up by name at run time; a view that is no longer in the activity gives
        // null, which the tests use to see that an ad closed.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static int width(Drawable image) {
        return ((BitmapDrawable) image).getBitmap().getWidth();
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    @Test
    public void initReachesTheServerOnlyWithConsentAndKeepsItsAnswer15Minutes() throws Exception {
        newsFlash.init(activity, "monsters", "platform=google");
        // Without consent, init sends nothing, so the library stays unconfigured.
        assertFalse(newsFlash.isConfigured());

        init();
        List<String> inits = requests("GET /newsflash/init");
        assertEquals(1, inits.size());
        // The query carries the caller's platform pair, a session counted from 0, the screen size
        // and the game name.
        assertTrue(inits.get(0), inits.get(0).matches("GET /newsflash/init\\?placement=init&platform=google&news_created=\\d+"
                + "&news_session=0&screen_x=\\d+&screen_y=\\d+&game=monsters"));
        assertNotNull(newsFlash.getOffsetTime());

        // A second init within 15 minutes uses the kept answer and sends no request.
        newsFlash.init(activity, "monsters", "platform=google");
        assertTrue(newsFlash.isConfigured());
        assertEquals(1, requests("GET /newsflash/init").size());

        // 16 minutes later the server is asked again
        SharedPreferences kept = activity.getSharedPreferences(activity.getPackageName() + "newsflash.cached.init", 0);
        JSONObject answer = new JSONObject(kept.getString(activity.getPackageName(), ""));
        // Moving the kept answer's time back 16 minutes makes it older than the 15-minute limit,
        // so the next init asks again.
        answer.put("internal_last_init_time", answer.getLong("internal_last_init_time") - 16 * 60 * 1000);
        kept.edit().putString(activity.getPackageName(), answer.toString()).commit();
        newsFlash.init(activity, "monsters", "platform=google");
        until(newsFlash::isConfigured);
        assertEquals(2, requests("GET /newsflash/init").size());
        assertTrue(requests("GET /newsflash/init").get(1).contains("&news_session=2&"));

        // Consent taken back at the next start, before anything read it, stays taken back
        forgetSingletons();
        newsFlash = NewsFlash.getInstance();
        newsFlash.giveDataTrackingConsent(activity, false);
        assertFalse(newsFlash.checkForDataConsent());
    }

    @Test
    public void initEndsOnAnAnswerWithoutAssetsAndAPairThatDoesNotDecodeIsSkipped() throws Exception {
        // This init answer holds only the server time and no assets, yet it still completes the
        // configuration.
        server.handle("/bare/", request -> LocalServer.Response.json("{\"server_time_ms\":" + System.currentTimeMillis() + "}"));
        NewsFlashConstants.initURL = server.url("/bare/init");
        newsFlash.giveDataTrackingConsent(activity, true);
        // "100%" is not valid URL encoding, so the note pair is skipped while platform is still
        // kept.
        newsFlash.init(activity, "monsters", "platform=google&note=100%");
        until(newsFlash::isConfigured);

        load("promo", "load_images=true&offer=50%");
        String ads = requests("GET /newsflash/ads").get(0);
        // The init's platform pair is carried into the ads request, but neither pair with a stray
        // % reaches it.
        assertTrue(ads, ads.contains("&platform=google&") && !ads.contains("%"));
    }

    @Test
    public void loadDownloadsChecksAndCachesTheImagesQueuesTheNextLoadAndReusesTheCacheAfterARestart() throws Exception {
        init();
        // The later loads wait, and are served in turn
        newsFlash.load("promo", "load_images=true", delegate);
        newsFlash.load("carousel", "load_images=true", delegate);
        newsFlash.load("unknown", "load_images=true", delegate);
        until(() -> delegate.events.contains("json failed unknown: Result was null"));
        // Each load runs json, then images in index order, then complete, before the next queued
        // load starts; an unknown placement answers with no result.
        assertEquals(Arrays.asList("json promo", "image promo 0", "image promo 1", "complete promo",
                "json carousel", "image carousel 0", "image carousel 1", "image carousel 2", "complete carousel",
                "json failed unknown: Result was null"), delegate.events);
        NativeAd green = newsFlash.getNativeAd("promo", 1);
        assertTrue(green.getMainImgLocal());
        // The cached file's hash matches the service's hash of the source image.
        assertTrue(LocalFileManager.verifyFileHash(new File(green.getMainImgUri()), service.md5("img/ad2.png")));
        // The carousel's first two images were on disk already
        assertEquals(3, requests("GET /newsflash/assets/img/").size());

        delegate.events.clear();
        newsFlash.load("promo", "load_images=true", delegate);
        // A placement already loaded completes at once from memory, before the call returns and
        // with no new downloads.
        assertEquals(Arrays.asList("complete promo"), delegate.events);

        forgetSingletons();
        newsFlash = NewsFlash.getInstance();
        init();
        delegate.events.clear();
        load("promo");
        // After the restart the ads are asked for again, but the images on disk are reused, so
        // there are still three image fetches.
        assertEquals(2, requests("GET /newsflash/ads?placement=promo&").size());
        assertEquals(3, requests("GET /newsflash/assets/img/").size());
        assertTrue(newsFlash.getNativeAd("promo", 1).getMainImgLocal());
    }

    @Test
    public void cachedPlacementLoadsItsMissingImagesAndEndsItsRequest() throws Exception {
        init();
        // The second ad's image is on disk already, the first one's is not
        load("broken");
        // Without load_images the load completes with no downloads, so only the ad whose file
        // exists is local.
        newsFlash.load("promo", "", delegate);
        until(() -> delegate.events.contains("complete promo"));
        assertFalse(newsFlash.getNativeAd("promo", 0).getMainImgLocal());
        assertTrue(newsFlash.getNativeAd("promo", 1).getMainImgLocal());

        delegate.events.clear();
        newsFlash.load("promo", "load_images=true", delegate);
        newsFlash.load("carousel", "load_images=true", delegate);
        until(() -> delegate.events.contains("complete carousel"));
        // Loading a placement already held still downloads its missing images and ends with
        // complete, which lets the queued carousel load run.
        assertEquals(Arrays.asList("image promo 0", "image promo 1", "complete promo"), delegate.events.subList(0, 3));
        assertTrue(newsFlash.getNativeAd("promo", 0).getMainImgLocal());
    }

    @Test
    public void badChecksumServerErrorAndEmptyPlacementNameFailToTheDelegate() throws Exception {
        init();
        load("broken");
        // The image that fails its checksum is reported with its index, and the load goes on to
        // the next image and completes.
        assertEquals(Arrays.asList("json broken", "image failed broken 0: main image does not match its checksum",
                "image broken 1", "complete broken"), delegate.events);
        assertNull(newsFlash.getNativeAdById("broken", 301));

        delegate.events.clear();
        newsFlash.load("unknown", "load_images=true", delegate);
        until(() -> !delegate.events.isEmpty());
        assertEquals(Arrays.asList("json failed unknown: Result was null"), delegate.events);

        delegate.events.clear();
        newsFlash.load("", "load_images=true", delegate);
        // An empty placement is rejected before the call returns.
        assertEquals(Arrays.asList("json failed : Placement string is empty"), delegate.events);
    }

    @Test
    public void fullScreenAdShowsItsImageOneAtATimeAndClosesByItsButtonOrBack() throws Exception {
        init();
        load("promo");
        delegate.events.clear();
        newsFlash.show(newsFlash.getNativeAd("promo", 0));
        // A second show while an ad is open waits its turn; the first ad's 60-pixel image is the
        // one on screen.
        newsFlash.show(newsFlash.getNativeAd("promo", 1));
        assertEquals(60, width(view("fullscreenview_mainImg").getBackground()));
        // The close image is the server's asset
        ImageView close = view("fullscreenview_closeBtn");
        assertEquals(32, width(close.getDrawable()));
        assertEquals(View.VISIBLE, view("fullscreenview_actionBtn").getVisibility());

        close.performClick();
        // Closing the first ad brings up the waiting second one, with its 62-pixel image.
        assertEquals(62, width(view("fullscreenview_mainImg").getBackground()));
        // Back closes an open ad and returns true; with nothing open it returns false.
        assertTrue(newsFlash.onBackPressed());
        assertNull(view("fullscreenview_native"));
        assertFalse(newsFlash.onBackPressed());
        assertEquals(Arrays.asList("NETWORK_SHOW {\"id\":101,\"placement\":\"promo\"}", "NETWORK_DISMISS {\"id\":101,\"placement\":\"promo\"}",
                "NETWORK_SHOW {\"id\":102,\"placement\":\"promo\"}", "NETWORK_DISMISS {\"id\":102,\"placement\":\"promo\"}"), delegate.events);
        // Two shown ads give two posted reports.
        until(() -> requests("POST /newsflash/report").size() == 2);
    }

    @Test
    public void carouselShowsTheAdsTextsButtonsAndTimerAndATappedThumbnailsAd() throws Exception {
        init();
        load("carousel");
        // The carousel holds the shown ad and the ones after it
        newsFlash.show(newsFlash.getNativeAd("carousel", 1));
        // Runs what the show posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(62, width(view("fullscreenselectcarousel_mainImg").getBackground()));
        assertEquals("Green Monster", text("fullscreenselectcarousel_title"));
        assertEquals("Sings loud", text("fullscreenselectcarousel_description"));
        assertTrue(text("fullscreenselectcarousel_timer"), text("fullscreenselectcarousel_timer").startsWith("Ends in "));
        // This ad hides the first action button, while the other two carry its labels.
        assertEquals(View.GONE, view("fullscreenselectcarousel_actionBtn1").getVisibility());
        assertEquals("Buy", text("fullscreenselectcarousel_actionBtn2Text"));
        assertEquals("Info", text("fullscreenselectcarousel_actionBtn3Text"));

        HorizontalListView thumbnails = view("fullscreenselectcarousel_scrollList");
        // Two thumbnails, for the shown ad 1 and for ad 2 after it; the first is marked as
        // selected.
        assertEquals(2, thumbnails.getChildCount());
        assertEquals(View.VISIBLE, thumbnails.getChildAt(0).findViewById(R.id.selectablecarousel_selected).getVisibility());
        // Tapping a thumbnail switches the main image, the title and the selection to that ad.
        thumbnails.getChildAt(1).performClick();
        assertEquals(64, width(view("fullscreenselectcarousel_mainImg").getBackground()));
        assertEquals("Orange Monster", text("fullscreenselectcarousel_title"));
        assertEquals(View.VISIBLE, thumbnails.getChildAt(1).findViewById(R.id.selectablecarousel_selected).getVisibility());

        view("fullscreenselectcarousel_actionBtn3").performClick();
        // The third button opens its URL and closes the carousel.
        assertEquals("https://store.invalid/orange-info", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(view("fullscreenselectcarousel_native"));
        until(() -> requests("POST /newsflash/report").size() == 3);
        // The third post carries the creative of the tapped ad, 203, not of the ad first shown.
        assertEquals("203", posted("/newsflash/report", 2).get("creative"));
        assertEquals("1", posted("/newsflash/report", 2).get("button_index"));

        // The first ad turns the carousel on without a number of ads: it shows alone
        newsFlash.show(newsFlash.getNativeAd("carousel", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue Monster", text("fullscreenselectcarousel_title"));
        // With no thumbnails, the scroll list is empty.
        assertEquals(0, ((HorizontalListView) view("fullscreenselectcarousel_scrollList")).getChildCount());
    }

    @Test
    public void impressionClickAndDeletePostTheAdsReportParamsAndTheClickOpensItsUrl() throws Exception {
        init();
        load("promo");
        newsFlash.reportNativeAdImpression(101, "promo");
        newsFlash.reportNativeAdClick(101, "promo", 1);
        newsFlash.reportNativeAdDelete(102, "promo");
        // The click opens the ad's link at once as an ACTION_VIEW activity, before any post has
        // been made.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.invalid/blue-more", opened.getDataString());

        // This prefix matches both paths: two reports and one delete.
        until(() -> requests("POST /newsflash/").size() == 3);
        // TreeMap sorts the form fields so the printed order is fixed; both ads carry campaign 7.
        assertEquals("{action=impression, campaign=7, creative=101}", new TreeMap<>(posted("/newsflash/report", 0)).toString());
        // The click adds the button index it was given.
        assertEquals("{action=click, button_index=1, campaign=7, creative=101}", new TreeMap<>(posted("/newsflash/report", 1)).toString());
        assertEquals("{action=delete, campaign=7, creative=102}", new TreeMap<>(posted("/newsflash/delete", 0)).toString());
    }

    @Test
    public void adsAreFoundByPlacementAndIndexByIdAndAsPlacementJson() throws Exception {
        init();
        load("promo");
        NativeAd green = newsFlash.getNativeAd("promo", 1);
        assertEquals(102, green.getUniqueId());
        assertSame(green, newsFlash.getNativeAdById("promo", 102));
        // Index 2 is past the two promo ads, id 103 is not among them, and another placement holds
        // nothing.
        assertNull(newsFlash.getNativeAd("promo", 2));
        assertNull(newsFlash.getNativeAdById("promo", 103));
        assertNull(newsFlash.getNativeAd("other", 0));

        JSONArray placement = new JSONArray(newsFlash.getNativePlacementJson("promo"));
        assertEquals(2, placement.length());
        // The JSON gives the id as a string, and main_path is the same local path as the ad's
        // image.
        assertEquals("102", placement.getJSONObject(1).getString("id"));
        assertEquals("Green", placement.getJSONObject(1).getString("title"));
        assertEquals(green.getMainImgUri(), placement.getJSONObject(1).getString("main_path"));
        // An unknown placement gives an empty string, not an empty array.
        assertEquals("", newsFlash.getNativePlacementJson("other"));
    }
}
