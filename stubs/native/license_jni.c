/*
 * Stand-in for the native licence check license_jni, which can't be had: it always refuses.
 * GesLockPlugin.initGesDialog answers 0 (not licensed, so no gesture dialog is shown) and
 * HandWritingPlugin.initHandWriting starts nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_cn_com_torlario_plugins_geslock_GesLockPlugin_initGesDialog(JNIEnv *env, jobject self, jobject context) {
    return 0;
}

JNIEXPORT void JNICALL Java_cn_com_torlario_plugins_apfx_HandWritingPlugin_initHandWriting(JNIEnv *env, jobject self, jobject context, jobject activity) {
}
