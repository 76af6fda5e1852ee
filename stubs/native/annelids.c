/*
 * Stand-in for the game's native C++ core (libannelids), which this repository does not hold.
 * It implements every native method of cz.dorrador.AnnelidsDemo.Annelids and does nothing of the
 * game: each call writes one line to the Android log (tag "annelids", through android.util.Log as
 * native code on a device writes to logcat), the method name and then its arguments in order:
 * numbers and booleans as given, strings in quotes, null as null, other objects by class name,
 * byte data as hex. Its only state is the number of games played, counted by nativeStartTest.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

typedef struct
{
	char text[10000];
	size_t used;
} Line;

static int gamesPlayed = 0;

static void add(Line *line, const char *format, ...)
{
	va_list args;
	int written;

	va_start(args, format);
	written = vsnprintf(line->text + line->used, sizeof line->text - line->used, format, args);
	va_end(args);
	if (written > 0)
		line->used += (size_t)written;
	if (line->used > sizeof line->text - 1)
		line->used = sizeof line->text - 1;
}

static void addInt(Line *line, jlong value) { add(line, " %lld", (long long)value); }

static void addBool(Line *line, jboolean value) { add(line, value ? " true" : " false"); }

static void addChars(JNIEnv *env, Line *line, jstring value, const char *format)
{
	const char *chars;

	if (value == NULL)
	{
		add(line, " null");
		return;
	}
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	add(line, format, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addString(JNIEnv *env, Line *line, jstring value) { addChars(env, line, value, " \"%s\""); }

static void addObject(JNIEnv *env, Line *line, jobject value)
{
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");

	if (value == NULL)
		add(line, " null");
	else
		addChars(env, line, (jstring)(*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, value), getName), " %s");
}

static void addBytes(JNIEnv *env, Line *line, jbyteArray data, jint length)
{
	jbyte byte;
	jint i;

	if (data == NULL)
	{
		add(line, " null");
		return;
	}
	if (length > (*env)->GetArrayLength(env, data))
		length = (*env)->GetArrayLength(env, data);
	add(line, " ");
	for (i = 0; i < length; i++)
	{
		(*env)->GetByteArrayRegion(env, data, i, 1, &byte);
		add(line, "%02x", (unsigned char)byte);
	}
}

/* Writes the line through android.util.Log.i, found by the class loader of Annelids. */
static void writeLine(JNIEnv *env, Line *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");

	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "annelids"), (*env)->NewStringUTF(env, line->text));
}

static Line *begin(Line *line, const char *name)
{
	line->used = 0;
	add(line, "%s", name);
	return line;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_cz_dorrador_AnnelidsDemo_Annelids_##name

NATIVE(jboolean, nativeKey)(JNIEnv *env, jclass c, jint key, jboolean press, jboolean shift, jint unicodeChar)
{
	Line line;
	addInt(begin(&line, "nativeKey"), key); addBool(&line, press); addBool(&line, shift); addInt(&line, unicodeChar);
	writeLine(env, &line);
	return JNI_FALSE;
}

NATIVE(jint, nativeGetGamesPlayed)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeGetGamesPlayed"));
	return __atomic_load_n(&gamesPlayed, __ATOMIC_SEQ_CST);
}

NATIVE(void, nativeAuthError)(JNIEnv *env, jclass c, jstring errorMessage)
{
	Line line;
	addString(env, begin(&line, "nativeAuthError"), errorMessage);
	writeLine(env, &line);
}

NATIVE(void, nativeAuthPasswordResetEmailSent)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeAuthPasswordResetEmailSent"));
}

NATIVE(void, nativeAuthPasswordResetFailure)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeAuthPasswordResetFailure"));
}

NATIVE(void, nativeAuthStateChanged)(JNIEnv *env, jclass c, jint state)
{
	Line line;
	addInt(begin(&line, "nativeAuthStateChanged"), state);
	writeLine(env, &line);
}

NATIVE(void, nativeAuthUpdate)(JNIEnv *env, jclass c, jstring name, jstring uid)
{
	Line line;
	addString(env, begin(&line, "nativeAuthUpdate"), name); addString(env, &line, uid);
	writeLine(env, &line);
}

NATIVE(void, nativeBack)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeBack"));
}

NATIVE(void, nativeBluetoothCleanDiscoveredGames)(JNIEnv *env, jclass c, jint allGamesCount)
{
	Line line;
	addInt(begin(&line, "nativeBluetoothCleanDiscoveredGames"), allGamesCount);
	writeLine(env, &line);
}

