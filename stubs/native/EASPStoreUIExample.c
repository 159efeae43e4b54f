/*
 * Stand-in for the publisher's native store and sign-in library libEASPStoreUIExample (outside
 * code, not in this repository): the natives of dk.torlatro.android.ipsp.PMiPSP.
 *
 * There is no store: every purchase is refused (SPEvent_PurchaseItemError), downloads fail and
 * nothing is ever paid for. The store's items come from the Java system property "store.items", a
 * comma-separated list of "sellId:price:title" entries (none when unset or empty): after
 * GetAllMTXItems, the next onUpdate hands them to the game's PMiPSP.ProductReceived as its
 * EAGameItem objects (sortOrder their place in the list, paid and consumable, priced in USD,
 * with no image), then sends SPEvent_GetAvailableItemsDone. Sign-in ends with SPEvent_AutoLoginDone.
 * Whether the device holds a signed-in account of the publisher comes from the Java system property
 * "origin.account": when it is unset or empty there is none (IsLoggedIn is false) and the game goes
 * on with its device login, from the device identity (GetMayhemUserId, GetMayhemSessionKey); when it
 * is set (any text) IsLoggedIn is true, so the auto-login event reports that account. Nothing else
 * depends on it: the store and its purchases are the same either way. GetMayhemURL is the Java
 * system property "mayhem.url" (the game server stand-in on this machine), by default
 * "http://127.0.0.1:8765/".
 *
 * Events reach the game as the real library sends them: through the static method
 * HandleSPEvent(int, int, int) of the game's class <gameTitle>dk/progressivemedia/skeleton/ipsp/PMiPSP,
 * gameTitle being the first argument of registerHandler ("normal/", "large/" or "xlarge/").
 * They are queued and delivered on the next onUpdate, on the thread that calls it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SPEvent_GetAvailableItemsDone   13
#define SPEvent_DownloadItemError       18
#define SPEvent_PurchaseItemError       24
#define SPEvent_GetTickerError          32
#define SPEvent_GetMessageError         34
#define SPEvent_GetStoreBadgesCountDone 37
#define SPEvent_AutoLoginDone           217
#define SP_ERR_PURCHASE_UNKNOWN         (-4444)

#define MAX_EVENTS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass handler_class;
static jmethodID handle_event;
static jclass item_class;
static jmethodID item_init;
static jmethodID product_received;
static int events[MAX_EVENTS][3];
static int event_count;
static int next_request = 1;
static int logging_in;
static jboolean telemetry = JNI_TRUE;

static int queue_event(int event, int param1, int param2)
{
	int id;
	pthread_mutex_lock(&lock);
	if (event_count < MAX_EVENTS) {
		events[event_count][0] = event;
		events[event_count][1] = param1;
		events[event_count][2] = param2;
		event_count++;
	}
	id = next_request++;
	pthread_mutex_unlock(&lock);
	return id;
}

/* The Java system property key, or fallback when it is unset. */
static jstring system_property(JNIEnv *env, const char *key, const char *fallback)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty;
	if (system == NULL)
		return NULL;
	getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (getProperty == NULL)
		return NULL;
	return (jstring)(*env)->CallStaticObjectMethod(env, system, getProperty,
		(*env)->NewStringUTF(env, key), fallback != NULL ? (*env)->NewStringUTF(env, fallback) : NULL);
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_registerHandler(JNIEnv *env, jclass cls, jstring gameTitle, jstring gameGuid, jstring buildID, jboolean isKioskMode, jstring language, jboolean acceptsCrossPromotion)
{
	char name[256], item_name[256], received[300];
	const char *title = (*env)->GetStringUTFChars(env, gameTitle, NULL);
	jclass found, item;
	snprintf(name, sizeof name, "%sdk/progressivemedia/skeleton/ipsp/PMiPSP", title);
	snprintf(item_name, sizeof item_name, "%sdk/progressivemedia/skeleton/ipsp/EAGameItem", title);
	(*env)->ReleaseStringUTFChars(env, gameTitle, title);
	snprintf(received, sizeof received, "([L%s;)V", item_name);
	found = (*env)->FindClass(env, name);
	if (found == NULL)
		return; /* NoClassDefFoundError goes back to the caller */
	handle_event = (*env)->GetStaticMethodID(env, found, "HandleSPEvent", "(III)V");
	if (handle_event == NULL)
		return;
	item = (*env)->FindClass(env, item_name);
	if (item == NULL)
		return;
	item_init = (*env)->GetMethodID(env, item, "<init>", "(IIFZZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	if (item_init == NULL)
		return;
	product_received = (*env)->GetStaticMethodID(env, found, "ProductReceived", received);
	if (product_received == NULL)
		return;
	pthread_mutex_lock(&lock);
	if (handler_class != NULL)
		(*env)->DeleteGlobalRef(env, handler_class);
	handler_class = (*env)->NewGlobalRef(env, found);
	if (item_class != NULL)
		(*env)->DeleteGlobalRef(env, item_class);
	item_class = (*env)->NewGlobalRef(env, item);
	logging_in = 1;
	pthread_mutex_unlock(&lock);
}

/*
 * Hands the items of the setting "store.items" ("sellId:price:title,...") to the game's
 * PMiPSP.ProductReceived.
 */
static void deliver_items(JNIEnv *env, jclass target, jclass items)
{
	jstring setting = system_property(env, "store.items", "");
	const char *text;
	char *copy, *entry, *next;
	int count = 0, i = 0;
	jobjectArray array;
	if (setting == NULL)
		return;
	text = (*env)->GetStringUTFChars(env, setting, NULL);
	copy = strdup(text);
	(*env)->ReleaseStringUTFChars(env, setting, text);
	if (copy[0] != '\0') {
		count = 1;
		for (entry = copy; *entry != '\0'; entry++)
			if (*entry == ',')
				count++;
	}
	array = (*env)->NewObjectArray(env, count, items, NULL);
	for (entry = copy; i < count; entry = next, i++) {
		char *price, *title;
		jobject item;
		next = strchr(entry, ',');
		if (next != NULL)
			*next++ = '\0';
		/* a missing price or title is empty */
		price = strchr(entry, ':');
		if (price != NULL)
			*price++ = '\0';
		else
			price = entry + strlen(entry);
		title = strchr(price, ':');
		if (title != NULL)
			*title++ = '\0';
		else
			title = price + strlen(price);
		item = (*env)->NewObject(env, items, item_init, (jint)atoi(entry), (jint)i, (jfloat)strtod(price, NULL),
			JNI_FALSE, JNI_TRUE, (*env)->NewStringUTF(env, title), (*env)->NewStringUTF(env, ""),
			(*env)->NewStringUTF(env, "$"), (*env)->NewStringUTF(env, "USD"), NULL);
		(*env)->SetObjectArrayElement(env, array, i, item);
		(*env)->DeleteLocalRef(env, item);
	}
	free(copy);
	(*env)->CallStaticVoidMethod(env, target, product_received, array);
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_onUpdate(JNIEnv *env, jclass cls)
{
	int pending[MAX_EVENTS][3];
	int n, i;
	jclass target, items;
	pthread_mutex_lock(&lock);
	if (logging_in) {
		logging_in = 0;
		if (event_count < MAX_EVENTS) {
			events[event_count][0] = SPEvent_AutoLoginDone;
			events[event_count][1] = 0;
			events[event_count][2] = 0;
			event_count++;
		}
	}
	n = event_count;
	for (i = 0; i < n; i++) {
		pending[i][0] = events[i][0];
		pending[i][1] = events[i][1];
		pending[i][2] = events[i][2];
	}
	event_count = 0;
	target = handler_class;
	items = item_class;
	pthread_mutex_unlock(&lock);
	if (target == NULL)
		return;
	for (i = 0; i < n; i++) {
		if (pending[i][0] == SPEvent_GetAvailableItemsDone) {
			deliver_items(env, target, items);
			if ((*env)->ExceptionCheck(env))
				return;
		}
		(*env)->CallStaticVoidMethod(env, target, handle_event, pending[i][0], pending[i][1], pending[i][2]);
		if ((*env)->ExceptionCheck(env))
			return; /* the exception goes back to the caller of onUpdate */
	}
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_RetryAutoLogin(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	logging_in = 1;
	pthread_mutex_unlock(&lock);
}

/* A signed-in account when the setting "origin.account" is set and not empty. */
JNIEXPORT jboolean JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_IsLoggedIn(JNIEnv *env, jclass cls)
{
	jstring setting = system_property(env, "origin.account", "");
	jboolean signed_in;
	if (setting == NULL)
		return JNI_FALSE;
	signed_in = (*env)->GetStringUTFLength(env, setting) > 0 ? JNI_TRUE : JNI_FALSE;
	(*env)->DeleteLocalRef(env, setting);
	return signed_in;
}

JNIEXPORT jboolean JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_IsLoggingIn(JNIEnv *env, jclass cls)
{
	int result;
	pthread_mutex_lock(&lock);
	result = logging_in;
	pthread_mutex_unlock(&lock);
	return result ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetMayhemUserId(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "1000000001");
}

JNIEXPORT jstring JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetMayhemSessionKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "standin-session-1000000001");
}

JNIEXPORT jstring JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetMayhemURL(JNIEnv *env, jclass cls)
{
	return system_property(env, "mayhem.url", "http://127.0.0.1:8765/");
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetAllMTXItems(JNIEnv *env, jclass cls)
{
	return queue_event(SPEvent_GetAvailableItemsDone, 0, 0);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_PurchaseMTXItem(JNIEnv *env, jclass cls, jint itemID)
{
	return queue_event(SPEvent_PurchaseItemError, itemID, SP_ERR_PURCHASE_UNKNOWN);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_DownloadMTXItem(JNIEnv *env, jclass cls, jint itemID)
{
	return queue_event(SPEvent_DownloadItemError, itemID, 0);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetMTXStoreBadgesCount(JNIEnv *env, jclass cls)
{
	return queue_event(SPEvent_GetStoreBadgesCountDone, 0, 0);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetTickers(JNIEnv *env, jclass cls, jint ticker)
{
	return queue_event(SPEvent_GetTickerError, ticker, 0);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_GetIAMessage(JNIEnv *env, jclass cls)
{
	return queue_event(SPEvent_GetMessageError, 0, 0);
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_CancelRequest(JNIEnv *env, jclass cls, jint transactionID)
{
	return 0;
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_IAMCancelPressed(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_IAMOKPressed(JNIEnv *env, jclass cls)
{
}

/* Telemetry goes nowhere. */
JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_LogEAServer(JNIEnv *env, jclass cls, jint type, jint eventCode, jstring paramName, jint eventId, jstring context)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_enableTelemetry(JNIEnv *env, jclass cls, jboolean enable)
{
	telemetry = enable;
}

JNIEXPORT jboolean JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_telemetryEnabled(JNIEnv *env, jclass cls)
{
	return telemetry;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_onPauseJNI(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_onResumeJNI(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_onStopJNI(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_onWindowFocusChangedJNI(JNIEnv *env, jclass cls, jboolean hasFocus)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_ipsp_PMiPSP_shutdownJNI(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (handler_class != NULL)
		(*env)->DeleteGlobalRef(env, handler_class);
	handler_class = NULL;
	if (item_class != NULL)
		(*env)->DeleteGlobalRef(env, item_class);
	item_class = NULL;
	event_count = 0;
	logging_in = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}
