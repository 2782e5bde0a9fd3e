/* com.symelor.DynamicMono: calls a named exported function of a named native library with a string. */
#include <dlfcn.h>
#include <jni.h>

typedef void (*string_function)(const char *);

JNIEXPORT jboolean JNICALL
Java_com_symelor_DynamicMono_call(JNIEnv *env, jobject self, jstring library, jstring function, jstring argument)
{
    const char *library_name = (*env)->GetStringUTFChars(env, library, NULL);
    void *handle = dlopen(library_name, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, library, library_name);
    if (handle == NULL) {
        return JNI_FALSE;
    }

    const char *function_name = (*env)->GetStringUTFChars(env, function, NULL);
    string_function target = (string_function) dlsym(handle, function_name);
    (*env)->ReleaseStringUTFChars(env, function, function_name);
    if (target == NULL) {
        return JNI_FALSE;
    }

    const char *value = (*env)->GetStringUTFChars(env, argument, NULL);
    target(value);
    (*env)->ReleaseStringUTFChars(env, argument, value);
    return JNI_TRUE;
}
