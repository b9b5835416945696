package com.almeren.client.android.persistent;

import static com.almeren.client.android.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.almeren.client.android.AnalyticsAgent;
import com.almeren.client.android.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** Survey status checks against the panel API stand-in, and the survey screen. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * Holds the callback's answers in the order they arrive; checkStatus removes each answer it
     * reads, so the list is empty between checks.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private final SurveyStatusCallback callback = answers::add;
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.restartProcess();
        SdkTestSupport.grantLocationInside();
        // setup() takes the activity through create, start and resume, so it can be passed to the
        // checks and launches.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers the panelist of appKey with the stand-in, as the service's start does. */
    private static void registerPanelist(String appKey) {
        PlacedPreferences.setAppKey(app(), appKey);
        PlacedPreferences.setTrackingEnabled(app(), true);
        AnalyticsAgent.getInstance(app(), appKey).start();
        SdkTestSupport.idleEventQueue();
    }

    private boolean checkStatus() throws InterruptedException {
        PlacedAgent.checkSurveyStatus(activity, callback);
        // Waits at most 250 × 20 ms = 5 s, idling the main looper on each pass so an answer posted
        // to it is delivered, and stops as soon as one arrives.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly one answer per check shows that the callback ran once.
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    @Test
    public void aPanelistOfAnAppWithASurveyHasOne() throws Exception {
        registerPanelist(SdkTestSupport.SURVEY_APP_KEY);
        assertTrue(checkStatus());
        assertTrue(PlacedPreferences.getSurveyStatus(app()));
    }

    @Test
    public void otherAppsUnknownPanelistsOrNoNetworkHaveNone() throws Exception {
        registerPanelist("app-without-survey");
        assertFalse(checkStatus());

        SdkTestSupport.restartProcess();
        // Clears the "placed_agent_store" preferences so no panelist is left, then sets a stale
        // true status that the negative check must overwrite.
        app().getSharedPreferences("placed_agent_store", Context.MODE_PRIVATE).edit().clear().commit();
        PlacedPreferences.setSurveyStatus(app(), true);
        assertFalse(checkStatus());
        assertFalse(PlacedPreferences.getSurveyStatus(app()));

        registerPanelist(SdkTestSupport.SURVEY_APP_KEY);
        // A null active network means no connection, so even the survey app must get false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(checkStatus());
    }

    @Test
    public void withoutKeyTrackingOrGeometryTheAnswerIsFalseAtOnce() {
        // The three calls cover no key, then a key without tracking, then a key and tracking with
        // a location other than the one set in setUp; each answers at once with no looper idling.
        PlacedAgent.checkSurveyStatus(activity, callback);
        PlacedPreferences.setAppKey(app(), SdkTestSupport.SURVEY_APP_KEY);
        PlacedAgent.checkSurveyStatus(activity, callback);
        PlacedPreferences.setTrackingEnabled(app(), true);
        SdkTestSupport.grantLocation(51.5, -0.1);
        PlacedAgent.checkSurveyStatus(activity, callback);
        assertEquals(List.of(false, false, false), answers);
    }

    private PlacedSurveyActivity launchSurvey() {
        PlacedPreferences.setAppKey(app(), SdkTestSupport.SURVEY_APP_KEY);
        PlacedPreferences.setTrackingEnabled(app(), true);
        PlacedPreferences.setSurveyStatus(app(), true);
        PlacedAgent.launchSurveyActivity(activity);
        // The launch clears the survey flag before the activity is even built.
        assertFalse(PlacedPreferences.getSurveyStatus(app()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacedSurveyActivity.class.getName(), started.getComponent().getClassName());
        // Builds the started intent into a running activity so that its WebView exists.
        return Robolectric.buildActivity(PlacedSurveyActivity.class, started).setup().get();
    }

    private static WebView webView(PlacedSurveyActivity survey) {
        android.view.ViewGroup content = survey.findViewById(android.R.id.content);
        // Assumes the content view's first child is a LinearLayout whose first child is the
        // WebView; a layout change in the survey activity breaks this helper.
        return (WebView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theSurveyOpensWithTheEncryptedTokenAndClosesOnItsSignals() throws Exception {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), SdkTestSupport.SURVEY_APP_KEY);
        PlacedSurveyActivity survey = launchSurvey();
        WebView webView = webView(survey);
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "https://www.survey-host.example/survey?token=";
        assertTrue(url, url.startsWith(prefix));
        // The token is URL-encoded Base64; decoded, it must be 256 bytes long.
        String token = URLDecoder.decode(url.substring(prefix.length()), "utf-8");
        assertEquals(256, android.util.Base64.decode(token, 0).length);
        // The string that isInitialized() returns must not appear in the token as plain text.
        assertFalse(token.contains(agent.isInitialized()));

        for (String signal : new String[] {"placed://survey-complete", "placed://survey-close", "placed://survey-delete"}) {
            survey = launchSurvey();
            // Setting the flag back to true before each signal lets the next assertion show that
            // the signal cleared it.
            PlacedPreferences.setSurveyStatus(app(), true);
            // Calling onPageStarted with the signal URL acts as the WebView navigating to it.
            shadowOf(webView(survey)).getWebViewClient().onPageStarted(webView(survey), signal, null);
            assertTrue(signal, survey.isFinishing());
            assertFalse(signal, PlacedPreferences.getSurveyStatus(app()));
        }
    }

    @Test
    public void theVendorAddressOpensOutsideOtherAddressesStayInside() {
        PlacedSurveyActivity survey = launchSurvey();
        WebView webView = webView(survey);
        // True means the client handled the vendor address itself by starting an outside activity
        // with it; false for the survey host leaves the page in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.sdk-vendor.example"));
        assertEquals("http://www.sdk-vendor.example", shadowOf(survey).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.survey-host.example/next"));
    }

    @Test
    public void withoutTrackingNoSurveyOpens() {
        PlacedPreferences.setAppKey(app(), SdkTestSupport.SURVEY_APP_KEY);
        PlacedAgent.launchSurveyActivity(activity);
        // With tracking never enabled, the launch must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
