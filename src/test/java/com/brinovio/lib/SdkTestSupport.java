package com.brinovio.lib;

import android.graphics.Bitmap;

import com.brinovio.stubs.LicenceServerStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * What the tests share: the SDK initialised as an app does, the licence check passed by the
 * test's own reflection call, and waits on the renderer stand-in's log and the licence server
 * stand-in's requests.
 */
final class SdkTestSupport {

    private static final long TIMEOUT_MILLIS = 10000;

    private SdkTestSupport() {
    }

    /**
     * Initialises the SDK with a key that does not pass, then begins behind the licence check.
     */
    static void initBehindLicenceCheck(BrinovioSDKCallback callback) throws Exception {
        BrinovioRenderSDK.getInstace().initBrinovioRenderSDK(RuntimeEnvironment.getApplication(), "no-key", callback);
        setRights(true);
    }

    static void setRights(boolean rights) throws Exception {
        Field hasRights = BrinovioRenderSDK.class.getDeclaredField("mHasRights");
        hasRights.setAccessible(true);
        hasRights.set(BrinovioRenderSDK.getInstace(), rights);
    }

    /**
     * @return the first line the renderer stand-in logged that contains the fragment
     */
    static String awaitLog(String fragment) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eapilrender")) {
                if (item.msg.contains(fragment)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the renderer never logged " + fragment);
    }

    /**
     * @return the id of the render created last
     */
    static int lastRenderId() throws InterruptedException {
        awaitLog("EpRendererCreate");
        String created = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eapilrender")) {
            if (item.msg.startsWith("EpRendererCreate")) {
                created = item.msg;
            }
        }
        return Integer.parseInt(created.substring(created.lastIndexOf('=') + 1));
    }

    /**
     * @return the next request the licence server stand-in received that contains the fragment
     */
    static String awaitRequest(String fragment) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        String request;
        while ((request = LicenceServerStub.REQUESTS.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (request.contains(fragment)) {
                return request;
            }
        }
        throw new AssertionError("the licence server never received " + fragment);
    }

    /**
     * EGL as GLSurfaceView hands it to a context factory, all calls succeeding. A class of its own:
     * a Proxy would load EGL10's constants, and with them the device's EGL.
     */
    static class Egl implements EGL10 {
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { return true; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return true; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return true; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return true; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return true; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return true; }
        public String eglQueryString(EGLDisplay d, int n) { return ""; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return true; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglTerminate(EGLDisplay d) { return true; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int e, Object b) { return true; }
    }

    /**
     * Records the SDK's callbacks in the order they come.
     */
    static class RecordingCallback extends SimpleSDKCallback {

        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        final BlockingQueue<Bitmap> bitmaps = new LinkedBlockingQueue<>();

        void await(String event) throws InterruptedException {
            long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
            String next;
            while ((next = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (next.equals(event)) {
                    return;
                }
            }
            throw new AssertionError("no " + event);
        }

        Bitmap awaitBitmap() throws InterruptedException {
            Bitmap bitmap = bitmaps.poll(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            if (bitmap == null) {
                throw new AssertionError("no bitmap");
            }
            return bitmap;
        }

        @Override
        public void onAuthFailed() {
            events.add("onAuthFailed");
        }

        @Override
        public void onAppKeyExpired() {
            events.add("onAppKeyExpired");
        }

        @Override
        public void onLoadTemplateFailed() {
            events.add("onLoadTemplateFailed");
        }

        @Override
        public void onSaveFileSuccess() {
            events.add("onSaveFileSuccess");
        }

        @Override
        public void onRenderFirstFrameSuccess() {
            events.add("onRenderFirstFrameSuccess");
        }

        @Override
        public void onSaveFileSuccessWithBitmap(Bitmap bitmap) {
            bitmaps.add(bitmap);
            events.add("onSaveFileSuccessWithBitmap");
        }

        @Override
        public void onMarkerPicCallback(Bitmap bitmap) {
            bitmaps.add(bitmap);
            events.add("onMarkerPicCallback");
        }
    }
}
