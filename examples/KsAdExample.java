/*
 * Drives the interaction-ad SDK under Robolectric against the local ad server: one h5 position and
 * one download position, each loaded, shown and watched to its end card. show loads a position's
 * ad through AdRequestManagerImpl, records its callbacks into events, starts the video page and
 * advances the clock second by second. The download phase taps the end bar, waits for its label to
 * change, reads the file the download resolver maps the APK URL to, then taps again to see which
 * activity starts. printHits prints only the server hits not printed before, tracked by hitsShown.
 */
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.record;
import static testhost.Host.startNext;
import static testhost.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import adserver.AdServer;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.R;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.page.KsVideoAdActivity;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.AdRequestManagerImpl;
import com.kwad.sdk.widget.AwardWebviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's part, under Robolectric as the Android host: init the SDK against the ad server
 * stand-in, load an interaction ad for an h5 position and a download position, and show each.
 * Run: mvn -q test -Dtest=KsAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class KsAdExample {
    /**
     * Load markers and listener callback names; waitFor polls this list from the test thread.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    /**
     * Count of server hits already printed; printHits starts from here.
     */
    private int hitsShown;

    @Test
    public void run() throws Exception {
        server = AdServer.start();
        // The video file is a placeholder: tell the host's MediaPlayer it lasts 7 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7_000, 0));
        // Must run before any ad request: it stores the application context, the product ID and
        // the API URL, and sets up downloads.
        KsAdSDK.init(RuntimeEnvironment.getApplication(), "90001", server.baseUrl() + "/ksad/api", true);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id, which the SDK fills into the tracking URLs' macros.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1be2d04417");

        System.out.println("== position 10001 (h5 ad)");
        KsVideoAdActivity page = show(app, 10001);
        // The h5 ad opens an AwardWebviewPage; its url extra is the page it loads.
        System.out.println("  opened " + startNext(AwardWebviewPage.class).getIntent().getStringExtra("url"));
        page.findViewById(R.id.ksad_video_close).performClick();
        printHits();

        System.out.println("== position 10002 (download ad)");
        // Granted only before the download position, so the h5 position ran without this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KsVideoAdActivity downloadPage = show(app, 10002);
        TextView bar = downloadPage.findViewById(R.id.ksad_playendbar);
        System.out.println("  tap the end bar: " + bar.getText());
        bar.performClick();
        // Polls until the bar shows this label, and only then reads the downloaded file's size.
        waitFor(() -> bar.getText().toString().contains("立即安装"));
        System.out.println("  bar: " + bar.getText());
        // The local file is found through the download resolver KsAdSDK holds, given the same URL
        // the server serves the APK at.
        File apk = new File(KsAdSDK.getProxyForDownload().resolveUrl(server.baseUrl() + "/files/game.apk"));
        System.out.println("  " + apk.getName() + " downloaded: " + apk.length() + " bytes");
        bar.performClick();
        // getNextStartedActivity removes the intent it returns, so each print shows a new start.
        System.out.println("  tap again: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        downloadPage.findViewById(R.id.ksad_video_close).performClick();
        printHits();
        server.close();
    }

    /** Loads the position's interaction ad, shows it and lets the clock run to the end card. */
    private KsVideoAdActivity show(Activity app, long posId) throws Exception {
        // Filled by the load callback; read after the wait below.
        List<IInteractionAd> ads = new ArrayList<>();
        new AdRequestManagerImpl().loadInteractionAd(new AdScene(posId), (result, msg, list) -> {
            System.out.println("  loaded result=" + result + " msg=" + msg + " ads=" + list.size());
            ads.addAll(list);
            // The marker the wait below matches, e.g. "loaded 10002".
            events.add("loaded " + posId);
        });
        waitFor(() -> events.contains("loaded " + posId));
        // Uses the first ad, so the position must return at least one.
        IInteractionAd ad = ads.get(0);
        System.out.println("  isAdEnable " + ad.isAdEnable());
        // Listener calls are printed and kept in events along with the load markers.
        ad.setAdInteractionListener(record(IInteractionAd.AdInteractionListener.class, call -> {
            System.out.println("  event " + call);
            events.add(call);
        }));
        ad.showInteractionAd(app);
        KsVideoAdActivity page = startNext(KsVideoAdActivity.class);
        TextView timeCount = page.findViewById(R.id.ksad_video_timecount);
        View close = page.findViewById(R.id.ksad_video_close);
        // A fixed eight one-second steps, one more than the 7 s media duration set in run,
        // printing the countdown and whether close is visible yet.
        for (int second = 0; second < 8; second++) {
            System.out.println("  countdown " + timeCount.getText() + (close.getVisibility() == View.VISIBLE ? ", close shown" : ""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        printHits();
        return page;
    }

    private void printHits() throws InterruptedException {
        // Gives tracker requests on background threads time to reach the server before reading
        // hits.
        Thread.sleep(300);
        List<String> hits = server.hits();
        for (String hit : hits.subList(hitsShown, hits.size())) {
            System.out.println("  server hit " + hit);
        }
        hitsShown = hits.size();
    }
}
