/*
 * Stand-in for the native library klgverovio-lib (the Verovio score renderer behind
 * com.evmeto.musicnotation.buss.musiclib.VerovioUtils). The rendering is done by the npm package
 * verovio: for each MusicXML file loaded, `node <verovio.script> <file> <options>` (the script is
 * stubs/verovio/render.js, named by the Java system property verovio.script) prints the SVG pages,
 * the MIDI queue, each note's MIDI values and the measure playing at each queue time; they are
 * kept here and every call answers from the score loaded last. Nothing plays in native code.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_evmeto_musicnotation_buss_musiclib_VerovioUtils.h"

typedef struct {
    char *resourceDir;
} Toolkit;

/* One toolkit per process, shared by every VerovioUtils instance. */
static Toolkit *toolkit = NULL;

/* The score loaded last, for every VerovioUtils instance: render.js's output, and pointers into it. */
typedef struct {
    char *path, *options;
    char *out, *queue, *svg;
    int notes, times;
    char **noteId, **noteJson, **timeJson;
    double *time;
} Score;

static Score score;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *quote(char *dst, const char *s)
{
    *dst++ = '\'';
    for (; *s; s++) {
        if (*s == '\'') {
            memcpy(dst, "'\\''", 4);
            dst += 4;
        } else {
            *dst++ = *s;
        }
    }
    *dst++ = '\'';
    *dst = 0;
    return dst;
}

/* Runs render.js on the file unless it is the one loaded with these options (always when reload). */
static void load(JNIEnv *env, jstring jpath, jstring joptions, int reload)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *options = joptions != NULL ? (*env)->GetStringUTFChars(env, joptions, NULL) : "{}";
    if (reload || score.path == NULL || strcmp(score.path, path) != 0 || strcmp(score.options, options) != 0) {
        free(score.path); free(score.options); free(score.out);
        free(score.noteId); free(score.noteJson); free(score.timeJson); free(score.time);
        memset(&score, 0, sizeof(score));
        score.path = strdup(path);
        score.options = strdup(options);

        jclass system = (*env)->FindClass(env, "java/lang/System");
        jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring jscript = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "verovio.script"));
        if (jscript != NULL) {
            const char *script = (*env)->GetStringUTFChars(env, jscript, NULL);
            char *command = malloc(4 * (strlen(script) + strlen(path) + strlen(options)) + 32);
            char *end = quote(command + 5, script);
            memcpy(command, "node ", 5);
            *end++ = ' ';
            end = quote(end, path);
            *end++ = ' ';
            quote(end, options);
            (*env)->ReleaseStringUTFChars(env, jscript, script);

            size_t size = 1 << 16, len = 0, n;
            score.out = malloc(size);
            FILE *node = popen(command, "r");
            while (node != NULL && (n = fread(score.out + len, 1, size - len - 1, node)) > 0) {
                len += n;
                if (len + 1 == size) {
                    score.out = realloc(score.out, size *= 2);
                }
            }
            score.out[len] = 0;
            if (node == NULL || pclose(node) != 0) {
                score.out[0] = 0;
            }
            free(command);

            /* Lines "Q json", "N id json", "T tstamp json", then "S" and the SVG to the end. */
            int lines = 1;
            for (char *c = score.out; *c; c++) {
                lines += *c == '\n';
            }
            score.noteId = malloc(lines * sizeof(char *));
            score.noteJson = malloc(lines * sizeof(char *));
            score.timeJson = malloc(lines * sizeof(char *));
            score.time = malloc(lines * sizeof(double));
            for (char *line = score.out; *line; ) {
                char *next = strchr(line, '\n');
                if (line[0] == 'S') {
                    score.svg = next != NULL ? next + 1 : "";
                    break;
                }
                if (next != NULL) {
                    *next++ = 0;
                } else {
                    next = line + strlen(line);
                }
                if (line[0] == 'Q') {
                    score.queue = line + 2;
                } else if (line[0] == 'N') {
                    char *space = strchr(line + 2, ' ');
                    *space = 0;
                    score.noteId[score.notes] = line + 2;
                    score.noteJson[score.notes++] = space + 1;
                } else if (line[0] == 'T') {
                    char *json;
                    score.time[score.times] = strtod(line + 2, &json);
                    score.timeJson[score.times++] = json + 1;
                }
                line = next;
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (joptions != NULL) {
        (*env)->ReleaseStringUTFChars(env, joptions, options);
    }
}

JNIEXPORT jlong JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_initToolkit
  (JNIEnv *env, jobject self, jstring sampleDir)
{
    if (toolkit == NULL) {
        toolkit = calloc(1, sizeof(Toolkit));
    }
    free(toolkit->resourceDir);
    toolkit->resourceDir = NULL;
    if (sampleDir != NULL) {
        const char *dir = (*env)->GetStringUTFChars(env, sampleDir, NULL);
        toolkit->resourceDir = strdup(dir);
        (*env)->ReleaseStringUTFChars(env, sampleDir, dir);
    }
    return (jlong) (intptr_t) toolkit;
}

JNIEXPORT void JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_releaseToolkit
  (JNIEnv *env, jobject self)
{
    if (toolkit != NULL) {
        free(toolkit->resourceDir);
        free(toolkit);
        toolkit = NULL;
    }
}

/* Nothing plays in native code, so there is nothing to stop. */
JNIEXPORT void JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_stop
  (JNIEnv *env, jobject self)
{
}

/* Loads the MusicXML file at kleText and answers its SVG pages, one after another. */
JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_renderToSvg
  (JNIEnv *env, jobject self, jstring kleText, jstring options)
{
    pthread_mutex_lock(&lock);
    load(env, kleText, options, 1);
    jstring svg = (*env)->NewStringUTF(env, score.svg != NULL ? score.svg
        : "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"0\" height=\"0\"></svg>");
    pthread_mutex_unlock(&lock);
    jmethodID didRenderSVG = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "didRenderSVG", "(J)V");
    (*env)->CallVoidMethod(env, self, didRenderSVG, (jlong) (intptr_t) toolkit);
    return svg;
}

