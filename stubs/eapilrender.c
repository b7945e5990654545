/*
 * Stand-in for libeapilrender, the vendor's native panorama renderer, which is not part of this
 * project. It renders nothing: every entry point that BrinovioRenderSDK declares writes one line,
 * its name and arguments, through android.util.Log under the tag "eapilrender", and keeps just
 * the state the SDK's callbacks need (window size, player type, last frame, media texture size,
 * the pano maker's output size). Built by the project's build into libeapilrender.so.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_brinovio_lib_BrinovioRenderSDK_brinovio_1native_1##name
/* An entry point that only logs. */
#define LOG_ONLY(name, params, fmt, ...) \
    JNIEXPORT void FN(name) params { log_line(env, #name fmt, __VA_ARGS__); }

/* The codes BrinovioCallback defines. */
#define SAVE_SCREEN_CALLBACK 257
#define SAVE_FILE_SUCCESS 258

typedef struct {
    int width, height;          /* window size */
    int player_type;
    unsigned char *frame;       /* last frame, RGBA */
    int frame_width, frame_height;
    int texture_width, texture_height;
    int first_frame_reported;
} render_state;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static render_state **renders;
static int render_count;
static jobject callback;
static int maker_width, maker_height, maker_running;

static void log_line(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "eapilrender");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Called with lock held; NULL for an id that is not a live render. */
static render_state *find(int id) {
    return id >= 1 && id <= render_count ? renders[id - 1] : NULL;
}

static void call_back(JNIEnv *env, const char *method, const char *signature, ...) {
    if (callback == NULL) {
        return;
    }
    va_list args;
    va_start(args, signature);
    jclass cls = (*env)->GetObjectClass(env, callback);
    (*env)->CallVoidMethodV(env, callback, (*env)->GetMethodID(env, cls, method, signature), args);
    (*env)->DeleteLocalRef(env, cls);
    va_end(args);
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *rgba, int size) {
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) rgba);
    return array;
}

