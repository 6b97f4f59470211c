/*
 * Stand-in for the native 3D renderer libmap3d, which this build does not have: a plain
 * library that lets app.map4.GLMap's native calls run (under Robolectric nothing is drawn).
 * It keeps the camera angle and the position it is given and hands them back; it renders
 * nothing, so a shade computation is at once done.
 * Built by the pom with gcc into target/native, which the tests' java.library.path names.
 */
#include <jni.h>

static jint cameraAngle;
static jfloat lat, lon;

#define GLMAP(name) JNICALL Java_app_map4_GLMap_##name

void GLMAP(nativeInitGL)(JNIEnv *env, jobject map, jint width, jint height, jint resId, jobjectArray callbacks) {}
void GLMAP(nativeInit3D)(JNIEnv *env, jobject map) {}
void GLMAP(nativeInitMap)(JNIEnv *env, jobject map, jstring name, jint mapw, jint maph, jint tileWidth, jint tileHeight,
        jdouble x, jdouble y, jdouble x2, jdouble y2, jint scope) {}
void GLMAP(nativeInitAtlas)(JNIEnv *env, jobject map, jstring folder, jint mapwidth, jint mapheight, jint xTiles, jint yTiles,
        jdouble heightFactor, jdouble nwLon, jdouble nwLat, jdouble seLon, jdouble seLat, jint mapScope, jint is3D,
        jboolean useCache, jstring cacheFolder) {}
void GLMAP(nativeDrawIteration)(JNIEnv *env, jobject map, jdouble x, jdouble y, jdouble z, jint azimuth, jint texture,
        jint tileX, jint tileY, jint tileZ) {}
void GLMAP(nativeOnDestroy)(JNIEnv *env, jobject map) {}
void GLMAP(nativeOnPause)(JNIEnv *env, jobject map) {}
void GLMAP(nativeOnResume)(JNIEnv *env, jobject map) {}
void GLMAP(nativeResize)(JNIEnv *env, jobject map, jint width, jint height) {}
void GLMAP(nativeSetTrack)(JNIEnv *env, jobject map, jfloatArray lons, jfloatArray lats, jobjectArray infos, jint color,
        jint duration) {}
void GLMAP(nativeCloseTrack)(JNIEnv *env, jobject map) {}
void GLMAP(nativeNotifyTileByteArray)(JNIEnv *env, jobject map, jbyteArray zipped, jbyteArray index, jstring marker) {}
void GLMAP(nativeSetDateTimeUTC)(JNIEnv *env, jobject map, jint year, jint month, jint day, jint hour, jint minute) {}
void GLMAP(nativeSetFrameRates)(JNIEnv *env, jobject map, jint normal, jint navigation) {}
void GLMAP(nativeSetTouch)(JNIEnv *env, jobject map, jint state, jint id, jint dragCenter, jint object, jfloat dx,
        jfloat dy, jint response) {}

/* mode 1002 turns the camera to the given angle */
void GLMAP(nativeSetMode)(JNIEnv *env, jobject map, jint mode, jint sub) {
    if (mode == 1002)
        cameraAngle = sub;
}

jint GLMAP(nativeGetCameraAngle)(JNIEnv *env, jobject map) { return cameraAngle; }

void GLMAP(nativeScale)(JNIEnv *env, jobject map, jint steps) {}

/* no terrain here, so the camera stands at height 0 */
jint GLMAP(nativeGetCameraHeight)(JNIEnv *env, jobject map) { return 0; }

jint GLMAP(nativeGetShadowPercent)(JNIEnv *env, jobject map) { return 100; }

void GLMAP(nativeSetLocationLatLon)(JNIEnv *env, jobject map, jfloat first, jfloat second, jint gps, jint c, jint deg,
        jint altitude) {
    lat = first;
    lon = second;
}

jfloat GLMAP(nativeGetLocationLat)(JNIEnv *env, jobject map) { return lat; }

jfloat GLMAP(nativeGetLocationLon)(JNIEnv *env, jobject map) { return lon; }
