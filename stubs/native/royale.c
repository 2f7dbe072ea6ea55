/* Stand-in for the pmd Royale camera library libroyale (a device driver, not to be had here):
 * the natives of com.ixsalio.picoflexxmanager.Picoflexx. It opens no sensor; it answers with the
 * Picoflexx sensor's size for a file descriptor that is open, and zeros otherwise. */
#include <fcntl.h>
#include "com_ixsalio_picoflexxmanager_Picoflexx.h"

#define SENSOR_WIDTH 224
#define SENSOR_HEIGHT 172

static int open_fd = -1;

JNIEXPORT void JNICALL Java_com_ixsalio_picoflexxmanager_Picoflexx_init(JNIEnv *env, jobject self, jstring key, jobject context, jobject mano) {
    open_fd = -1;
}

JNIEXPORT jintArray JNICALL Java_com_ixsalio_picoflexxmanager_Picoflexx_OpenCameraNative(JNIEnv *env, jobject self, jint fd, jint vendor, jint product, jint opmode, jint mode) {
    jint size[2] = {0, 0};
    if (fcntl(fd, F_GETFD) != -1) {
        open_fd = fd;
        size[0] = SENSOR_WIDTH;
        size[1] = SENSOR_HEIGHT;
    }
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, size);
    return result;
}

JNIEXPORT void JNICALL Java_com_ixsalio_picoflexxmanager_Picoflexx_CloseCameraNative(JNIEnv *env, jobject self) {
    open_fd = -1;
}
