/*
 * Checks launchIntent's three outcomes: 0 when nothing resolves or the URI is empty, -1 when an
 * intent URI fails to parse, and 1 when it starts an activity.
 */
package com.kwad.sdk.download;

import static com.kwad.sdk.download.IntentLauncher.launchIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {
    @Test
    public void launchIntentResults() {
        Application app = RuntimeEnvironment.getApplication();
        String uri = "market://details?id=g";
        assertEquals(0, launchIntent(app, "", null));
        // Nothing resolves this market URI yet, so the result is 0.
        assertEquals(0, launchIntent(app, uri, "g"));
        assertEquals(-1, launchIntent(app, "#Intent;x", null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "g";
        info.activityInfo.name = "g.A";
        Intent want = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("g");
        // Only a VIEW intent for this market URI restricted to package g resolves, to activity
        // g.A.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(want, info);
        // The intent URI also names action X, component h/.B and a selector, yet the call is
        // expected to return 1.
        assertEquals(1, launchIntent(app,
                "intent://details?id=g#Intent;action=X;scheme=market;component=h/.B;SEL;action=Y;end", "g"));
        // The started intent carries FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());
    }
}
