/*
 * Robolectric tests for the Belvovik ad SDK against a local JDK HttpServer that records every
 * request URI and answers with a fixed HTML page or a bare status. Banners and interstitials reach
 * it through the SDK's overwritten base URL, and the conversion tracker reaches it by using it as
 * the HTTP proxy. Tests decode the recorded query strings, then call the created WebView's client
 * by hand to fire page-loaded and link events. Listener events are checked in order.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.appspot.sohguanh.AutoLockUnlockAd.R;
import com.belvovik.mobileads.internal.BelvovikAdRequest;
import com.belvovik.mobileads.mraid.MRAIDView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

// The ad and conversion servers are answered from a local HTTP server on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class BelvovikTest {
    private static final String HTML = "<html><body><a href=\"http://ads.test/land\">ad</a></body></html>";
    /**
     * Requests arrive on the server's thread, so a blocking queue hands their URIs to the test
     * thread.
     */
    private final LinkedBlockingQueue<URI> requests = new LinkedBlockingQueue<>();
    /**
     * Listener events are kept as strings in arrival order, and tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The server thread reads this while a test changes it between loads, hence volatile. 200
     * sends the HTML, and any other status sends no body.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String serverUrl;
    private Activity activity;

    private final BelvovikView.AdListener listener = new BelvovikView.AdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdLeftApplication() { events.add("left"); }
        public void onAdFailedToLoad(int error) { events.add("failed " + error); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            byte[] body = HTML.getBytes("UTF-8");
            // A length of -1 sends the headers with no body, as used for 204 and 500.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
        // The base URL is static, so setUp points it at each new server before anything loads.
        BelvovikAdRequest.BELVOVIK_BASEURL = serverUrl;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android grants this normal permission at install; Robolectric leaves that to the test.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // A connected wifi network lets the SDK's network check pass; the failure test clears it
        // later to get error 1.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // These proxy properties are JVM-wide and set by the conversion test, so they are cleared
        // after every test.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Map<String, String> nextQuery() throws Exception {
        URI uri = null;
        // Each poll waits up to 10 ms, and the looper is idled between polls so posted SDK work
        // can go on to send the request.
        for (int i = 0; i < 500 && (uri = requests.poll(10, TimeUnit.MILLISECONDS)) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no request reached the server", uri);
        Map<String, String> query = new HashMap<>();
        // Each pair must contain '=', otherwise kv[1] throws. Values are URL-decoded and keys are
        // not.
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return query;
    }

    private BelvovikBannerView banner() {
        // The banner is inflated without a parent and then set as the content, so it is attached
        // before it loads.
        BelvovikBannerView banner = (BelvovikBannerView) activity.getLayoutInflater().inflate(R.layout.belvovik, null);
        activity.setContentView(banner);
        banner.setAdUnitId("u1");
        banner.setAdListener(listener);
        return banner;
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void bannerLoadsTheAdAndOpensItsLink() throws Exception {
        BelvovikBannerView banner = banner();
        banner.loadAd();
        Map<String, String> query = nextQuery();
        // Every one of these keys must be present, though only some of their values are checked.
        for (String key : "r udid dnt sdk did o sc bn tz dn ct mnc mcc cn iso".split(" ")) {
            assertTrue(key, query.containsKey(key));
        }
        assertEquals("u1", query.get("r"));
        // Compare playServicesGiveTheAdvertisingIdAndItsFlag, where Play Services are installed
        // and udid becomes "ifa:" plus the advertising id.
        assertEquals("sha:", query.get("udid"));
        assertEquals(activity.getPackageName(), query.get("bn"));
        assertEquals("2", query.get("ct"));
        await(() -> banner.getChildCount() == 1);
        WebView webView = (WebView) banner.getChildAt(0);
        // The height is 50 dp in pixels; for example, density 2.0 gives (int) (50 × 2.0) = 100.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), webView.getLayoutParams().height);
        assertEquals(HTML, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // "loaded" is reported only from onPageFinished, which Robolectric's WebView never calls,
        // so the test invokes the client itself.
        assertTrue(events.isEmpty());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, serverUrl);
        assertEquals(List.of("loaded"), events);

        // Returning true keeps the WebView from navigating. The SDK instead reports opened and
        // left, starts a VIEW intent for the link, and sends a further request with the same unit
        // id.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.test/land"));
        assertEquals(List.of("loaded", "opened", "left"), events);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.test/land", browser.getDataString());
        assertEquals("u1", nextQuery().get("r"));
    }

    @Test
    public void bannerReportsEachFailure() throws Exception {
        // Each failure is one loadAd on a fresh banner: 204 gives error 2, 500 gives 3, a refused
        // connection gives 4, and no active network gives 1. No other events may appear.
        status = 204;
        banner().loadAd();
        await(() -> events.contains("failed 2"));
        status = 500;
        banner().loadAd();
        await(() -> events.contains("failed 3"));
        // Binding a socket and then closing it yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            BelvovikAdRequest.BELVOVIK_BASEURL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        banner().loadAd();
        await(() -> events.contains("failed 4"));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        banner().loadAd();
        await(() -> events.contains("failed 1"));
        assertEquals(List.of("failed 2", "failed 3", "failed 4", "failed 1"), events);
    }

    @Test
    public void interstitialLoadsShowsClosesAndLeavesOnALink() throws Exception {
        BelvovikInterstitial interstitial = new BelvovikInterstitial("i1", activity);
        interstitial.setAdListener(listener);
        interstitial.loadAd();
        await(() -> interstitial.isReady);
        assertEquals("i1", nextQuery().get("r"));
        assertEquals(List.of("loaded"), events);

        // The same interstitial is shown twice, first closed by destroying its activity and then
        // left through a link.
        for (String way : new String[] {"close", "link"}) {
            interstitial.showAd();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BelvovikInterstitialActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(HTML, intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML));
            assertTrue(intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_URL).startsWith(serverUrl));
            // The instance id extra is the interstitial's hashCode.
            assertEquals(interstitial.hashCode(), intent.getIntExtra(BelvovikInterstitial.INTERSTTITIAL_INTSANCE_ID, 0));
            ActivityController<BelvovikInterstitialActivity> shown =
                    Robolectric.buildActivity(BelvovikInterstitialActivity.class, intent).setup();
            // The private mraidInterstitial field and its mraidView are reached by reflection to
            // get the WebView.
            WebView webView = ((MRAIDView) field(field(shown.get(), "mraidInterstitial"), "mraidView")).webView;
            // Before the page reports loaded, the web view has no parent; onPageFinished is what
            // gets it attached.
            assertNull(webView.getParent());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, serverUrl);
            assertNotNull(webView.getParent());
            if (way.equals("close")) {
                // Destroying the activity reports closed, and that report may arrive later, so it
                // is awaited.
                shown.pause().stop().destroy();
                await(() -> events.contains("closed"));
            } else {
                // A link starts the browser from the interstitial activity, finishes that
                // activity, and reports left.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.test/land");
                assertEquals("http://ads.test/land", shadowOf(shown.get()).getNextStartedActivity().getDataString());
                assertTrue(shown.get().isFinishing());
                await(() -> events.contains("left"));
            }
        }
        assertEquals(List.of("loaded", "opened", "closed", "opened", "left"), events);
        // Shown and closed with no listener, it must not keep its receiver: the next close is reported once.
        for (BelvovikView.AdListener each : new BelvovikView.AdListener[] {null, listener}) {
            interstitial.setAdListener(each);
            interstitial.showAd();
            Robolectric.buildActivity(BelvovikInterstitialActivity.class, shadowOf(activity).getNextStartedActivity())
                    .setup().pause().stop().destroy();
            // Idling delivers any pending close report before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the second round, with the listener set, adds opened and closed, and closed appears
        // once.
        assertEquals(List.of("loaded", "opened", "closed", "opened", "left", "opened", "closed"), events);
        // An intent without the extras makes the activity throw in create with this message.
        Throwable missing = assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(BelvovikInterstitialActivity.class, new Intent()).create());
        assertEquals("Missing data", missing.getMessage());
    }

    @Test
    public void conversionsAndTheFirstOpenAreReported() throws Exception {
        // With the local server as the HTTP proxy, it receives the tracker's requests whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        BelvovikConversionTracker tracker = new BelvovikConversionTracker(activity);
        tracker.reportConversion("c1", "2.5", "t9");
        Map<String, String> query = nextQuery();
        assertEquals(List.of("c1", "2.5", "t9"), List.of(query.get("campaign"), query.get("payout"), query.get("tid")));
        // A null transaction id leaves tid out of the query.
        tracker.reportConversion("c2", "1", null);
        query = nextQuery();
        assertEquals("c2", query.get("campaign"));
        assertFalse(query.containsKey("tid"));

        // The first open sends fo=1 with the package name as id, then stores a true flag in
        // belvovikSettings under the constant plus the package name.
        tracker.reportAppOpen();
        query = nextQuery();
        assertEquals("1", query.get("fo"));
        assertEquals(activity.getPackageName(), query.get("id"));
        String tracked = BelvovikConversionTracker.INSTALL_TRACKING_FIRSTIME + activity.getPackageName();
        await(() -> activity.getSharedPreferences("belvovikSettings", 0).getBoolean(tracked, false));
        // With that flag set, a second reportAppOpen must send nothing; the 3.5 s wait gives any
        // request time to arrive.
        tracker.reportAppOpen();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());
    }

    @Test
    public void playServicesGiveTheAdvertisingIdAndItsFlag() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registering a package under the Play Services name makes udid carry "ifa:" with the
        // advertising id, and dnt follow limit_ad_tracking.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        banner().loadAd();
        Map<String, String> query = nextQuery();
        assertEquals("ifa:" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), query.get("udid"));
        assertEquals("1", query.get("dnt"));
        // The user's later choice is sent with the next request.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 0);
        banner().loadAd();
        assertEquals("0", nextQuery().get("dnt"));
    }
}
