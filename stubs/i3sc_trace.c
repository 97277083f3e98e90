/* Stand-in for the native library i3sc_trace (i3sc_trace.dll on Windows) that Updates loads:
 * Updates.getUAC() tells whether Windows User Account Control is on. Linux has none, so it answers 0.
 * Built by stubs/start.sh into stubs/build/libi3sc_trace.so (found through -Djava.library.path). */
#include <jni.h>

JNIEXPORT jint JNICALL Java_Updates_getUAC(JNIEnv *env, jobject obj)
{
	return 0;
}
