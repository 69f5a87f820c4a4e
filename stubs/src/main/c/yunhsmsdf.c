/*
 * Stand-in for the YunHSM device's JNI library: built by the stubs module as libyunhsmsdf.so and, for
 * the third-party HSM type, libxdsdfjni.so. Each native of com.ralvalor.hsm.api.SdfApi that the
 * project calls hands its arguments, unchanged, to the static Java method of the same name and
 * descriptor in com.ralvalor.yunhsmsdf.SoftYunHsm, which does the work in software. That class is
 * found through the class loader of SdfApi, so it must be on the same class path (the stubs jar).
 */
#include <jni.h>
#include <stdarg.h>

static jint call(JNIEnv *env, const char *name, const char *descriptor, ...)
{
    jclass device = (*env)->FindClass(env, "com/ralvalor/yunhsmsdf/SoftYunHsm");
    jmethodID method = device == NULL ? NULL : (*env)->GetStaticMethodID(env, device, name, descriptor);
    jint ret = -1;
    if (method != NULL) {
        va_list args;
        va_start(args, descriptor);
        ret = (*env)->CallStaticIntMethodV(env, device, method, args);
        va_end(args);
    }
    if (device != NULL) {
        (*env)->DeleteLocalRef(env, device);
    }
    return ret;
}