/* Base64 of a MIDI file; empty when nothing was rendered. */
JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_renderToMidi
  (JNIEnv *env, jobject self, jstring kleText, jstring sKey, jstring optionsJson)
{
    return (*env)->NewStringUTF(env, "");
}

/* JSON list of MidiObject (tstamp, qstamp, tempo, on, off) of the file at kleText. */
JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_renderToMidiQueue
  (JNIEnv *env, jobject self, jstring kleText, jstring options)
{
    pthread_mutex_lock(&lock);
    load(env, kleText, options, 0);
    jstring queue = (*env)->NewStringUTF(env, score.queue != NULL ? score.queue : "[]");
    pthread_mutex_unlock(&lock);
    return queue;
}

/* JSON of one MidiObject.MidiElement, for a note id of the loaded score. */
JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_getMidiValueForElement
  (JNIEnv *env, jobject self, jstring xmlidInput, jstring optionsJson)
{
    const char *id = (*env)->GetStringUTFChars(env, xmlidInput, NULL);
    pthread_mutex_lock(&lock);
    const char *json = "null";
    for (int i = 0; i < score.notes; i++) {
        if (strcmp(score.noteId[i], id) == 0) {
            json = score.noteJson[i];
            break;
        }
    }
    jstring result = (*env)->NewStringUTF(env, json);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, xmlidInput, id);
    return result;
}

/* JSON of one MidiObject.PlayElement: the measure of the loaded score playing at that time. */
JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_getElementAtTime
  (JNIEnv *env, jobject self, jfloat millisec, jstring options)
{
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i + 1 < score.times && score.time[i + 1] <= millisec) {
        i++;
    }
    jstring result = (*env)->NewStringUTF(env, score.times > 0 ? score.timeJson[i] : "null");
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_evmeto_musicnotation_buss_musiclib_VerovioUtils_stringFromJNI
  (JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "klgverovio-lib stand-in");
}
