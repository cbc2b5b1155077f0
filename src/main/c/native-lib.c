/*
 * Key parts for NewEntryView.invokeNative*(): six fixed 16-byte parts of this project's own, kept out
 * of the Java code. NewEntryView hands them to KeyStoreHelper on first start; SecurityUtils.initS()
 * reads them back: A/Ab key and IV of the white list, C/Cd of the firmware and data files, E/Ef of
 * the Bluetooth messages.
 */
#include <jni.h>

static jbyteArray part(JNIEnv *env, const unsigned char *bytes, jsize n)
{
    jbyteArray result = (*env)->NewByteArray(env, n);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *) bytes);
    }
    return result;
}

static const unsigned char PART_A[16] = {0xbd, 0x54, 0x2d, 0xbe, 0x13, 0xbb, 0x5a, 0xa5, 0x6d, 0x3b, 0x46, 0xd9, 0xf1, 0xf3, 0x1e, 0xac};
static const unsigned char PART_AB[16] = {0xa7, 0xab, 0xb7, 0xc5, 0xa0, 0x2a, 0xa0, 0xa9, 0xb8, 0x39, 0x03, 0x17, 0xa6, 0x84, 0xcf, 0xbd};
static const unsigned char PART_C[16] = {0x40, 0x49, 0xa1, 0x98, 0x34, 0x2b, 0x7d, 0xb5, 0xb1, 0x34, 0x03, 0x0f, 0xc9, 0xcb, 0xed, 0x50};
static const unsigned char PART_CD[16] = {0xcb, 0x43, 0x8b, 0xfe, 0x89, 0x87, 0xff, 0x2d, 0x5c, 0x5b, 0x9f, 0x22, 0x59, 0x15, 0xc1, 0xc6};
static const unsigned char PART_E[16] = {0xa7, 0x4b, 0xf8, 0xfa, 0x51, 0x8d, 0xb4, 0x9d, 0x6c, 0xb4, 0xea, 0x4b, 0xd5, 0x5f, 0xe1, 0x41};
static const unsigned char PART_EF[16] = {0x08, 0xc8, 0xc2, 0x3d, 0xba, 0x86, 0x1c, 0x31, 0xa3, 0xfc, 0x4b, 0x30, 0x37, 0xd4, 0xbd, 0xe5};

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeA(JNIEnv *env, jobject thiz)
{
    return part(env, PART_A, sizeof(PART_A));
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeAb(JNIEnv *env, jobject thiz)
{
    return part(env, PART_AB, sizeof(PART_AB));
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeC(JNIEnv *env, jobject thiz)
{
    return part(env, PART_C, sizeof(PART_C));
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeCd(JNIEnv *env, jobject thiz)
{
    return part(env, PART_CD, sizeof(PART_CD));
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeE(JNIEnv *env, jobject thiz)
{
    return part(env, PART_E, sizeof(PART_E));
}

JNIEXPORT jbyteArray JNICALL Java_com_torvifen_activities_NewEntryView_invokeNativeEf(JNIEnv *env, jobject thiz)
{
    return part(env, PART_EF, sizeof(PART_EF));
}
