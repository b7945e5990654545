/*
 * Robolectric tests that drive BrinovioPanoViewWrapper with ShadowMediaPlayer. Before each test,
 * the SDK is set up behind the licence check through SdkTestSupport, two sources are registered,
 * and every MediaPlayer created is recorded with wrong-state calls emulated. Tests advance the
 * main looper so asynchronous preparation can finish. They reach the view's renderer through its
 * private mRenderer field, then wait for renderer log lines and callbacks with SdkTestSupport's
 * helpers, because those calls arrive asynchronously.
 */
package com.brinovio.lib;

import static com.brinovio.lib.SdkTestSupport.awaitLog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Panoramic video in a BrinovioPanoViewWrapper, with the host's media registered through
 * ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinovioPanoViewWrapperTest {

    private static final String LOCAL = "file:///sdcard/pano.mp4";

    private static final String REMOTE = "https://media.example/pano.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SdkTestSupport.RecordingCallback callback = new SdkTestSupport.RecordingCallback();

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void registerMedia() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        // MediaInfo(60000, 100) gives each source a 60000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(LOCAL)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(REMOTE), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls made in a wrong state act as they would on a device, instead of
            // being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Every created player is kept, so a test can reach the listeners of the newest one.
            players.add(player);
        });
    }

    private static void idle() {
        // 200 ms is past the 100 ms preparation delay, so onPrepared has run and playback has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void localAndRemoteVideosPlayPauseResumeAndRelease() {
        for (String video : new String[]{LOCAL, REMOTE}) {
            BrinovioPanoViewWrapper wrapper = new BrinovioPanoViewWrapper(context, "{}", video, new GLSurfaceView(context));
            // Not playing yet, because preparation is asynchronous and the looper has not moved.
            assertFalse(wrapper.isPlaying());
            idle();
            assertTrue(video, wrapper.isPlaying());
            wrapper.onPause();
            assertFalse(wrapper.isPlaying());
            wrapper.onResume();
            assertTrue(wrapper.isPlaying());
            wrapper.releaseResources();
            // After release the wrapper hands out no player, so each pass of the loop builds a new
            // one.
            assertNull(wrapper.getMediaPlayer());
        }
    }

    @Test
    public void unreadableVideoIsNotPlayed() {
        String broken = "file:///sdcard/broken.mp4";
        // addException makes setDataSource throw this IOException for the source, so idling the
        // looper never starts playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(broken)), new IOException("unreadable"));
        BrinovioPanoViewWrapper wrapper = new BrinovioPanoViewWrapper(context, "{}", broken, new GLSurfaceView(context));
        idle();
        assertFalse(wrapper.isPlaying());
    }

    @Test
    public void videoSizeReachesTheRendererWhenAFrameIsDrawn() throws Exception {
        GLSurfaceView view = new GLSurfaceView(context);
        new BrinovioPanoViewWrapper(context, "{}", LOCAL, view);
        int id = SdkTestSupport.lastRenderId();
        // GLSurfaceView keeps its renderer in a private field, read here so the GL callbacks can
        // be called by hand in the order a GL thread would use: created, changed, then draw.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        idle();
        // The host's decoder reports the video's size, as MediaPlayer does once it knows it.
        MediaPlayer player = players.get(players.size() - 1);
        // MediaPlayer's private listener field is read so a size report can be sent directly to
        // the wrapper.
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        sizeListener.onVideoSizeChanged(player, 3840, 1920);
        renderer.onDrawFrame(null);
        // The 3840x1920 size reaches the renderer's texture call on the next draw, tagged with the
        // id captured right after construction.
        awaitLog("EpTranslateTextureForMediaplayer w=3840 h=1920 id=" + id);
        callback.await("onRenderFirstFrameSuccess");
    }

    @Test
    public void renderIsMadeAgainAfterItsContextIsDestroyed() throws Exception {
        GLSurfaceView view = new GLSurfaceView(context);
        BrinovioPanoViewWrapper wrapper = new BrinovioPanoViewWrapper(context, "{}", LOCAL, view);
        int id = SdkTestSupport.lastRenderId();
        BrinovioMediaRender renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The view drops its context on pause, then the render is initialised again.
        renderer.destroyContext(new SdkTestSupport.Egl(), null, null);
        // The destroy is logged under the old id before a new render is made.
        awaitLog("EpRendererDestroy id=" + id);
        renderer.initRender();
        int again = SdkTestSupport.lastRenderId();
        // A different id shows that initRender made a new render instead of reusing the destroyed
        // one.
        assertNotEquals(id, again);
        wrapper.renderBallType();
        // Ball mode is player type 0 and is logged under the new id, so the wrapper sends its
        // calls to the render made again.
        awaitLog("EpSetPlayerType type=0 id=" + again);
    }

    @Test
    public void renderCallsReachTheRenderer() throws Exception {
        BrinovioPanoViewWrapper wrapper = new BrinovioPanoViewWrapper(context, "{}", LOCAL, new GLSurfaceView(context));
        int id = SdkTestSupport.lastRenderId();
        wrapper.renderFourScreenType();
        wrapper.renderButtonDown(5, 6);
        wrapper.renderSetCanZoom(BrinovioPlayerType.RENDERBALL, false);
        // An empty path makes the first screenshot fail, while the second path under the temporary
        // folder succeeds and gives onSaveFileSuccess.
        wrapper.renderSaveScreenShot("", false);
        wrapper.renderSaveScreenShot(folder.getRoot() + "/shot.ppm", false);
        awaitLog("EpSetPlayerType type=6 id=" + id);
        awaitLog("EpOnLButtonDown x=5 y=6 id=" + id);
        // RENDERBALL is sent as type 0, and false as state 0.
        awaitLog("EpSetCanZoom type=0 state=0 id=" + id);
        callback.await("onSaveFileSuccess");
        // The empty path's failure is logged with a message: a device's Log throws on null.
        assertNotNull(ShadowLog.getLogsForTag(BrinovioMediaRender.class.getName()).get(0).msg);

        wrapper.renderPanoMakerStratThread();
        // Quitting returns true only while the maker thread runs, so a second quit finds none and
        // returns false.
        assertTrue(wrapper.renderPanoMakerQuitThread());
        assertFalse(wrapper.renderPanoMakerQuitThread());
    }
}
