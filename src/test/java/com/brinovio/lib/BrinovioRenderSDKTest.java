/*
 * Robolectric tests of BrinovioRenderSDK's licence flow. Each test starts LicenceServerStub and
 * empties its request queue. Tests then drive initialisation, private methods and the private
 * nested reply callback through reflection. Requests the server receives are read back as text,
 * and renderer calls as log lines, and both are polled until they appear, because requests run on
 * worker threads.
 */
package com.brinovio.lib;

import static com.brinovio.lib.SdkTestSupport.awaitLog;
import static com.brinovio.lib.SdkTestSupport.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinovio.stubs.LicenceServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The licence check, the licence server's replies and the uploads, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinovioRenderSDKTest {

    private final SdkTestSupport.RecordingCallback callback = new SdkTestSupport.RecordingCallback();

    private final Context context = RuntimeEnvironment.getApplication();

    private final BrinovioRenderSDK sdk = BrinovioRenderSDK.getInstace();

    @Before
    public void startServer() throws Exception {
        LicenceServerStub.start();
        // The queue is cleared after start, so requests left over from earlier tests cannot
        // satisfy awaitRequest.
        LicenceServerStub.REQUESTS.clear();
    }

    @Test
    public void keysThatDoNotDecodeLeaveRenderingOff() throws Exception {
        // Not Base64, then Base64 of bytes that do not decrypt under the SDK's secret.
        for (String key : new String[]{"no key", "bm90IGEga2V5IGF0IGFsbCE="}) {
            sdk.initBrinovioRenderSDK(context, key, callback);
            callback.await("onAuthFailed");
            // -1 from createBrinovioRender means no render was made, because authorisation never
            // succeeded.
            assertEquals(-1, sdk.createBrinovioRender(false));
        }
    }

    @Test
    public void serverRefusalRevokesRightsAfterAdaptationWithItsCookie() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        // authUserPermission is private and is invoked directly, to send the verification request
        // for the key that initBehindLicenceCheck set up.
        Method authUserPermission = BrinovioRenderSDK.class.getDeclaredMethod("authUserPermission", Context.class);
        authUserPermission.setAccessible(true);
        authUserPermission.invoke(sdk, context);

        assertTrue(awaitRequest("POST /AccessCenter/sdk/licenseVerify").contains("\"license\":\"no-key\""));
        callback.await("onAppKeyExpired");
        // The server's reply takes the rights away: the expiry callback fires and creating a
        // render returns -1.
        assertEquals(-1, sdk.createBrinovioRender(false));
        String cookie = context.getSharedPreferences("EPCookies", Context.MODE_PRIVATE).getString("BrinovioCookie", "");
        // The stored cookie is the name=value part of the reply's Set-Cookie header.
        assertTrue(cookie, cookie.startsWith("SESSION="));
        assertTrue(awaitRequest("GET /AccessCenter/sdk/adaptor/").contains("Cookie: " + cookie + " "));

        // The adaptation reply's type is given to the renders created after it is taken in.
        SdkTestSupport.setRights(true);
        int id = -1;
        String adapted = "";
        // The loop polls up to 1000 times at 10 ms, about ten seconds. Each time it creates a
        // render, until the newest renderer log line shows adaptation type 1 for that render's id.
        for (int i = 0; i < 1000 && !adapted.equals("EpSetAdaptationType type=1 id=" + id); i++) {
            Thread.sleep(10);
            id = sdk.createBrinovioRender(false);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("eapilrender");
            adapted = logs.get(logs.size() - 1).msg;
        }
        assertEquals("EpSetAdaptationType type=1 id=" + id, adapted);
    }

    @Test
    public void expiredDeadlineRevokesRightsAndLaterOneKeepsThem() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        // The reply callback is a private inner class, so its constructor takes the SDK instance
        // as its only argument.
        Constructor<?> replies = Class.forName(BrinovioRenderSDK.class.getName() + "$BrinovioHttpCallback")
                .getDeclaredConstructor(BrinovioRenderSDK.class);
        replies.setAccessible(true);
        IHttpCallback httpCallback = (IHttpCallback) replies.newInstance(sdk);

        // Without a context no adaptation request is made.
        httpCallback.onResponse("AuthiPermission", "{\"code\":0,\"deadline\":\"2999-01-01 00:00:00\"}", null);
        // Code 0 with a far-future deadline keeps the rights, so a positive render id comes back.
        assertTrue(sdk.createBrinovioRender(false) > 0);
        // Code 0 with a deadline already past revokes the rights.
        httpCallback.onResponse("AuthiPermission", "{\"code\":0,\"deadline\":\"2000-01-01 00:00:00\"}", null);
        callback.await("onAppKeyExpired");
        assertEquals(-1, sdk.createBrinovioRender(false));
    }

    @Test
    public void templateIsLoadedAndUploadedAndEmptyOneFails() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        BrinovioRender render = new BrinovioRender(context);
        render.initRender();

        render.setVideoType("eid-7", "{\"lens\":2}");
        // The renderer logs the template content it was given and type 2 for it.
        awaitLog("EpLoadTemplate content={\"lens\":2} type=2");
        String upload = awaitRequest("-> 1 events [template]");
        // Loading the template also uploads one template event that carries the eid.
        assertTrue(upload, upload.contains("\"eid\":\"eid-7\""));

        render.setVideoType("eid-7", "");
        // An empty template is reported through onLoadTemplateFailed.
        callback.await("onLoadTemplateFailed");
    }

    @Test
    public void thirtyUsageEventsAreUploadedAndClearedOnCodeZero() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        BrinovioRender render = new BrinovioRender(context);
        render.initRender();
        // Matches an upload line from LicenceServerStub that gives the event count and whose
        // events include renderModel.
        Pattern uploaded = Pattern.compile("-> (\\d+) events \\[.*renderModel");
        Matcher events = null;
        // Up to 200 rounds of 20 ms each. Every round switches to wide screen, then empties the
        // request queue until an upload of such events turns up.
        for (int i = 0; i < 200 && events == null; i++) {
            render.renderWideScreen();
            Thread.sleep(20);
            String request;
            while (events == null && (request = LicenceServerStub.REQUESTS.poll()) != null) {
                Matcher matcher = uploaded.matcher(request);
                events = matcher.find() ? matcher : null;
            }
        }
        // At least 30 events in a single upload.
        assertTrue(events != null && Integer.parseInt(events.group(1)) >= 30);

        // mActionList is the SDK's private list of events waiting to be sent, read through
        // reflection; it must drop below 30 once the upload is answered.
        Field actions = BrinovioRenderSDK.class.getDeclaredField("mActionList");
        actions.setAccessible(true);
        List<?> actionList = (List<?>) actions.get(sdk);
        for (int i = 0; i < 500 && actionList.size() >= 30; i++) {
            Thread.sleep(10);
        }
        assertTrue(actionList.size() < 30);
    }

    @Test
    public void failedRequestCallsNothingBack() throws Exception {
        final StringBuilder replies = new StringBuilder();
        // The URL's host cannot be reached from the test, so the request fails with an IOException
        // on its worker thread.
        HttpUtils.getHttpUtil("https://license.render-vendor.example:7081/AccessCenter/sdk/action", "[]",
                (type, result, context) -> replies.append(result), "/AccessCenter/sdk/action", context).httpPost();
        // The loop polls the HttpUtils log tag for about ten seconds, until the failure is logged.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag(HttpUtils.class.getName()).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag(HttpUtils.class.getName()).get(0).msg.contains("failed"));
        // The callback was never called, so a failed request hands no result back.
        assertEquals("", replies.toString());
    }
}
