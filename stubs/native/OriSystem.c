/*
 * Stand-in for the Windows native library OriSystem (OriSystem.dll) behind
 * com.dordenia.framework.common.nativekit.ONativeFunctions: window close and flash, input languages,
 * on-screen keyboard, Office/WPS detection, Friso word splitting, thumbnails and OS version.
 * On this machine none of these Windows services exists: every function does nothing and answers
 * "not there" (false, 0, an empty string or an empty list).
 * Built into libOriSystem.so by the Maven build (see pom.xml) and found through java.library.path.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_activeInputLanguage(JNIEnv *env, jobject self, jstring inLanguageName) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_loadInputLanguage(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_getCurrentInputLanguage(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_getCurrentThreadInputLanguage(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_startOsk(JNIEnv *env, jobject self) {
	(void) self;
}

JNIEXPORT void JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_startTabtip(JNIEnv *env, jobject self) {
	(void) self;
}

JNIEXPORT jlong JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetDocServerState(JNIEnv *env, jobject self, jstring windowKey) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetRunningDocs(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkMsWordInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkMsPptInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkMsExcelInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkOfficeActiveXInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkWpsInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkOfficeOpen(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkOfficeOpenEx(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetWpsVersion(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetWpsInstalledPath(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_SetOpenOffice(JNIEnv *env, jobject self, jstring openofficehome) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_InitFriso(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_FinalizeFriso(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetSplittedWords(JNIEnv *env, jobject self, jstring sentence) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnno(JNIEnv *env, jobject self, jstring word, jint instances) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnnos(JNIEnv *env, jobject self, jstring word, jintArray instances) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnnoEx(JNIEnv *env, jobject self, jobjectArray words, jintArray instances) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddBlackList(JNIEnv *env, jobject self, jstring blackList) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_ClearUserfile(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_WordExists(JNIEnv *env, jobject self, jstring word) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_RegAnnoTagToWord(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_CreateThumbnail(JNIEnv *env, jobject self, jstring filename, jstring outfile, jint height) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetOsVersion(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetOsBuildNumber(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_flashWindow(JNIEnv *env, jobject self, jstring title, jint type) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_closeWindow(JNIEnv *env, jobject self, jstring title) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_checkUMPOfficeInstalled(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	return JNI_FALSE;
}