NATIVE(void, nativeBluetoothError)(JNIEnv *env, jclass c, jint errorCode, jstring errorMessage)
{
	Line line;
	addInt(begin(&line, "nativeBluetoothError"), errorCode); addString(env, &line, errorMessage);
	writeLine(env, &line);
}

NATIVE(void, nativeBluetoothGameDiscovered)(JNIEnv *env, jclass c, jint itemId, jstring gameId, jstring gameName)
{
	Line line;
	addInt(begin(&line, "nativeBluetoothGameDiscovered"), itemId); addString(env, &line, gameId); addString(env, &line, gameName);
	writeLine(env, &line);
}

NATIVE(void, nativeBluetoothReceive)(JNIEnv *env, jclass c, jbyteArray data, jint length)
{
	Line line;
	addBytes(env, begin(&line, "nativeBluetoothReceive"), data, length); addInt(&line, length);
	writeLine(env, &line);
}

NATIVE(void, nativeBluetoothSetStatus)(JNIEnv *env, jclass c, jint adapterState, jint newSelectedGamePosition)
{
	Line line;
	addInt(begin(&line, "nativeBluetoothSetStatus"), adapterState); addInt(&line, newSelectedGamePosition);
	writeLine(env, &line);
}

NATIVE(void, nativeCreated)(JNIEnv *env, jclass c, jobject activity, jobject savedInstanceState, jobject assetManager,
	jobject generalCallback, jobject analytics, jobject auth, jobject bluetooth, jobject wifi, jstring externalFileDirsPath,
	jstring internalFileDirsPath, jint apkVersion, jint androidSDKVersionInt, jstring androidISO3Language)
{
	Line line;
	addObject(env, begin(&line, "nativeCreated"), activity); addObject(env, &line, savedInstanceState);
	addObject(env, &line, assetManager); addObject(env, &line, generalCallback); addObject(env, &line, analytics);
	addObject(env, &line, auth); addObject(env, &line, bluetooth); addObject(env, &line, wifi);
	addString(env, &line, externalFileDirsPath); addString(env, &line, internalFileDirsPath); addInt(&line, apkVersion);
	addInt(&line, androidSDKVersionInt); addString(env, &line, androidISO3Language);
	writeLine(env, &line);
}

NATIVE(void, nativeDestroy)(JNIEnv *env, jclass c, jobject activity)
{
	Line line;
	addObject(env, begin(&line, "nativeDestroy"), activity);
	writeLine(env, &line);
}

NATIVE(void, nativeFeaturePurchasingDone)(JNIEnv *env, jclass c, jint feature, jint result)
{
	Line line;
	addInt(begin(&line, "nativeFeaturePurchasingDone"), feature); addInt(&line, result);
	writeLine(env, &line);
}

NATIVE(void, nativeFeatureStateChanged)(JNIEnv *env, jclass c, jint feature, jint newState, jstring productJSONDetails)
{
	Line line;
	addInt(begin(&line, "nativeFeatureStateChanged"), feature); addInt(&line, newState); addString(env, &line, productJSONDetails);
	writeLine(env, &line);
}

NATIVE(void, nativeGLDrawFrame)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeGLDrawFrame"));
}

NATIVE(void, nativeGLSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height, jint safeFrameLeft, jint safeFrameTop,
	jint safeFrameRight, jint safeFrameBottom, jint dpi, jint rate)
{
	Line line;
	addInt(begin(&line, "nativeGLSurfaceChanged"), width); addInt(&line, height); addInt(&line, safeFrameLeft);
	addInt(&line, safeFrameTop); addInt(&line, safeFrameRight); addInt(&line, safeFrameBottom); addInt(&line, dpi); addInt(&line, rate);
	writeLine(env, &line);
}

NATIVE(void, nativeGLSurfaceCreated)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeGLSurfaceCreated"));
}

NATIVE(void, nativeGamepadNotify)(JNIEnv *env, jclass c, jboolean gamepadNowAvailable)
{
	Line line;
	addBool(begin(&line, "nativeGamepadNotify"), gamepadNowAvailable);
	writeLine(env, &line);
}

NATIVE(void, nativeImeAction)(JNIEnv *env, jclass c, jint action)
{
	Line line;
	addInt(begin(&line, "nativeImeAction"), action);
	writeLine(env, &line);
}

