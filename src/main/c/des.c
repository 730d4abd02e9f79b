/* libdes: native side of LockTempPasswordActivity.getEncryptBytes (System.loadLibrary("des")).
 * cryptKey and cryptData are 16 hex characters each (8 bytes). The data block is encrypted with
 * single DES (ECB) under the key; each cipher byte, as unsigned value mod 10, gives one digit of
 * the temporary password, so the caller joins 8 bytes 0..9 into an 8-digit password.
 * The cipher comes from OpenSSL's libcrypto (-lcrypto). bindCode is already part of cryptKey. */
#include <jni.h>
#include <stdio.h>
#include <openssl/des.h>

static void hex_to_block(JNIEnv *env, jstring hex, DES_cblock block)
{
    const char *s = (*env)->GetStringUTFChars(env, hex, NULL);
    for (int i = 0; i < 8; i++)
        sscanf(s + 2 * i, "%2hhx", &block[i]);
    (*env)->ReleaseStringUTFChars(env, hex, s);
}

JNIEXPORT jbyteArray JNICALL
Java_com_dralefen_blisslock_uiactivity_LockTempPasswordActivity_getEncryptBytes(
        JNIEnv *env, jobject thiz, jstring cryptKey, jstring cryptData, jstring bindCode)
{
    DES_cblock key, data, out;
    DES_key_schedule schedule;
    jbyte digits[8];

    hex_to_block(env, cryptKey, key);
    hex_to_block(env, cryptData, data);
    DES_set_key_unchecked(&key, &schedule);
    DES_ecb_encrypt(&data, &out, &schedule, DES_ENCRYPT);
    for (int i = 0; i < 8; i++)
        digits[i] = (jbyte) (out[i] % 10);

    jbyteArray result = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, result, 0, 8, digits);
    return result;
}
