/*
 * Wraps one native render instance from BrinovioRenderSDK and forwards view-mode, touch,
 * frame-data, screenshot, logo, subtitle and panorama-maker calls to it by render id. initRender
 * creates the id and a worker HandlerThread, and most setters reach the SDK through that thread.
 * Query methods and a few setters call the SDK at once on the caller's thread instead. The inner
 * GLSurfaceView renderer and EGL context factory handle native GL setup, surface size, per-frame
 * drawing and GL teardown on the GL thread. Native destruction needs both unInitRender and GL
 * teardown, tracked by the flags isAllowDestroy and hasUnInitGL, which the caller, worker and GL
 * threads share.
 */
package com.brinovio.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.brinovio.dao.BrinovioCenterRange;
import com.brinovio.dao.BrinovioDynamicDetectio;
import com.brinovio.dao.BrinovioPanoramaCoordinate;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染器：用于在EapilPlayer里面对每一个渲染视图进行滤地、切换球形、切换VR，
 * VR旋转，截屏等一些操作。<br>
 * */
public class BrinovioRender {
    /**
     * One BrinovioRender owns one native render id from BrinovioRenderSDK. Most setters post work onto a
     * private HandlerThread, so they run later, one at a time, in call order. Before initRender,
     * or after destruction, handler is null and those calls are silently dropped.
     */
    private static final String TAG = BrinovioRender.class.getName();
    /**
     * Every SDK call passes this value. It stays -1 until initRender, and goes back to -1 once the
     * destroy task has run, so calls made outside that window pass -1 to the SDK.
     */
    private int brinovioRenderId = -1;

    /**
     * The thread is named TAG plus the render id. For id 3 that is
     * "com.brinovio.lib.BrinovioRender3", because TAG comes from getName.
     */
    private HandlerThread handlerThread;

    /**
     * Bound to handlerThread's looper. The destroy task clears it on the worker thread itself,
     * just before the looper quits.
     */
    private Handler handler;

    /**
     * Stored exactly as passed in. It goes to the SDK calls that take a Context, such as
     * setVideoType, the layout switches, frame uploads and screenshots.
     */
    private Context applicationContext;

    /**
     * Stops a second initRender from creating a second native render and thread. It is never
     * reset, so initRender does nothing after destruction.
     */
    private boolean hasInit = false;

    /**
     * True while this render has no live native GL state. It starts true, onSurfaceCreated sets it
     * false, and destroyContext sets it true again.
     */
    private boolean hasUnInitGL = true;

    /**
     * Set only by unInitRender and never cleared, so once set, any later destroy check may free
     * the render.
     */
    private boolean isAllowDestroy = false;

    /**
     * Does no native work here; the render id and worker thread are created by initRender.
     */
    public BrinovioRender(Context context) {
        applicationContext = context;
    }

    public void initRender() {
        if (!hasInit) {
            brinovioRenderId = BrinovioRenderSDK.getInstace().createBrinovioRender(false);
            // The SDK must return the id first, because the thread name and every later call use
            // it.
            handlerThread = new HandlerThread(TAG + brinovioRenderId);
            handlerThread.start();
            // handler must exist before the next line runs, because renderSetAdaptationType posts
            // through it. This makes the adaptation type the first task in the worker queue.
            handler = new Handler(handlerThread.getLooper());

            renderSetAdaptationType();
            hasInit = true;
        }
    }
    
    /**
     * Allows destruction and posts the destroy check. If GL is still initialised, the check fails,
     * and the native render is freed later, when destroyContext posts the check again.
     */
    public void unInitRender() {
        isAllowDestroy = true;
        destroyRender();
    }