NATIVE(void, nativeMotion)(JNIEnv *env, jclass c, jint kind, jint x, jint y, jint buttons)
{
	Line line;
	addInt(begin(&line, "nativeMotion"), kind); addInt(&line, x); addInt(&line, y); addInt(&line, buttons);
	writeLine(env, &line);
}

NATIVE(void, nativeOnActivityResult)(JNIEnv *env, jclass c, jobject activity, jint requestCode, jint resultCode, jobject dataIntent)
{
	Line line;
	addObject(env, begin(&line, "nativeOnActivityResult"), activity); addInt(&line, requestCode); addInt(&line, resultCode);
	addObject(env, &line, dataIntent);
	writeLine(env, &line);
}

NATIVE(void, nativeOnActivitySaveInstanceState)(JNIEnv *env, jclass c, jobject activity, jobject savedInstanceState)
{
	Line line;
	addObject(env, begin(&line, "nativeOnActivitySaveInstanceState"), activity); addObject(env, &line, savedInstanceState);
	writeLine(env, &line);
}

NATIVE(void, nativePause)(JNIEnv *env, jclass c, jobject activity)
{
	Line line;
	addObject(env, begin(&line, "nativePause"), activity);
	writeLine(env, &line);
}

NATIVE(void, nativeRewardedAdClosed)(JNIEnv *env, jclass c, jlong rewardTimeMilliseconds)
{
	Line line;
	addInt(begin(&line, "nativeRewardedAdClosed"), rewardTimeMilliseconds);
	writeLine(env, &line);
}

NATIVE(void, nativeRewardedAdLoaded)(JNIEnv *env, jclass c, jboolean loaded)
{
	Line line;
	addBool(begin(&line, "nativeRewardedAdLoaded"), loaded);
	writeLine(env, &line);
}

NATIVE(void, nativeRewardedAdRewarded)(JNIEnv *env, jclass c, jlong rewardTimeMilliseconds)
{
	Line line;
	addInt(begin(&line, "nativeRewardedAdRewarded"), rewardTimeMilliseconds);
	writeLine(env, &line);
}

NATIVE(void, nativeResume)(JNIEnv *env, jclass c, jobject activity)
{
	Line line;
	addObject(env, begin(&line, "nativeResume"), activity);
	writeLine(env, &line);
}

NATIVE(void, nativeStart)(JNIEnv *env, jclass c, jobject activity, jobject soundPool)
{
	Line line;
	addObject(env, begin(&line, "nativeStart"), activity); addObject(env, &line, soundPool);
	writeLine(env, &line);
}

NATIVE(void, nativeStartTest)(JNIEnv *env, jclass c, jint startTestVariant, jint levelVariant)
{
	Line line;
	__atomic_add_fetch(&gamesPlayed, 1, __ATOMIC_SEQ_CST);
	addInt(begin(&line, "nativeStartTest"), startTestVariant); addInt(&line, levelVariant);
	writeLine(env, &line);
}

NATIVE(void, nativeStop)(JNIEnv *env, jclass c, jobject activity)
{
	Line line;
	addObject(env, begin(&line, "nativeStop"), activity);
	writeLine(env, &line);
}

NATIVE(void, nativeText)(JNIEnv *env, jclass c, jstring text)
{
	Line line;
	addString(env, begin(&line, "nativeText"), text);
	writeLine(env, &line);
}

NATIVE(void, nativeTick)(JNIEnv *env, jclass c)
{
	Line line;
	writeLine(env, begin(&line, "nativeTick"));
}

NATIVE(void, nativeTouch)(JNIEnv *env, jclass c, jint pointerCount, jint action, jint pointerId, jint x, jint y, jint dX,
	jint dY, jint force, jint radius, jint flags)
{
	Line line;
	addInt(begin(&line, "nativeTouch"), pointerCount); addInt(&line, action); addInt(&line, pointerId); addInt(&line, x);
	addInt(&line, y); addInt(&line, dX); addInt(&line, dY); addInt(&line, force); addInt(&line, radius); addInt(&line, flags);
	writeLine(env, &line);
}

NATIVE(void, nativeWifiSetStatus)(JNIEnv *env, jclass c, jint newStatus, jstring wifiSSID)
{
	Line line;
	addInt(begin(&line, "nativeWifiSetStatus"), newStatus); addString(env, &line, wifiSSID);
	writeLine(env, &line);
}
