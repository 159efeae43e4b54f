/*
 * Stand-in for the native renderer library librflib (outside code, not in this repository): the
 * natives of dk.torlatro.android.PMGraphics.
 *
 * The real library draws through OpenGL ES in the GL thread's context. Here there is no GL
 * context (the start drives the surface with a stand-in GL), so the stand-in keeps the drawing
 * state that PMGraphics can read back (colour and texture); nothing is put on a screen.
 */
#include <jni.h>

static jint color;
static jint texture;

static void reset_states(void)
{
	color = 0;
	texture = 0;
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_init(JNIEnv *env, jclass cls)
{
	reset_states();
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_resetStates(JNIEnv *env, jclass cls)
{
	reset_states();
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_reset2DBuffers(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_flushBuffer(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawArc(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height, jint startAngle, jint arcAngle)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawCircle(JNIEnv *env, jclass cls, jint cx, jint cy, jint radius)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawLine(JNIEnv *env, jclass cls, jint x1, jint y1, jint x2, jint y2)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawRect(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_fillArc(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height, jint startAngle, jint arcAngle)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_fillCircle(JNIEnv *env, jclass cls, jint cx, jint cy, jint radius)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_fillRect(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_fillTriangle(JNIEnv *env, jclass cls, jint x1, jint y1, jint x2, jint y2, jint x3, jint y3)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawImage(JNIEnv *env, jclass cls, jint image_id, jint flags, jshort u, jshort v, jshort w, jshort h, jint dst_x, jint dst_y, jint x_origin, jint y_origin, jint scale_x, jint scale_y, jboolean invert, jint red, jint green, jint blue, jint alpha)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_drawImagef(JNIEnv *env, jclass cls, jint image_id, jint flags, jshort u, jshort v, jshort w, jshort h, jint dst_x, jint dst_y, jint x_origin, jint y_origin, jfloat scale_x, jfloat scale_y, jboolean invert, jfloat red, jfloat green, jfloat blue, jfloat alpha)
{
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_PMGraphics_getColor(JNIEnv *env, jclass cls)
{
	return color;
}

JNIEXPORT jint JNICALL Java_dk_torlatro_android_PMGraphics_getTexture(JNIEnv *env, jclass cls)
{
	return texture;
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_glGenerateMipmapOES(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setAlpha(JNIEnv *env, jclass cls, jint alpha)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setAlphaBlendEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setAlphaTestEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setColor__I(JNIEnv *env, jclass cls, jint rgb)
{
	color = rgb & 0xffffff;
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setColor__III(JNIEnv *env, jclass cls, jint red, jint green, jint blue)
{
	color = ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setColorArrayEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setNormalArrayEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setTargetSize(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setTexCoordArrayEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setTexture(JNIEnv *env, jclass cls, jint t)
{
	texture = t;
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setTexture2DEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setTint(JNIEnv *env, jclass cls, jint red, jint green, jint blue)
{
}

JNIEXPORT void JNICALL Java_dk_torlatro_android_PMGraphics_setVertexArrayEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
}
