/*
 * Stand-in for the Windows native library OriSystem (OriSystem.dll) behind
 * com.dordenia.framework.common.nativekit.ONativeFunctions: window close and flash, input languages,
 * on-screen keyboard, Office/WPS detection, Friso word splitting, thumbnails and OS version.
 * On this machine none of these Windows services exists: every function does nothing and answers
 * "not there" (false, 0, an empty string or an empty list), except the word splitting, which splits
 * plainly: the user lexicon (AddUserAnno*, WordExists, ClearUserfile) is kept in memory, and
 * GetSplittedWords cuts a sentence at spaces and punctuation and at the lexicon's words (longest
 * first), one "word::0,<type bits>" line per piece of two characters or more (type 0: unknown).
 * Built into libOriSystem.so by the Maven build (see pom.xml) and found through java.library.path.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

/* the user lexicon of the word splitting: words (UTF-16) with their annotation type bits */
struct lexword { jchar *w; jsize len; jint type; };
static struct lexword *lexicon = NULL;
static int lexicon_size = 0, lexicon_cap = 0;

static void lexicon_clear(void) {
	for (int i = 0; i < lexicon_size; i++) free(lexicon[i].w);
	lexicon_size = 0;
}

/* index of the longest lexicon word that text starts with, or -1 */
static int lexicon_match(const jchar *text, jsize n) {
	int best = -1;
	for (int i = 0; i < lexicon_size; i++) {
		if (lexicon[i].len <= n && (best < 0 || lexicon[i].len > lexicon[best].len)
				&& memcmp(lexicon[i].w, text, sizeof(jchar) * lexicon[i].len) == 0) best = i;
	}
	return best;
}

static jint lexicon_add(JNIEnv *env, jstring word, jint type) {
	jsize n = (*env)->GetStringLength(env, word);
	if (n == 0) return 0;
	const jchar *c = (*env)->GetStringChars(env, word, NULL);
	int k = lexicon_match(c, n);
	if (k >= 0 && lexicon[k].len == n) {
		lexicon[k].type |= type;
	} else {
		if (lexicon_size == lexicon_cap) {
			lexicon_cap = lexicon_cap ? lexicon_cap * 2 : 64;
			lexicon = realloc(lexicon, sizeof(struct lexword) * lexicon_cap);
		}
		lexicon[lexicon_size].w = malloc(sizeof(jchar) * n);
		memcpy(lexicon[lexicon_size].w, c, sizeof(jchar) * n);
		lexicon[lexicon_size].len = n;
		lexicon[lexicon_size].type = type;
		lexicon_size++;
	}
	(*env)->ReleaseStringChars(env, word, c);
	return 1;
}

/* letters, digits and CJK ideographs make words; spaces and punctuation cut them */
static int word_char(jchar ch) {
	return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
			|| (ch >= 0xC0 && ch <= 0x24F && ch != 0xD7 && ch != 0xF7) || (ch >= 0x3400 && ch <= 0x9FFF)
			|| (ch >= 0xF900 && ch <= 0xFAFF) || (ch >= 0xFF10 && ch <= 0xFF19)
			|| (ch >= 0xFF21 && ch <= 0xFF3A) || (ch >= 0xFF41 && ch <= 0xFF5A);
}

/* appends the line "word::0,<each type bit>\n" */
static jsize put_word(jchar *out, jsize len, const jchar *w, jsize n, jint type) {
	char tail[64] = "::0";
	for (int bit = 1; bit <= 256; bit <<= 1) {
		if (type & bit) sprintf(tail + strlen(tail), ",%d", bit);
	}
	if (type == 0) strcat(tail, ",0");
	strcat(tail, "\n");
	memcpy(out + len, w, sizeof(jchar) * n);
	len += n;
	for (char *p = tail; *p; p++) out[len++] = (jchar) *p;
	return len;
}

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
	return 1;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_FinalizeFriso(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	lexicon_clear();
	return 1;
}

JNIEXPORT jstring JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_GetSplittedWords(JNIEnv *env, jobject self, jstring sentence) {
	(void) self;
	jsize n = (*env)->GetStringLength(env, sentence);
	const jchar *c = (*env)->GetStringChars(env, sentence, NULL);
	jchar *out = malloc(sizeof(jchar) * (n * 2 + 64 * (n + 1)));
	jsize len = 0, run = 0, i = 0;
	while (i <= n) {
		int k = i < n && word_char(c[i]) ? lexicon_match(c + i, n - i) : -1;
		if (i == n || !word_char(c[i]) || k >= 0) {
			if (i - run >= 2) len = put_word(out, len, c + run, i - run, 0);
			if (k >= 0) {
				len = put_word(out, len, c + i, lexicon[k].len, lexicon[k].type);
				i += lexicon[k].len;
			} else {
				i++;
			}
			run = i;
		} else {
			i++;
		}
	}
	(*env)->ReleaseStringChars(env, sentence, c);
	jstring ret = (*env)->NewString(env, out, len);
	free(out);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnno(JNIEnv *env, jobject self, jstring word, jint instances) {
	(void) self;
	return lexicon_add(env, word, instances);
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnnos(JNIEnv *env, jobject self, jstring word, jintArray instances) {
	(void) self;
	jsize n = (*env)->GetArrayLength(env, instances);
	jint *t = (*env)->GetIntArrayElements(env, instances, NULL);
	jint type = 0;
	for (jsize i = 0; i < n; i++) type |= t[i];
	(*env)->ReleaseIntArrayElements(env, instances, t, JNI_ABORT);
	return lexicon_add(env, word, type);
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddUserAnnoEx(JNIEnv *env, jobject self, jobjectArray words, jintArray instances) {
	(void) self;
	jsize n = (*env)->GetArrayLength(env, words);
	jint *t = (*env)->GetIntArrayElements(env, instances, NULL);
	jsize m = (*env)->GetArrayLength(env, instances);
	jint added = 0;
	for (jsize i = 0; i < n; i++) {
		jstring w = (jstring) (*env)->GetObjectArrayElement(env, words, i);
		added += lexicon_add(env, w, i < m ? t[i] : 0);
	}
	(*env)->ReleaseIntArrayElements(env, instances, t, JNI_ABORT);
	return added;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_AddBlackList(JNIEnv *env, jobject self, jstring blackList) {
	(void) self;
	(void) env;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_ClearUserfile(JNIEnv *env, jobject self) {
	(void) self;
	(void) env;
	lexicon_clear();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_WordExists(JNIEnv *env, jobject self, jstring word) {
	(void) self;
	jsize n = (*env)->GetStringLength(env, word);
	const jchar *c = (*env)->GetStringChars(env, word, NULL);
	int k = lexicon_match(c, n);
	int found = k >= 0 && lexicon[k].len == n;
	(*env)->ReleaseStringChars(env, word, c);
	return found ? 1 : 0;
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
