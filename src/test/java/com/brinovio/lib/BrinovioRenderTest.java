/*
 * Robolectric tests of BrinovioRender used without a view. Before each test the SDK is set up
 * behind the licence check, and a render is created and initialised, with its id taken from
 * SdkTestSupport. An inner BrinovioGLSurfaceRender is also made, so GL callbacks can be called by
 * hand. Each test calls render methods, then waits for renderer log lines that name the call, its
 * arguments and the render id, or for callbacks recorded by RecordingCallback. The calls are
 * asynchronous, so tests wait with awaitLog instead of checking at once.
 */
package com.brinovio.lib;

import static com.brinovio.lib.SdkTestSupport.awaitLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.brinovio.dao.BrinovioCenterRange;
import com.brinovio.dao.BrinovioDynamicDetectio;
import com.brinovio.dao.BrinovioPanoramaCoordinate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * BrinovioRender, for apps that decode frames themselves, through the SDK to the renderer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinovioRenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SdkTestSupport.RecordingCallback callback = new SdkTestSupport.RecordingCallback();

    private BrinovioRender render;

    /**
     * An inner class, made from this render, so its GL callbacks act on this render.
     */
    private BrinovioRender.BrinovioGLSurfaceRender gl;

    private int id;

    @Before
    public void initRender() throws Exception {
        SdkTestSupport.initBehindLicenceCheck(callback);
        render = new BrinovioRender(RuntimeEnvironment.getApplication());
        render.initRender();
        // Log lines are matched against this id, which shows that calls reach this render and no
        // other.
        id = SdkTestSupport.lastRenderId();
        gl = render.new BrinovioGLSurfaceRender();
    }

    @Test
    public void glCallbacksReachTheRendererAndUnInitDestroysIt() throws Exception {
        // createContext is left out: EGL10's constants load the device's EGL, which the host lacks.
        BrinovioRender.BrinovioGLContextFactory factory = render.new BrinovioGLContextFactory();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 640, 480);
        gl.onDrawFrame(null);
        // Only the prefix is matched, because the adaptation type is whatever value the SDK holds
        // at this point.
        awaitLog("EpSetAdaptationType type=");
        awaitLog("EpInitOpenGL id=" + id);
        awaitLog("EpSetWindowSize w=640 h=480 id=" + id);
        awaitLog("EpRender id=" + id);

        render.unInitRender();
        factory.destroyContext(new SdkTestSupport.Egl(), null, null);
        awaitLog("EpUnitOpenGL id=" + id);
        // unInitRender logs the GL teardown, and destroyContext then destroys the renderer itself,
        // both under the same id.
        awaitLog("EpRendererDestroy id=" + id);
    }

    @Test
    public void rgbaFrameGivesFirstFrameCallback() throws Exception {
        gl.onDrawFrame(null);
        // 2x2 pixels at 4 bytes each make 16 bytes, as the logged length shows.
        render.renderTranslateRGBAData(new byte[2 * 2 * 4], 2, 2);
        awaitLog("EpTranslateRGBAData length=16 w=2 h=2 id=" + id);
        gl.onDrawFrame(null);
        // The callback is awaited only after a draw that follows the RGBA data.
        callback.await("onRenderFirstFrameSuccess");
    }

    @Test
    public void screenshotAsBitmapHasTheFramesPixelsAndToFileIsWritten() throws Exception {
        // A Y plane of 2x1 pixels, so two grey pixels.
        render.renderTranslateYUVData(new byte[]{(byte) 0x40, (byte) 0xc0, 0}, 2, 1);
        render.renderGetScreenShotWithOutSave(false);
        Bitmap bitmap = callback.awaitBitmap();
        assertEquals(2, bitmap.getWidth());
        assertEquals(1, bitmap.getHeight());
        ByteBuffer pixels = ByteBuffer.allocate(8);
        bitmap.copyPixelsToBuffer(pixels);
        // Each grey pixel comes back as RGBA, with R, G and B equal to its Y byte and alpha 0xff:
        // 0x40 gives 40 40 40 ff, and 0xc0 gives c0 c0 c0 ff.
        assertArrayEquals(new byte[]{0x40, 0x40, 0x40, (byte) 0xff, (byte) 0xc0, (byte) 0xc0, (byte) 0xc0, (byte) 0xff},
                pixels.array());

        File file = new File(folder.getRoot(), "shot.ppm");
        render.renderSaveScreenShot(file.getPath(), true);
        callback.await("onSaveFileSuccess");
        // A binary PPM: "P6", then "2 1" for width and height, then "255" as the largest value,
        // each on its own line, making 11 header bytes. Then come 3 bytes per pixel with alpha
        // dropped, 6 bytes for the two pixels, 17 in all.
        byte[] expected = {'P', '6', '\n', '2', ' ', '1', '\n', '2', '5', '5', '\n', 0x40, 0x40, 0x40,
                (byte) 0xc0, (byte) 0xc0, (byte) 0xc0};
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void picturesThatDoNotConvertAreHandedOnAsNull() {
        List<Object> pictures = new ArrayList<>();
        BrinovioCallback nativeCallback = new BrinovioCallback();
        // Messages are handled on the main looper, so the test must idle it before checking the
        // list.
        nativeCallback.addHandler(new Handler(Looper.getMainLooper(), message -> pictures.add(message.obj)));
        // Fewer than four bytes a pixel, then no bytes at all.
        nativeCallback.onSaveScreenCallback(BrinovioCallback.EP_SAVE_SCREEN_CALLBACK_ID, new byte[3], 2, 2);
        nativeCallback.onMarkerPicCallback(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both failures still post a message, with null as its object, so anything that receives
        // pictures must accept null.
        assertEquals(Arrays.asList(null, null), pictures);
    }

    @Test
    public void displayModesReachTheRendererAsPlayerTypes() throws Exception {
        render.renderBallType();
        render.renderSmallPlant();
        render.renderWideScreen();
        render.renderVR();
        render.renderTwoScreenType();
        render.renderThreeScreenType();
        render.renderFourScreenType();
        // The calls map in order to player types 0, 1, 2, 3, 5, 7 and 6: ball, small planet, wide
        // screen, VR, two-, three- and four-screen. None of these modes uses type 4.
        for (int type : new int[]{0, 1, 2, 3, 5, 7, 6}) {
            awaitLog("EpSetPlayerType type=" + type + " id=" + id);
        }
    }

    @Test
    public void interactionOverlaysAndViewSettingsReachTheRenderer() throws Exception {
        render.renderButtonDown(10, 20);
        render.renderButtonMove(30, 40);
        render.renderButtonUp();
        // The short delta reaches the renderer unchanged, sign included.
        render.renderButtonScale((short) -3);
        render.renderRotateVR(1, 2, 3);
        render.renderSetRotateVROffset(4, 5, 6);
        BrinovioDynamicDetectio box = new BrinovioDynamicDetectio();
        box.setTopLeftCornerX(0.25f);
        box.setTopLeftCornerY(0.5f);
        box.setBottomRightCornerX(0.75f);
        box.setBottomRightCornerY(1);
        render.renderUpdateDynamicDetection(new BrinovioDynamicDetectio[]{box});
        // Booleans reach the renderer as 1 and 0, as the visible=1 and visible=0 lines below show.
        render.renderSetDynamicDetectionVisible(true);
        render.renderSetDynamicDetectionColor(1, 0, 0.5f);
        render.renderSetDynamicDetectionWidth(2);
        render.renderSetShowSubtitleState(true);
        render.renderSetSubtitlePosSize(1, 2, 3, 4, 5, 6, 7);
        render.renderSetUserLogoFileData(new byte[8], 2, 1);
        render.renderSetUserLogoVisiable(true);
        render.renderSetUserLogoCenterSize(0.5f, 0.25f, 0.125f);
        // Logged as EpSetLogoVisible, a different name from the method's.
        render.renderSetIsShowLogo(false);
        // RENDERBALLFOURSCREEN is sent as type 6, RENDERBALLTWOSCREEN as 5, RENDERBALLTHREESCREEN
        // as 7 and RENDERVR as 3, the same numbers the display modes use.
        render.renderSetSegmentingLine(BrinovioPlayerType.RENDERBALLFOURSCREEN, 0.5f, 1, 1, 0);
        render.renderSetBallPosRange(1, 2, 1.5f);
        render.renderSetCanZoom(BrinovioPlayerType.RENDERBALLTWOSCREEN, true);
        // RENDER_LANDSCAPE is sent as mode 1.
        render.renderSetModeOrientations(BrinovioPlayerType.RENDERBALLTHREESCREEN, BrinovioOrientations.RENDER_LANDSCAPE);
        render.renderSetRenderFov(BrinovioPlayerType.RENDERVR, 90);

        awaitLog("EpOnLButtonDown x=10 y=20 id=" + id);
        awaitLog("EpOnMouseMove x=30 y=40 id=" + id);
        awaitLog("EpOnLButtonUp id=" + id);
        awaitLog("EpOnMouseWheel delta=-3 id=" + id);
        awaitLog("EpSetRotateVR x=1 y=2 z=3 id=" + id);
        awaitLog("EpSetRotateVROffset rx=4 ry=5 rz=6 id=" + id);
        // The box is logged as its corners, in the order top-left x, top-left y, bottom-right x,
        // bottom-right y.
        awaitLog("EpUpdateDynamicDetection id=" + id + " count=1 [0.25,0.5,0.75,1]");
        awaitLog("EpSetDynamicDetectionVisible id=" + id + " visible=1");
        awaitLog("EpSetDynamicDetectionColor id=" + id + " r=1 g=0 b=0.5");
        awaitLog("EpSetDynamicDetectionWidth id=" + id + " width=2");
        awaitLog("EpSetShowSubtitleState id=" + id + " show=1");
        awaitLog("EpSetSubtitlePosSize id=" + id + " dsx=1 dsy=2 sw=3 bx=4 by=5 ex=6 ey=7");
        awaitLog("EpSetUserLogoFileData id=" + id + " length=8 w=2 h=1");
        awaitLog("EpSetUserLogoVisiable id=" + id + " state=1");
        awaitLog("EpSetUserLogoCenterSize id=" + id + " cx=0.5 cy=0.25 sw=0.125");
        awaitLog("EpSetLogoVisible id=" + id + " visible=0");
        awaitLog("EpSetSegmentingLine id=" + id + " type=6 width=0.5 r=1 g=1 b=0");
        // The three distances reach the renderer in argument order, as minimum, maximum and
        // initial.
        awaitLog("EpSetBallPosRange mindis=1 maxdis=2 initdis=1.5 id=" + id);
        awaitLog("EpSetCanZoom type=5 state=1 id=" + id);
        awaitLog("EpSetRotateScreenMode type=7 mode=1 id=" + id);
        awaitLog("EpSetRenderFov id=" + id + " type=3 factor=90");
    }

    @Test
    public void screenPointsCentresAndEulerAnglesComeFromTheRenderer() throws Exception {
        // An 800x400 window in two-screen mode is split into two 400x400 halves.
        gl.onSurfaceChanged(null, 800, 400);
        render.renderTwoScreenType();
        awaitLog("EpSetPlayerType type=5 id=" + id);

        BrinovioPanoramaCoordinate point = render.renderDoubleBallToPanorama(200, 300);
        // The expected values equal 200/800 and 300/400 for the point (200, 300).
        assertEquals(0.25, point.getRectCoordX(), 1e-9);
        assertEquals(0.75, point.getRectCoordY(), 1e-9);

        BrinovioCenterRange[] ranges = render.renderGetCenterAndRange();
        assertEquals(2, ranges.length);
        // The second range is the right half, x from 400 to 800 and y from 0 to 400: its centre is
        // (600, 200), and each offset of 200 is half of the 400 side.
        assertEquals(600, ranges[1].getCenterX(), 1e-9);
        assertEquals(200, ranges[1].getCenterY(), 1e-9);
        assertEquals(200, ranges[1].getCenterXOffset(), 1e-9);
        assertEquals(200, ranges[1].getCenterYOffset(), 1e-9);

        // A quarter turn about z.
        float half = (float) Math.sqrt(0.5);
        // With the last two components both √½, half the turn is 45°, so the rotation is 90°, and
        // the angles come back in degrees.
        float[] euler = render.renderGetEuler(0, 0, half, half);
        assertEquals(0, euler[0], 1e-3);
        assertEquals(0, euler[1], 1e-3);
        assertEquals(90, euler[2], 1e-3);
    }

    @Test
    public void extensionCallbackReceivesTheSameEvents() throws Exception {
        SdkTestSupport.RecordingCallback extension = new SdkTestSupport.RecordingCallback();
        // The extension callback is set on the SDK-wide instance for this test only, and the
        // finally block clears it so later tests do not receive its events.
        BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(extension);
        try {
            render.renderTranslateRGBAData(new byte[2 * 2 * 4], 2, 2);
            awaitLog("EpTranslateRGBAData length=16 w=2 h=2 id=" + id);
            gl.onDrawFrame(null);
            awaitBoth(extension, "onRenderFirstFrameSuccess");
            render.renderGetScreenShotWithOutSave(false);
            awaitBoth(extension, "onSaveFileSuccessWithBitmap");
            render.renderSaveScreenShot(new File(folder.getRoot(), "shot.ppm").getPath(), true);
            awaitBoth(extension, "onSaveFileSuccess");
            render.renderPanoMakerInit();
            render.renderPanoMakerStratThread();
            render.renderPanoMakerTransRGBAData(new byte[2 * 2 * 4], 2, 2);
            // Pictures from the pano maker reach both callbacks as well, once its thread runs and
            // has a frame.
            awaitBoth(extension, "onMarkerPicCallback");
            render.renderPanoMakerQuitThread();
        } finally {
            BrinovioRenderSDK.getInstace().setBrinovioRenderSDKCallback(null);
        }
    }

    private void awaitBoth(SdkTestSupport.RecordingCallback extension, String event) throws InterruptedException {
        // Waits on the render's own callback first and then on the extension, so both must receive
        // the event.
        callback.await(event);
        extension.await(event);
    }

    @Test
    public void panoMakerHandsPicturesOfTheOutputSize() throws Exception {
        render.renderPanoMakerInit();
        // The output is set to 4x2, larger than the 2x1 input, so the picture handed back has the
        // output size, not the input's.
        render.renderPanoMakerSetOutputPicture(4, 2);
        render.renderPanoMakerStratThread();
        // Two RGBA pixels, 8 bytes, for a 2x1 frame.
        render.renderPanoMakerTransRGBAData(new byte[]{1, 2, 3, (byte) 255, 4, 5, 6, (byte) 255}, 2, 1);
        Bitmap picture = callback.awaitBitmap();
        assertEquals(4, picture.getWidth());
        assertEquals(2, picture.getHeight());
        // The first quit stops the running thread and returns true; the second finds no thread and
        // returns false.
        assertTrue(render.renderPanoMakerQuitThread());
        assertFalse(render.renderPanoMakerQuitThread());
    }
}