#define P(...) (JNIEnv *env, jobject api, __VA_ARGS__)
#define NATIVE(name, descriptor, params, ...) \
    JNIEXPORT jint JNICALL Java_com_ralvalor_hsm_api_SdfApi_##name params \
    { return call(env, #name, descriptor, __VA_ARGS__); }

NATIVE(openDevice, "([J)I", P(jlongArray a0), a0)
NATIVE(openDeviceWithPath, "(Ljava/lang/String;[J)I", P(jstring a0, jlongArray a1), a0, a1)
NATIVE(closeDevice, "(J)I", P(jlong a0), a0)
NATIVE(initialize, "(J[B)I", P(jlong a0, jbyteArray a1), a0, a1)
NATIVE(openSession, "(J[J)I", P(jlong a0, jlongArray a1), a0, a1)
NATIVE(closeSession, "(J)I", P(jlong a0), a0)
NATIVE(getDeviceInfo, "(JLcom/ralvalor/hsm/api/bean/DeviceInfo;)I", P(jlong a0, jobject a1), a0, a1)
NATIVE(generateRandom, "(JI[B)I", P(jlong a0, jint a1, jbyteArray a2), a0, a1, a2)
NATIVE(getPrivateKeyAccessRight, "(JI[BI)I", P(jlong a0, jint a1, jbyteArray a2, jint a3), a0, a1, a2, a3)
NATIVE(exportSignPublicKeyRsa, "(JILcom/ralvalor/hsm/api/bean/RsaPublicKey;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(exportEncPublicKeyRsa, "(JILcom/ralvalor/hsm/api/bean/RsaPublicKey;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(generateKeyPairRsa, "(JILcom/ralvalor/hsm/api/bean/RsaPublicKey;Lcom/ralvalor/hsm/api/bean/RsaPrivateKey;)I",
    P(jlong a0, jint a1, jobject a2, jobject a3),
    a0, a1, a2, a3)
NATIVE(generateKeyWithEpkRsa, "(JILcom/ralvalor/hsm/api/bean/RsaPublicKey;[B[I[J)I",
    P(jlong a0, jint a1, jobject a2, jbyteArray a3, jintArray a4, jlongArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(importKeyWithIskRsa, "(JI[BI[J)I",
    P(jlong a0, jint a1, jbyteArray a2, jint a3, jlongArray a4),
    a0, a1, a2, a3, a4)
NATIVE(exportSignPublicKeyEcc, "(JILcom/ralvalor/hsm/api/bean/EccPublicKey;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(exportEncPublicKeyEcc, "(JILcom/ralvalor/hsm/api/bean/EccPublicKey;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(generateKeyPairEcc, "(JIILcom/ralvalor/hsm/api/bean/EccPublicKey;Lcom/ralvalor/hsm/api/bean/EccPrivateKey;)I",
    P(jlong a0, jint a1, jint a2, jobject a3, jobject a4),
    a0, a1, a2, a3, a4)
NATIVE(generateKeyWithEpkEcc, "(JIILcom/ralvalor/hsm/api/bean/EccPublicKey;Lcom/ralvalor/hsm/api/bean/EccCipher;[J)I",
    P(jlong a0, jint a1, jint a2, jobject a3, jobject a4, jlongArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(importKeyWithIskEcc, "(JILcom/ralvalor/hsm/api/bean/EccCipher;[J)I",
    P(jlong a0, jint a1, jobject a2, jlongArray a3),
    a0, a1, a2, a3)
NATIVE(generateKeyWithKek, "(JIII[B[I[J)I",
    P(jlong a0, jint a1, jint a2, jint a3, jbyteArray a4, jintArray a5, jlongArray a6),
    a0, a1, a2, a3, a4, a5, a6)
NATIVE(importKeyWithKek, "(JII[BI[J)I",
    P(jlong a0, jint a1, jint a2, jbyteArray a3, jint a4, jlongArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(importKey, "(J[BI[J)I", P(jlong a0, jbyteArray a1, jint a2, jlongArray a3), a0, a1, a2, a3)
NATIVE(destroyKey, "(JJ)I", P(jlong a0, jlong a1), a0, a1)
NATIVE(externalPublicKeyOperationRsa, "(JLcom/ralvalor/hsm/api/bean/RsaPublicKey;[BI[B[I)I",
    P(jlong a0, jobject a1, jbyteArray a2, jint a3, jbyteArray a4, jintArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(internalPrivateKeyOperationRsa, "(JI[BI[B[I)I",
    P(jlong a0, jint a1, jbyteArray a2, jint a3, jbyteArray a4, jintArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(externalVerifyEcc, "(JILcom/ralvalor/hsm/api/bean/EccPublicKey;[BILcom/ralvalor/hsm/api/bean/EccSignature;)I",
    P(jlong a0, jint a1, jobject a2, jbyteArray a3, jint a4, jobject a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(internalSignEcc, "(JI[BILcom/ralvalor/hsm/api/bean/EccSignature;)I",
    P(jlong a0, jint a1, jbyteArray a2, jint a3, jobject a4),
    a0, a1, a2, a3, a4)
NATIVE(externalEncryptEcc, "(JILcom/ralvalor/hsm/api/bean/EccPublicKey;[BILcom/ralvalor/hsm/api/bean/EccCipher;)I",
    P(jlong a0, jint a1, jobject a2, jbyteArray a3, jint a4, jobject a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(internalDecryptEcc, "(JIILcom/ralvalor/hsm/api/bean/EccCipher;[B[I)I",
    P(jlong a0, jint a1, jint a2, jobject a3, jbyteArray a4, jintArray a5),
    a0, a1, a2, a3, a4, a5)
NATIVE(encrypt, "(JJI[B[BI[B[I)I",
    P(jlong a0, jlong a1, jint a2, jbyteArray a3, jbyteArray a4, jint a5, jbyteArray a6, jintArray a7),
    a0, a1, a2, a3, a4, a5, a6, a7)
NATIVE(decrypt, "(JJI[B[BI[B[I)I",
    P(jlong a0, jlong a1, jint a2, jbyteArray a3, jbyteArray a4, jint a5, jbyteArray a6, jintArray a7),
    a0, a1, a2, a3, a4, a5, a6, a7)
NATIVE(calculateMac, "(JJI[B[BI[B[I)I",
    P(jlong a0, jlong a1, jint a2, jbyteArray a3, jbyteArray a4, jint a5, jbyteArray a6, jintArray a7),
    a0, a1, a2, a3, a4, a5, a6, a7)
NATIVE(encryptAead, "(JJI[BI[BI[BI[BI[B[I)I",
    P(jlong a0, jlong a1, jint a2, jbyteArray a3, jint a4, jbyteArray a5, jint a6, jbyteArray a7, jint a8,
      jbyteArray a9, jint a10, jbyteArray a11, jintArray a12),
    a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12)
NATIVE(decryptAead, "(JJI[BI[BI[BI[BI[B[I)I",
    P(jlong a0, jlong a1, jint a2, jbyteArray a3, jint a4, jbyteArray a5, jint a6, jbyteArray a7, jint a8,
      jbyteArray a9, jint a10, jbyteArray a11, jintArray a12),
    a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12)
NATIVE(hashInit, "(JILcom/ralvalor/hsm/api/bean/EccPublicKey;[BI)I",
    P(jlong a0, jint a1, jobject a2, jbyteArray a3, jint a4),
    a0, a1, a2, a3, a4)
NATIVE(hashUpdate, "(J[BI)I", P(jlong a0, jbyteArray a1, jint a2), a0, a1, a2)
NATIVE(hashFinal, "(J[B[I)I", P(jlong a0, jbyteArray a1, jintArray a2), a0, a1, a2)
NATIVE(exportSignPublicKeyEccEx, "(JILcom/ralvalor/hsm/api/bean/EccPublicKeyEx;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(exportEncPublicKeyEccEx, "(JILcom/ralvalor/hsm/api/bean/EccPublicKeyEx;)I",
    P(jlong a0, jint a1, jobject a2),
    a0, a1, a2)
NATIVE(generateKeyPairEccEx, "(JIILcom/ralvalor/hsm/api/bean/EccPublicKeyEx;Lcom/ralvalor/hsm/api/bean/EccPrivateKeyEx;)I",
    P(jlong a0, jint a1, jint a2, jobject a3, jobject a4),
    a0, a1, a2, a3, a4)