/* Keeps a copy of an RGBA frame, or of a Y plane as grey RGBA. */
static void keep_frame(JNIEnv *env, jbyteArray data, int w, int h, int id, int grey) {
    if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) < (grey ? 1 : 4) * w * h) {
        return;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    if (r != NULL) {
        free(r->frame);
        r->frame = malloc((size_t) 4 * w * h);
        for (int i = 0; i < w * h; i++) {
            for (int c = 0; c < 4; c++) {
                r->frame[4 * i + c] = grey ? (c == 3 ? 255 : bytes[i]) : bytes[4 * i + c];
            }
        }
        r->frame_width = w;
        r->frame_height = h;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void FN(EpRegisterCallback)(JNIEnv *env, jclass c, jobject l) {
    log_line(env, "EpRegisterCallback");
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
    }
    callback = (*env)->NewGlobalRef(env, l);
}

JNIEXPORT jint FN(EpRendererCreate)(JNIEnv *env, jclass c, jboolean needDefaultTexture) {
    pthread_mutex_lock(&lock);
    renders = realloc(renders, sizeof(render_state *) * (render_count + 1));
    renders[render_count] = calloc(1, sizeof(render_state));
    int id = ++render_count;
    pthread_mutex_unlock(&lock);
    log_line(env, "EpRendererCreate needDefautTexture=%d id=%d", needDefaultTexture, id);
    return id;
}

JNIEXPORT void FN(EpRendererDestroy)(JNIEnv *env, jclass c, jint id) {
    log_line(env, "EpRendererDestroy id=%d", id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    if (r != NULL) {
        free(r->frame);
        free(r);
        renders[id - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(EpSetWindowSize)(JNIEnv *env, jclass c, jint w, jint h, jint id) {
    log_line(env, "EpSetWindowSize w=%d h=%d id=%d", w, h, id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    if (r != NULL) {
        r->width = w;
        r->height = h;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(EpSetPlayerType)(JNIEnv *env, jclass c, jint type, jint id) {
    log_line(env, "EpSetPlayerType type=%d id=%d", type, id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    if (r != NULL) {
        r->player_type = type;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(EpTranslateRGBAData)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jint id) {
    log_line(env, "EpTranslateRGBAData length=%d w=%d h=%d id=%d", (*env)->GetArrayLength(env, data), w, h, id);
    keep_frame(env, data, w, h, id, 0);
}

JNIEXPORT void FN(EpTranslateVideoData)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jint id) {
    log_line(env, "EpTranslateVideoData length=%d w=%d h=%d id=%d", (*env)->GetArrayLength(env, data), w, h, id);
    keep_frame(env, data, w, h, id, 1);
}

JNIEXPORT void FN(EpTranslateTextureForMediaplayer)(JNIEnv *env, jclass c, jint w, jint h, jint id) {
    log_line(env, "EpTranslateTextureForMediaplayer w=%d h=%d id=%d", w, h, id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    if (r != NULL) {
        r->texture_width = w;
        r->texture_height = h;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(EpRender)(JNIEnv *env, jclass c, jint id) {
    log_line(env, "EpRender id=%d", id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    int first = r != NULL && !r->first_frame_reported
            && (r->frame != NULL || r->texture_width != 0 || r->texture_height != 0);
    if (first) {
        r->first_frame_reported = 1;
    }
    pthread_mutex_unlock(&lock);
    if (first) {
        call_back(env, "onRenderFirstFrameSuccess", "(I)V", id);
    }
}

/* The last frame, or a blank one of the window size, to a file (plain binary PPM) or as RGBA. */
JNIEXPORT void FN(EpSaveScreenImage)(JNIEnv *env, jclass c, jstring fullPath, jint id, jboolean isSaveWide) {
    const char *path = (*env)->GetStringUTFChars(env, fullPath, NULL);
    log_line(env, "EpSaveScreenImage path=%s id=%d wide=%d", path, id, isSaveWide);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    int w = 0, h = 0;
    unsigned char *image = NULL;
    if (r != NULL) {
        w = r->frame != NULL ? r->frame_width : r->width;
        h = r->frame != NULL ? r->frame_height : r->height;
        image = calloc((size_t) 4 * w * h + 1, 1);
        if (r->frame != NULL) {
            memcpy(image, r->frame, (size_t) 4 * w * h);
        }
    }
    pthread_mutex_unlock(&lock);
    if (image != NULL && path[0] == '\0') {
        jbyteArray rgba = to_java(env, image, 4 * w * h);
        call_back(env, "onSaveScreenCallback", "(I[BII)V", SAVE_SCREEN_CALLBACK, rgba, w, h);
        (*env)->DeleteLocalRef(env, rgba);
    } else if (image != NULL) {
        FILE *file = fopen(path, "wb");
        int written = file != NULL && fprintf(file, "P6\n%d %d\n255\n", w, h) > 0;
        for (int i = 0; written && i < w * h; i++) {
            written = fwrite(image + 4 * i, 1, 3, file) == 3;
        }
        if (file != NULL && fclose(file) != 0) {
            written = 0;
        }
        if (written) {
            call_back(env, "onSaveScreenCallback", "(I[BII)V", SAVE_FILE_SUCCESS, NULL, 0, 0);
        }
    }
    free(image);
    (*env)->ReleaseStringUTFChars(env, fullPath, path);
}

JNIEXPORT jobject FN(EpDoubleBallToPanorama)(JNIEnv *env, jclass c, jdouble sw, jdouble sh, jint id) {
    log_line(env, "EpDoubleBallToPanorama x=%g y=%g id=%d", sw, sh, id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    int w = r != NULL ? r->width : 0, h = r != NULL ? r->height : 0;
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->FindClass(env, "com/brinovio/dao/BrinovioPanoramaCoordinate");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DD)V");
    return (*env)->NewObject(env, cls, init, sw / w, sh / h);
}

/* One range per screen of the player type: the window cut into equal upright strips. */
JNIEXPORT jobjectArray FN(EpGetCenterAndRange)(JNIEnv *env, jclass c, jint id) {
    log_line(env, "EpGetCenterAndRange id=%d", id);
    pthread_mutex_lock(&lock);
    render_state *r = find(id);
    int w = r != NULL ? r->width : 0, h = r != NULL ? r->height : 0;
    int type = r != NULL ? r->player_type : 0;
    pthread_mutex_unlock(&lock);
    int screens = type == 5 ? 2 : type == 7 ? 3 : type == 6 ? 4 : 1;
    jclass cls = (*env)->FindClass(env, "com/brinovio/dao/BrinovioCenterRange");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DDDD)V");
    jobjectArray ranges = (*env)->NewObjectArray(env, screens, cls, NULL);
    double strip = (double) w / screens;
    for (int i = 0; i < screens; i++) {
        jobject range = (*env)->NewObject(env, cls, init, strip * (i + 0.5), h / 2.0, strip / 2, h / 2.0);
        (*env)->SetObjectArrayElement(env, ranges, i, range);
        (*env)->DeleteLocalRef(env, range);
    }
    return ranges;
}

/* The quaternion's rotations about x, y and z, in degrees. */
JNIEXPORT jfloatArray FN(EpGetEuler)(JNIEnv *env, jclass c, jfloat qx, jfloat qy, jfloat qz, jfloat qw, jint id) {
    log_line(env, "EpGetEuler qx=%g qy=%g qz=%g qw=%g id=%d", qx, qy, qz, qw, id);
    double sinp = 2 * (qw * qy - qz * qx);
    jfloat euler[3] = {
            atan2(2 * (qw * qx + qy * qz), 1 - 2 * (qx * qx + qy * qy)) * 180 / M_PI,
            (fabs(sinp) >= 1 ? copysign(M_PI / 2, sinp) : asin(sinp)) * 180 / M_PI,
            atan2(2 * (qw * qz + qx * qy), 1 - 2 * (qy * qy + qz * qz)) * 180 / M_PI};
    jfloatArray result = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, result, 0, 3, euler);
    return result;
}

JNIEXPORT void FN(EpUpdateDynamicDetection)(JNIEnv *env, jclass c, jint id, jobjectArray boxes) {
    char line[900] = "";
    int count = boxes != NULL ? (*env)->GetArrayLength(env, boxes) : 0;
    for (int i = 0; i < count && strlen(line) < sizeof line - 100; i++) {
        jobject box = (*env)->GetObjectArrayElement(env, boxes, i);
        jclass cls = (*env)->GetObjectClass(env, box);
        snprintf(line + strlen(line), sizeof line - strlen(line), " [%g,%g,%g,%g]",
                (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, cls, "topLeftCornerX", "F")),
                (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, cls, "topLeftCornerY", "F")),
                (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, cls, "bottomRightCornerX", "F")),
                (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, cls, "bottomRightCornerY", "F")));
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, box);
    }
    log_line(env, "EpUpdateDynamicDetection id=%d count=%d%s", id, count, line);
}

JNIEXPORT void FN(EpLoadTemplate)(JNIEnv *env, jclass c, jstring content, jint type, jint id) {
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    log_line(env, "EpLoadTemplate content=%s type=%d id=%d", text, type, id);
    (*env)->ReleaseStringUTFChars(env, content, text);
}

JNIEXPORT void FN(EpPanoMakerLoadTemplate)(JNIEnv *env, jclass c, jstring content, jint type) {
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    log_line(env, "EpPanoMakerLoadTemplate content=%s type=%d", text, type);
    (*env)->ReleaseStringUTFChars(env, content, text);
}

JNIEXPORT void FN(EpSetUserLogoFileData)(JNIEnv *env, jclass c, jint id, jbyteArray data, jint w, jint h) {
    log_line(env, "EpSetUserLogoFileData id=%d length=%d w=%d h=%d", id, (*env)->GetArrayLength(env, data), w, h);
}

JNIEXPORT void FN(EpPanoMakerSetOutputPicture)(JNIEnv *env, jclass c, jint sw, jint sh) {
    log_line(env, "EpPanoMakerSetOutputPicture w=%d h=%d", sw, sh);
    pthread_mutex_lock(&lock);
    maker_width = sw;
    maker_height = sh;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(EpPanoMakerStratThread)(JNIEnv *env, jclass c) {
    log_line(env, "EpPanoMakerStratThread");
    pthread_mutex_lock(&lock);
    maker_running = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean FN(EpPanoMakerQuitThread)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    int was_running = maker_running;
    maker_running = 0;
    pthread_mutex_unlock(&lock);
    log_line(env, "EpPanoMakerQuitThread running=%d", was_running);
    return was_running ? JNI_TRUE : JNI_FALSE;
}

/* While the maker runs, each frame is scaled (nearest pixel) to the output size and handed on. */
JNIEXPORT void FN(EpPanoMakerTransRGBAData)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {
    log_line(env, "EpPanoMakerTransRGBAData length=%d w=%d h=%d", (*env)->GetArrayLength(env, data), w, h);
    pthread_mutex_lock(&lock);
    int running = maker_running;
    int ow = maker_width > 0 ? maker_width : w, oh = maker_height > 0 ? maker_height : h;
    pthread_mutex_unlock(&lock);
    if (!running || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) < 4 * w * h) {
        return;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char *out = malloc((size_t) 4 * ow * oh);
    for (int y = 0; y < oh; y++) {
        for (int x = 0; x < ow; x++) {
            memcpy(out + 4 * (y * ow + x), in + 4 * ((long) y * h / oh * w + (long) x * w / ow), 4);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jbyteArray picture = to_java(env, out, 4 * ow * oh);
    free(out);
    call_back(env, "onMarkerPicCallback", "([BII)V", picture, ow, oh);
    (*env)->DeleteLocalRef(env, picture);
}

LOG_ONLY(EpSetSegmentingLine, (JNIEnv *env, jclass c, jint id, jint type, jfloat width, jfloat r, jfloat g, jfloat b),
        " id=%d type=%d width=%g r=%g g=%g b=%g", id, type, width, r, g, b)
LOG_ONLY(EpSetScaleInertiaEnable, (JNIEnv *env, jclass c, jint id, jint type, jboolean enable),
        " id=%d type=%d enable=%d", id, type, enable)
LOG_ONLY(EpSetRenderFov, (JNIEnv *env, jclass c, jint id, jint type, jfloat factor),
        " id=%d type=%d factor=%g", id, type, factor)
LOG_ONLY(EpOnLButtonDown, (JNIEnv *env, jclass c, jint x, jint y, jint id), " x=%d y=%d id=%d", x, y, id)
LOG_ONLY(EpOnLButtonUp, (JNIEnv *env, jclass c, jint id), " id=%d", id)
LOG_ONLY(EpOnMouseMove, (JNIEnv *env, jclass c, jint x, jint y, jint id), " x=%d y=%d id=%d", x, y, id)
LOG_ONLY(EpResetPlayerState, (JNIEnv *env, jclass c, jint id), " id=%d", id)
LOG_ONLY(EpOnMouseWheel, (JNIEnv *env, jclass c, jshort delta, jint id), " delta=%d id=%d", delta, id)
LOG_ONLY(EpInitCameraAttribute, (JNIEnv *env, jclass c, jfloat rx, jfloat ry, jfloat rz, jint id),
        " rx=%g ry=%g rz=%g id=%d", rx, ry, rz, id)
LOG_ONLY(EpSetRotateVR, (JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jint id),
        " x=%g y=%g z=%g id=%d", x, y, z, id)
LOG_ONLY(EpSetLogoVisible, (JNIEnv *env, jclass c, jint id, jboolean visible), " id=%d visible=%d", id, visible)
LOG_ONLY(EpSetAdaptationType, (JNIEnv *env, jclass c, jint type, jint id), " type=%d id=%d", type, id)
LOG_ONLY(EpSetBallPosRange, (JNIEnv *env, jclass c, jfloat mindis, jfloat maxdis, jfloat initdis, jint id),
        " mindis=%g maxdis=%g initdis=%g id=%d", mindis, maxdis, initdis, id)
LOG_ONLY(EpSetBallPosRangeType,
        (JNIEnv *env, jclass c, jint type, jfloat mindis, jfloat maxdis, jfloat initdis, jint id),
        " type=%d mindis=%g maxdis=%g initdis=%g id=%d", type, mindis, maxdis, initdis, id)
LOG_ONLY(EpInitOpenGL, (JNIEnv *env, jclass c, jint id), " id=%d", id)
LOG_ONLY(EpUnitOpenGL, (JNIEnv *env, jclass c, jint id), " id=%d", id)
LOG_ONLY(EpSetRotateScreenMode, (JNIEnv *env, jclass c, jint type, jint mode, jint id),
        " type=%d mode=%d id=%d", type, mode, id)
LOG_ONLY(EpSetDynamicDetectionVisible, (JNIEnv *env, jclass c, jint id, jboolean visible),
        " id=%d visible=%d", id, visible)
LOG_ONLY(EpSetDynamicDetectionColor, (JNIEnv *env, jclass c, jint id, jfloat r, jfloat g, jfloat b),
        " id=%d r=%g g=%g b=%g", id, r, g, b)
LOG_ONLY(EpSetDynamicDetectionWidth, (JNIEnv *env, jclass c, jint id, jfloat width), " id=%d width=%g", id, width)
LOG_ONLY(EpSetRotateVROffset, (JNIEnv *env, jclass c, jfloat rx, jfloat ry, jfloat rz, jint id),
        " rx=%g ry=%g rz=%g id=%d", rx, ry, rz, id)
LOG_ONLY(EpSetSplitScreenLinkage, (JNIEnv *env, jclass c, jint type, jboolean state, jint id),
        " type=%d state=%d id=%d", type, state, id)
LOG_ONLY(EpSetCanZoom, (JNIEnv *env, jclass c, jint type, jboolean state, jint id),
        " type=%d state=%d id=%d", type, state, id)
LOG_ONLY(EpSetVRCanMove, (JNIEnv *env, jclass c, jboolean state, jint id), " state=%d id=%d", state, id)
LOG_ONLY(EpSetBallCenterLonLat, (JNIEnv *env, jclass c, jint type, jfloat leftright, jfloat updown, jint id),
        " type=%d leftright=%g updown=%g id=%d", type, leftright, updown, id)
LOG_ONLY(EpSetShowLayoutType, (JNIEnv *env, jclass c, jint type, jint layoutType, jint id),
        " type=%d layoutType=%d id=%d", type, layoutType, id)
LOG_ONLY(EpSetShowSubtitleState, (JNIEnv *env, jclass c, jint id, jboolean show), " id=%d show=%d", id, show)
LOG_ONLY(EpSetSubtitlePosSize,
        (JNIEnv *env, jclass c, jint id, jfloat dsx, jfloat dsy, jfloat sw, jfloat bx, jfloat by, jfloat ex, jfloat ey),
        " id=%d dsx=%g dsy=%g sw=%g bx=%g by=%g ex=%g ey=%g", id, dsx, dsy, sw, bx, by, ex, ey)
LOG_ONLY(EpSetUserLogoVisiable, (JNIEnv *env, jclass c, jint id, jboolean state), " id=%d state=%d", id, state)
LOG_ONLY(EpSetUserLogoCenterSize, (JNIEnv *env, jclass c, jint id, jfloat cx, jfloat cy, jfloat sw),
        " id=%d cx=%g cy=%g sw=%g", id, cx, cy, sw)
LOG_ONLY(EpPanoMakerInit, (JNIEnv *env, jclass c), "%s", "")
LOG_ONLY(EpPanoMakerSetCurrentPlayerType, (JNIEnv *env, jclass c, jint type), " type=%d", type)
LOG_ONLY(EpPanoMakerSetBallPosRange, (JNIEnv *env, jclass c, jfloat mindis, jfloat maxdis, jfloat initdis),
        " mindis=%g maxdis=%g initdis=%g", mindis, maxdis, initdis)
LOG_ONLY(EpPanoMakerSetRotateFov, (JNIEnv *env, jclass c, jfloat offsetx, jfloat offsety, jfloat zoomfactor),
        " offsetx=%g offsety=%g zoomfactor=%g", offsetx, offsety, zoomfactor)
LOG_ONLY(EpSetImageTurnedOverState, (JNIEnv *env, jclass c, jint id, jboolean state), " id=%d state=%d", id, state)