    /**
     * 设置播放内容的内部标识。<br>
     * */
    public void setVideoType(final String videoType, final String bufferFormat) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, after any calls that were posted earlier.
                    BrinovioRenderSDK.getInstace().setVideoType(applicationContext, brinovioRenderId, videoType, bufferFormat);
                }
            });
        }
    }

    /**
     * 处理滤地按下。<br>
     * */
    public void renderButtonDown(final int x, final int y) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The touch calls pass the render id last, unlike most setters in this class,
                    // which pass it first.
                    BrinovioRenderSDK.getInstace().renderButtonDown(x, y, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 按钮提起时的处理。<br>
     * */
    public void renderButtonUp() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderButtonUp(brinovioRenderId);
                }
            });
        }
    }

    /**
     * 滤地按下移动处理。<br>
     * */
    public void renderButtonMove(final int x, final int y) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderButtonMove(x, y, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 缩放滤地。<br>
     * */
    public void renderButtonScale(final short scale) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderButtonScale(scale, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 返回模型坐标。<br>
     * */
    public BrinovioPanoramaCoordinate renderDoubleBallToPanorama(double screenX, double screenY) {
        // This call is synchronous and does not go through the handler. It can therefore run ahead
        // of posted calls that are still queued, and before initRender it runs with id -1.
        return BrinovioRenderSDK.getInstace().renderDoubleBallToPanorama(brinovioRenderId, screenX,
                screenY);
    }

    /**
     * 获取渲染器屏幕中心坐标和范围。<br>
     * */
    public BrinovioCenterRange[] renderGetCenterAndRange() {
        // Also synchronous on the caller's thread; the returned array comes straight from the SDK.
        return BrinovioRenderSDK.getInstace().renderGetCenterAndRange(brinovioRenderId);
    }

    /**
     * 设置滤地角度。<br>
     * */
    public void renderSetBallCenterLonLat(final int windows, final float lon, final float lat) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetBallCenterLonLat(brinovioRenderId, windows, lon, lat);
                }
            });
        }
    }

    /**
     * 指定播放器显示类型。<br>
     * */
    public void renderSetShowLayoutType(final BrinovioPlayerType playerType, final int mode) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // playerType is checked for null inside the task, so a null type is queued and
                    // then ignored without an error.
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetShowLayoutType(brinovioRenderId, playerType.getType(), mode);
                    }
                }
            });
        }
    }


    public void renderInitCameraAttribute(final float distance, final float lon, final float lat) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Arguments go to the SDK in the order id, distance, lon, lat.
                    BrinovioRenderSDK.getInstace().renderInitCameraAttribute(brinovioRenderId, distance, lon, lat);
                }
            });
        }
    }

    /**
     * 设置动态检测框是否可见。<br>
     * false设置为不可见。<br>
     * true设置为可见。<br>
     * */
    public void renderSetDynamicDetectionVisible(final boolean visible) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetDynamicDetectionVisible(brinovioRenderId, visible);
                }
            });
        }
    }

    /**
     * 设置滤地的位置范围。<br>
     * */
    public void renderSetBallPosRange(final float touchRad, final float range, final float initBallPos) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This form takes no player type and passes the render id last. Compare
                    // renderSetBallPosRangeType, which passes the id first and adds the type.
                    BrinovioRenderSDK.getInstace().renderSetBallPosRange(touchRad, range, initBallPos, brinovioRenderId);
                }
            });
        }
    }

    public void renderSetBallPosRangeType(final BrinovioPlayerType playerType, final float touchRad, final float range,
            final float initBallPos) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // As in the other typed setters, a null playerType is ignored when the task
                    // runs.
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetBallPosRangeType(brinovioRenderId, playerType.getType(), touchRad, range, initBallPos);
                    }
                }
            });
        }
    }

    /**
     * 设置动态检测框线颜色。<br>
     * */
    public void renderSetDynamicDetectionColor(final float red, final float green, final float blue) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetDynamicDetectionColor(brinovioRenderId, red, green, blue);
                }
            });
        }
    }

    /**
     * 设置动态检测框的宽。<br>
     * */
    public void renderSetDynamicDetectionWidth(final float width) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetDynamicDetectionWidth(brinovioRenderId, width);
                }
            });
        }
    }

    /**
     * 更新视频动态检测坐标。<br>
     * */
    public void renderUpdateDynamicDetection(final BrinovioDynamicDetectio[] dyds) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The array is captured by reference, not copied. Changes the caller makes to
                    // it before the task runs are what the SDK sees.
                    BrinovioRenderSDK.getInstace().renderUpdateDynamicDetection(brinovioRenderId, dyds);
                }
            });    
        }
    }

    /**
     * 设置VR旋转的角度。<br>
     * */
    public void renderRotateVR(final float x, final float y, final float z) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderRotateVR(x, y, z, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 截图并保存文件。<br>
     * */
    public void renderSaveScreenShot(final String saveFileName, final boolean isWideView) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from saving are logged here and not rethrown. The worker thread
                    // therefore keeps running the tasks queued after a failed save.
                    try {
                        BrinovioRenderSDK.getInstace().renderSaveScreenShot(applicationContext, saveFileName,
                                brinovioRenderId, isWideView);
                    } catch (Exception ex) {
                        Log.e(TAG, "renderSaveScreenShot failed", ex);
                    }
                }
            });
        }
    }

    /**
     * 截图，想要将获取到的截屏图用于后续业务逻辑，调用此方法进行操作。<br>
     * */
    public void renderGetScreenShotWithOutSave(final boolean isWideView) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is returned to the caller here. Any captured image must reach the
                    // app through another path, such as the SDK's callbacks.
                    BrinovioRenderSDK.getInstace().renderGetScreenShotWithOutSave(applicationContext, brinovioRenderId,
                            isWideView);
                }
            });
        }
    }

    /**
     * 设置VR旋转offset。<br>
     * */
    public void renderSetRotateVROffset(final float x, final float y, final float z) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetRotateVROffset(brinovioRenderId, x, y, z);
                }
            });
        }
    }

    /**
     * 分屏联动。<br>
     * */
    public void renderSetSplitScreenLinkage(final BrinovioPlayerType playerType, final boolean isLinkage) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetSplitScreenLinkage(brinovioRenderId, playerType.getType(), isLinkage);
                    }
                }
            });
        }
    }

    /**
     * 设置是否可以缩放。<br>
     * */
    public void renderSetCanZoom(final BrinovioPlayerType playerType, final boolean canZoom) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetCanZoom(brinovioRenderId, playerType.getType(), canZoom);
                    }
                }
            });
        }
    }

    /**
     * 设置模式模式下方向排版。<br>
     * */
    public void renderSetModeOrientations(final BrinovioPlayerType playerType, final BrinovioOrientations brinovioOrientations) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both playerType and brinovioOrientations must be non-null, or the task does
                    // nothing.
                    if (null != playerType && null != brinovioOrientations) {
                        BrinovioRenderSDK.getInstace().renderSetModeOrientations(brinovioRenderId, playerType.getType(), brinovioOrientations.getType());
                    }
                }
            });
        }
    }

    /**
     * 设置VR是否可以移动。<br>
     * */
    public void renderSetVRCanMove(final boolean canMove) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetVRCanMove(brinovioRenderId, canMove);
                }
            });
        }
    }

    /**
     * 显示单球。<br>
     * */
    public void renderBallType() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The layout switches below all pass applicationContext along with the id and
                    // run in the order they were posted. For example, calling renderVR and then
                    // renderBallType leaves single-ball mode in effect.
                    BrinovioRenderSDK.getInstace().renderBallType(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 显示分镜头。<br>
     * */
    public void renderThreeScreenType() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderThreeScreenType(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    public void renderTwoScreenType() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderTwoScreenType(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    public void renderFourScreenType() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderFourScreenType(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 显示小行星模式。<br>
     * */
    public void renderSmallPlant() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSmallPlant(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 显示宽视图模式。<br>
     * */
    public void renderWideScreen() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderWideScreen(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 显示VR模式。<br>
     * */
    public void renderVR() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderVR(applicationContext, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 解码后YUV数据的交换。<br>
     * */
    public void renderTranslateYUVData(final byte[] yuvData, final int width, final int height) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null frame is dropped on the worker thread. The buffer is captured by
                    // reference, so it must stay unchanged until this task runs. Each frame queues
                    // its own task, so the queue grows if frames arrive faster than the SDK takes
                    // them.
                    if (yuvData == null) return;
                    BrinovioRenderSDK.getInstace().renderTranslateYUVData(applicationContext, yuvData, width, height, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 解码后RGBA数据的交换。<br>
     * */
    public void renderTranslateRGBAData(final byte[] rgbaData, final int width, final int height) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same rules as the YUV path: null frames are skipped, and the buffer is read
                    // only when the task runs.
                    if (rgbaData == null) return;
                    BrinovioRenderSDK.getInstace().renderTranslateRGBAData(applicationContext, rgbaData, width, height, brinovioRenderId);
                }
            });
        }
    }

    /**
     * 适配类型。<br>
     * */
    public void renderSetAdaptationType() {
        // initRender calls this once the handler exists. Called earlier, it is dropped, like every
        // posted setter.
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetAdaptationType(brinovioRenderId);
                }
            });
        }
    }

    /**
     * 重置播放器渲染状态。<br>
     * */
    public void renderResetPlayerState() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderResetPlayerState(brinovioRenderId);
                }
            });
        }
    }

    /**
     * 渲染对应播放器渲染绘制分割线参数。<br>
     * */
    public void renderSetSegmentingLine(final BrinovioPlayerType playerType, final float widthRatio, final float red,
            final float green, final float blue) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetSegmentingLine(brinovioRenderId, playerType.getType(), widthRatio, red, green, blue);
                    }
                }
            });
        }
    }

    /**
     * 设置缩放惯性滑动状态。<br>
     * ture 表示开启缩放惯性滑动，false标识关闭缩放惯性滑动。<br>
     * */
    public void renderSetScaleInertiaEnable(final BrinovioPlayerType playerType, final boolean enable) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetScaleInertiaEnable(brinovioRenderId, playerType.getType(), enable);
                    }
                }
            });
        }
    }

    public void renderSetRenderFov(final BrinovioPlayerType playerType, final float fov) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playerType) {
                        BrinovioRenderSDK.getInstace().renderSetRenderFov(brinovioRenderId, playerType.getType(), fov);
                    }
                }
            });
        }
    }

    public float[] renderGetEuler(float x, float y, float z, float w) {
        return BrinovioRenderSDK.getInstace().renderGetEuler(brinovioRenderId, x, y, z, w);
    }

    /**
     * 设置是否显示字幕。<br>
     * */
    public void renderSetShowSubtitleState(final boolean isShow) {
        // Not posted: runs at once on the caller's thread, even before initRender or after
        // destruction, when the id is -1.
        BrinovioRenderSDK.getInstace().renderSetShowSubtitleState(brinovioRenderId,isShow);
    }

    /**
     * 设置字幕位置大小。<br>
     * posx,posy：字幕的基准线位置。<br>
     * size：字幕大小。<br>
     * bgtx,bgty:字幕背景框左上角x,y的偏移量<br>
     * edtx,edty:字幕背景框右下角x,y的偏移量<br>
     * **/
    public void renderSetSubtitlePosSize(float posx, float posy, float size, float bgtx,
            float bgty, float edtx, float edty) {
        // Also a direct, synchronous call. The seven values go to the SDK in the order of this
        // method's parameters.
        BrinovioRenderSDK.getInstace().renderSetSubtitlePosSize(brinovioRenderId,posx, posy, size, bgtx, bgty, edtx, edty);
    }

    public void renderSetIsShowLogo(final boolean isShow) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderIsShowLogo(brinovioRenderId, isShow);
                }
            });
        }
    }

    /**
     * 设置用户水印文件的二进制流文件。<br>
     * */
    public void renderSetUserLogoFileData(final byte[] data, final int w, final int h) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null logo buffer is ignored when the task runs. A non-null one is read
                    // only then.
                    if (data == null) return;
                    BrinovioRenderSDK.getInstace().renderSetUserLogoFileData(brinovioRenderId, data, w, h);
                }
            });
        }
    }

    /**
     * 设置用户logo显示是否可见。<br>
     * */
    public void renderSetUserLogoVisiable(final boolean isVisiable) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetUserLogoVisiable(brinovioRenderId, isVisiable);
                }
            });
        }
    }

    /**
     * 设置用户logo显示的位置和大小。<br>
     * */
    public void renderSetUserLogoCenterSize(final float x, final float y, final float size) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderSetUserLogoCenterSize(brinovioRenderId, x, y, size);
                }
            });
        }
    }

    /**
     * 初始化全景图制作。
     */
    public void renderPanoMakerInit() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The panorama-maker calls take no render id, so they act on state inside the
                    // SDK itself. They still go through this render's queue, so they are ordered
                    // only against calls made to this same render.
                    BrinovioRenderSDK.getInstace().renderPanoMakerInit();
                }
            });
        }
    }

    public void renderPanoMakerSetOutputPicture(final int width, final int height) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderPanoMakerSetOutputPicture(width, height);
                }
            });
        }
    }

    public void renderPanoMakerSetCurrentPlayerType(final BrinovioPlayerType playerType) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // playerType is dereferenced inside the task, on the worker thread, not on the
                    // caller's thread.
                    BrinovioRenderSDK.getInstace().renderPanoMakerSetCurrentPlayerType(playerType.getType());
                }
            });
        }
    }

    public void renderPanoMakerLoadTemplate(final String templateData) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderPanoMakerLoadTemplate(templateData);
                }
            });
        }
    }

    public void renderPanoMakerStratThread() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRenderSDK.getInstace().renderPanoMakerStratThread();
                }
            });
        }
    }


    /**
     * 发送解码后的RGBA数据给对应渲染器进行数据交换渲染。<br>
     * */
    public void renderPanoMakerTransRGBAData(final byte[] rgbaData, final int width, final int height) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The buffer is captured by reference, like the other frame uploads.
                    BrinovioRenderSDK.getInstace().renderPanoMakerTransRGBAData(rgbaData, width, height);
                }
            });
        }
    }

    /**
     * 退出全景图制作线程。<br>
     * */
    public boolean renderPanoMakerQuitThread() {
        // Synchronous, and returns the SDK's result directly. It is not ordered after
        // panorama-maker tasks that are still waiting in the worker queue.
        return BrinovioRenderSDK.getInstace().renderPanoMakerQuitThread();
    }

    public void renderPanoMakerSetBallPosRange(final float touchRange, final float ringRange,
            final float initBallPos) {
        // Called directly rather than posted, so it can take effect before earlier posted
        // panorama-maker calls have run.
        BrinovioRenderSDK.getInstace().renderPanoMakerSetBallPosRange(touchRange, ringRange, initBallPos);
    }

    public void renderPanoMakerSetRotateFov(final float lon, final float lat, final float fov) {
        // Also a direct call on the caller's thread.
        BrinovioRenderSDK.getInstace().renderPanoMakerSetRotateFov(lon, lat, fov);
    }

    /**
     * 设置翻转状态
     * */
    public void renderSetImageTurnedOverState(final boolean isImageTurnedOver) {
        // Direct call; the flip state reaches the SDK right away, not through the worker queue.
        BrinovioRenderSDK.getInstace().renderSetImageTurnedOverState(brinovioRenderId, isImageTurnedOver);
    }

    /**
     * Both flags are read when the posted task runs, not when it is posted. unInitRender and
     * destroyContext each post this task, and whichever runs second frees the render. For example,
     * unInitRender while GL is live fails the check; destroyContext later sets hasUnInitGL and
     * posts again, and that check passes.
     */
    private void destroyRender() {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAllowDestroy && hasUnInitGL) {
                        BrinovioRenderSDK.getInstace().destroyRender(brinovioRenderId);
                        // Resetting the id means calls still made through this object pass -1 to
                        // the SDK.
                        brinovioRenderId = -1;
                        if (handlerThread != null) {
                            // Clearing handler first makes later public calls skip posting. quit
                            // then discards any messages the looper has not yet delivered.
                            handler = null;
                            handlerThread.getLooper().quit();
                        }
                    }
                }
            });
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // Calls eglGetError until it returns EGL_SUCCESS, logging each other code in hex with the
        // prompt. It only logs and never throws.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * A non-static inner class that reads the outer brinovioRenderId at callback time.
     * GLSurfaceView invokes it on its GL thread.
     */
    public class BrinovioGLSurfaceRender implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
            BrinovioRenderSDK.getInstace().renderInitOpenGL(brinovioRenderId);
            // From here on, destroyRender's check fails until destroyContext marks GL as torn down
            // again.
            hasUnInitGL = false;
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            // The size is passed before the id, matching the SDK's argument order.
            BrinovioRenderSDK.getInstace().renderSetSurfaceViewSize(width, height, brinovioRenderId);
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            // Draws one frame of this render's current content each time GLSurfaceView asks.
            BrinovioRenderSDK.getInstace().renderData(brinovioRenderId);
        }
    }
    
    public class BrinovioGLContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * The EGL attribute key that selects the client API version; paired with 2, it requests an
         * OpenGL ES 2.0 context.
         */
        private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            checkEglError("Before eglCreateContext", egl);
            // EGL attribute lists are key-value pairs ending with EGL_NONE, so this asks only for
            // client version 2.
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
    
            // Passing EGL_NO_CONTEXT shares no GL objects with any other context.
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                    attrib_list);
            // Errors are only logged, so the caller receives whatever eglCreateContext returned,
            // including EGL_NO_CONTEXT on failure.
            checkEglError("After eglCreateContext", egl);
            return context;
        }
    
        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // Native GL state is released while this context still exists, before
            // eglDestroyContext.
            BrinovioRenderSDK.getInstace().renderUnInitOpenGL(brinovioRenderId);
            // The flag is set before destroyRender posts its task, so that task's check can pass
            // if unInitRender has already run.
            hasUnInitGL = true;
            destroyRender();
            egl.eglDestroyContext(display, context);
        }
    }
}
