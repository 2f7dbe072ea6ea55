/* Stand-in for the maker's native engine libixsalio (not to be had here): every native method of
 * com.ixsalio.IxsaLio is handed to the Java class libixsalio.Engine (stubs/java), with the IxsaLio
 * object first, and that class does the work. */
#include "com_ixsalio_IxsaLio.h"

#define ENGINE(name, sig) \
    jclass engine = (*env)->FindClass(env, "libixsalio/Engine"); \
    jmethodID method = (*env)->GetStaticMethodID(env, engine, name, "(Lcom/ixsalio/IxsaLio;" sig)

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_init(JNIEnv *env, jobject self, jstring key, jstring platform, jint w, jint h, jobject context, jint format) {
    ENGINE("init", "Ljava/lang/String;Ljava/lang/String;IILandroid/content/Context;I)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, key, platform, w, h, context, format);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_setBackgroundMode(JNIEnv *env, jobject self, jint mode) {
    ENGINE("setBackgroundMode", "I)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, mode);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_selectHand(JNIEnv *env, jobject self, jint id) {
    ENGINE("selectHand", "I)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, id);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_calibrate(JNIEnv *env, jobject self) {
    ENGINE("calibrate", ")V");
    (*env)->CallStaticVoidMethod(env, engine, method, self);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_changeResolution__III(JNIEnv *env, jobject self, jint w, jint h, jint format) {
    ENGINE("changeResolution", "III)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, w, h, format);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_changeResolution__II(JNIEnv *env, jobject self, jint w, jint h) {
    ENGINE("changeResolution", "II)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, w, h);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_processFrameB(JNIEnv *env, jobject self, jbyteArray frame) {
    ENGINE("processFrameB", "[B)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, frame);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_processFrameI(JNIEnv *env, jobject self, jintArray frame) {
    ENGINE("processFrameI", "[I)V");
    (*env)->CallStaticVoidMethod(env, engine, method, self, frame);
}

JNIEXPORT jint JNICALL Java_com_ixsalio_IxsaLio_getVersion(JNIEnv *env, jobject self) {
    ENGINE("getVersion", ")I");
    return (*env)->CallStaticIntMethod(env, engine, method, self);
}

JNIEXPORT jfloat JNICALL Java_com_ixsalio_IxsaLio_processTangoFrame(JNIEnv *env, jobject self, jfloatArray points, jint count) {
    ENGINE("processTangoFrame", "[FI)F");
    return (*env)->CallStaticFloatMethod(env, engine, method, self, points, count);
}

JNIEXPORT void JNICALL Java_com_ixsalio_IxsaLio_pause(JNIEnv *env, jobject self) {
    ENGINE("pause", ")V");
    (*env)->CallStaticVoidMethod(env, engine, method, self);
}
