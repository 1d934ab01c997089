/* Stand-in for the native game library libgame.so: it implements the two natives of
 * org.cocos2dx.qdhssg.game and reports what it got through android.util.Log (tag "game"). */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env, jclass cls,
		jstring uid, jstring extra, jstring code, jstring account) {
	jstring in[4] = {uid, extra, code, account};
	const char *s[4];
	char text[1024];
	for (int i = 0; i < 4; i++) s[i] = (*env)->GetStringUTFChars(env, in[i], NULL);
	snprintf(text, sizeof text, "nativeLoginRet uid=%s extra=%s code=%s account=%s", s[0], s[1], s[2], s[3]);
	for (int i = 0; i < 4; i++) (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
	report(env, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLogoutRet(JNIEnv *env, jclass cls) {
	report(env, "nativeLogoutRet");
}
