/*
 * Stand-in for the native sJava library that com.jalririx.tc.ui.sJava.sJavaJNI binds to
 * (System.loadLibrary("sJava")). It holds everything in memory: string vectors, an object
 * store of named objects with attributes behind salCreate/salDelete/salSet/salGet/salPerform,
 * and records of what salConnect/salReserve/salSubscribe were given. It makes no network call.
 *
 * Build: gcc -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -shared -fPIC -o libsJava.so sJava.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- string vectors ---- */

typedef struct {
    char **items;
    size_t size;
    size_t capacity;
} StrVec;

static StrVec *vec_new(size_t n)
{
    StrVec *v = calloc(1, sizeof(StrVec));
    if (n > 0) {
        v->items = calloc(n, sizeof(char *));
        v->capacity = n;
        v->size = n;
        for (size_t i = 0; i < n; i++) {
            v->items[i] = strdup("");
        }
    }
    return v;
}

static void vec_reserve(StrVec *v, size_t n)
{
    if (n > v->capacity) {
        v->items = realloc(v->items, n * sizeof(char *));
        v->capacity = n;
    }
}

static void vec_add(StrVec *v, const char *s)
{
    if (v->size == v->capacity) {
        vec_reserve(v, v->capacity ? v->capacity * 2 : 4);
    }
    v->items[v->size++] = strdup(s);
}

static void vec_clear(StrVec *v)
{
    for (size_t i = 0; i < v->size; i++) {
        free(v->items[i]);
    }
    v->size = 0;
}

static void vec_free(StrVec *v)
{
    if (v == NULL) {
        return;
    }
    vec_clear(v);
    free(v->items);
    free(v);
}

static int vec_find(const StrVec *v, const char *s)
{
    for (size_t i = 0; i < v->size; i++) {
        if (strcmp(v->items[i], s) == 0) {
            return (int) i;
        }
    }
    return -1;
}

static void vec_remove(StrVec *v, size_t i)
{
    free(v->items[i]);
    memmove(&v->items[i], &v->items[i + 1], (v->size - i - 1) * sizeof(char *));
    v->size--;
}

static StrVec *vec_of(jlong ptr)
{
    return (StrVec *) (intptr_t) ptr;
}

static jlong ptr_of(StrVec *v)
{
    return (jlong) (intptr_t) v;
}

/* ---- errors go back to Java as RuntimeException ---- */

static void throw_error(JNIEnv *env, const char *fmt, const char *arg)
{
    char msg[512];
    snprintf(msg, sizeof msg, fmt, arg);
    jclass cls = (*env)->FindClass(env, "java/lang/RuntimeException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

/* ---- object store ---- */

typedef struct Obj {
    char *handle;
    char *type;
    StrVec *attrs; /* flag/value pairs without the leading '-': name, value, name, value ... */
    struct Obj *next;
} Obj;

static Obj *objects = NULL;
static long next_id = 1;
static StrVec *connections = NULL;  /* chassis addresses given to salConnect */
static StrVec *reservations = NULL; /* port locations given to salReserve */

static Obj *obj_find(const char *handle)
{
    for (Obj *o = objects; o != NULL; o = o->next) {
        if (strcmp(o->handle, handle) == 0) {
            return o;
        }
    }
    return NULL;
}

static const char *bare(const char *flag)
{
    return (flag[0] == '-') ? flag + 1 : flag;
}

/* Sets name/value pairs from args ("-name", "value", ...) on o; 0 when args are not in pairs. */
static int obj_set(Obj *o, const StrVec *args)
{
    if (args == NULL) {
        return 1;
    }
    if (args->size % 2 != 0) {
        return 0;
    }
    for (size_t i = 0; i < args->size; i += 2) {
        const char *name = bare(args->items[i]);
        int at = -1;
        for (size_t j = 0; j < o->attrs->size; j += 2) {
            if (strcmp(o->attrs->items[j], name) == 0) {
                at = (int) j;
                break;
            }
        }
        if (at < 0) {
            vec_add(o->attrs, name);
            vec_add(o->attrs, args->items[i + 1]);
        } else {
            free(o->attrs->items[at + 1]);
            o->attrs->items[at + 1] = strdup(args->items[i + 1]);
        }
    }
    return 1;
}

static Obj *obj_create(const char *type)
{
    char handle[256];
    snprintf(handle, sizeof handle, "%s%ld", type, next_id++);
    Obj *o = calloc(1, sizeof(Obj));
    o->handle = strdup(handle);
    o->type = strdup(type);
    o->attrs = vec_new(0);
    o->next = objects;
    objects = o;
    return o;
}

static void obj_delete(const char *handle)
{
    for (Obj **p = &objects; *p != NULL; p = &(*p)->next) {
        if (strcmp((*p)->handle, handle) == 0) {
            Obj *o = *p;
            *p = o->next;
            free(o->handle);
            free(o->type);
            vec_free(o->attrs);
            free(o);
            return;
        }
    }
}

static void store_reset(void)
{
    while (objects != NULL) {
        obj_delete(objects->handle);
    }
    vec_free(connections);
    vec_free(reservations);
    connections = vec_new(0);
    reservations = vec_new(0);
    next_id = 1;
}

static void ensure_store(void)
{
    if (connections == NULL) {
        store_reset();
    }
}

/* ---- help ---- */

static const char *help_lines[] = {
    "salInit - starts the session; call first",
    "salShutdown - ends the session and drops every object",
    "salLog <level> <message> - writes a message at a log level",
    "salHelp <command> - this text; 'commands' lists every call",
    "salConnect <chassis address>... - connects to the chassis",
    "salDisconnect <chassis address>... - disconnects from the chassis",
    "salCreate <type> [-attribute value]... - creates an object, returns its handle",
    "salDelete <handle> - deletes an object",
    "salSet <handle> -attribute value... - sets attributes of an object",
    "salGet <handle> [-attribute]... - returns attributes of an object as -name value pairs",
    "salPerform <command> [-attribute value]... - runs a command: ListObjects [-type t], ListConnections, ListReservations",
    "salReserve <port location>... - reserves ports, returns one port handle per location",
    "salRelease <port location>... - releases reserved ports",
    "salSubscribe [-attribute value]... - subscribes to results, returns a subscription handle",
    "salUnsubscribe <handle> - ends a subscription",
    "salApply - applies the configuration to the connected chassis",
    NULL
};

/* ---- JNI: string vectors ---- */

#define JNIFN(name) JNICALL Java_com_jalririx_tc_ui_sJava_sJavaJNI_##name

JNIEXPORT jlong JNIFN(newStringVectorSWIG0)(JNIEnv *env, jclass cls)
{
    return ptr_of(vec_new(0));
}

JNIEXPORT jlong JNIFN(newStringVectorSWIG1)(JNIEnv *env, jclass cls, jlong n)
{
    return ptr_of(vec_new((size_t) n));
}

JNIEXPORT jlong JNIFN(StringVectorsize)(JNIEnv *env, jclass cls, jlong v)
{
    return (jlong) vec_of(v)->size;
}

JNIEXPORT jlong JNIFN(StringVectorcapacity)(JNIEnv *env, jclass cls, jlong v)
{
    return (jlong) vec_of(v)->capacity;
}

JNIEXPORT void JNIFN(StringVectorreserve)(JNIEnv *env, jclass cls, jlong v, jlong n)
{
    vec_reserve(vec_of(v), (size_t) n);
}

JNIEXPORT jboolean JNIFN(StringVectorisEmpty)(JNIEnv *env, jclass cls, jlong v)
{
    return vec_of(v)->size == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNIFN(StringVectorclear)(JNIEnv *env, jclass cls, jlong v)
{
    vec_clear(vec_of(v));
}

JNIEXPORT void JNIFN(StringVectoradd)(JNIEnv *env, jclass cls, jlong v, jstring s)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    vec_add(vec_of(v), c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jstring JNIFN(StringVectorget)(JNIEnv *env, jclass cls, jlong v, jint i)
{
    StrVec *vec = vec_of(v);
    if (i < 0 || (size_t) i >= vec->size) {
        jclass ex = (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException");
        (*env)->ThrowNew(env, ex, "vector index out of range");
        return NULL;
    }
    return (*env)->NewStringUTF(env, vec->items[i]);
}

JNIEXPORT void JNIFN(StringVectorset)(JNIEnv *env, jclass cls, jlong v, jint i, jstring s)
{
    StrVec *vec = vec_of(v);
    if (i < 0 || (size_t) i >= vec->size) {
        jclass ex = (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException");
        (*env)->ThrowNew(env, ex, "vector index out of range");
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    free(vec->items[i]);
    vec->items[i] = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNIFN(deleteStringVector)(JNIEnv *env, jclass cls, jlong v)
{
    vec_free(vec_of(v));
}

/* ---- JNI: sal calls ---- */

JNIEXPORT void JNIFN(salLog)(JNIEnv *env, jclass cls, jstring level, jstring message)
{
    const char *l = (*env)->GetStringUTFChars(env, level, NULL);
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    fprintf(stderr, "sal %s: %s\n", l, m);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, level, l);
    (*env)->ReleaseStringUTFChars(env, message, m);
}

JNIEXPORT void JNIFN(salInit)(JNIEnv *env, jclass cls)
{
    store_reset();
}

JNIEXPORT void JNIFN(salShutdown)(JNIEnv *env, jclass cls)
{
    store_reset();
}

JNIEXPORT void JNIFN(salConnect)(JNIEnv *env, jclass cls, jlong args)
{
    ensure_store();
    StrVec *a = vec_of(args);
    if (a == NULL || a->size == 0) {
        throw_error(env, "salConnect: no chassis address given%s", "");
        return;
    }
    for (size_t i = 0; i < a->size; i++) {
        if (vec_find(connections, a->items[i]) < 0) {
            vec_add(connections, a->items[i]);
        }
    }
}

JNIEXPORT void JNIFN(salDisconnect)(JNIEnv *env, jclass cls, jlong args)
{
    ensure_store();
    StrVec *a = vec_of(args);
    for (size_t i = 0; a != NULL && i < a->size; i++) {
        int at = vec_find(connections, a->items[i]);
        if (at < 0) {
            throw_error(env, "salDisconnect: not connected to %s", a->items[i]);
            return;
        }
        vec_remove(connections, (size_t) at);
    }
}

JNIEXPORT jstring JNIFN(salCreate)(JNIEnv *env, jclass cls, jstring type, jlong args)
{
    ensure_store();
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    StrVec *a = vec_of(args);
    if (a != NULL && a->size % 2 != 0) {
        throw_error(env, "salCreate %s: attributes must come as -name value pairs", t);
        (*env)->ReleaseStringUTFChars(env, type, t);
        return NULL;
    }
    Obj *o = obj_create(t);
    (*env)->ReleaseStringUTFChars(env, type, t);
    obj_set(o, a);
    return (*env)->NewStringUTF(env, o->handle);
}

JNIEXPORT void JNIFN(salDelete)(JNIEnv *env, jclass cls, jstring handle)
{
    ensure_store();
    const char *h = (*env)->GetStringUTFChars(env, handle, NULL);
    if (obj_find(h) == NULL) {
        throw_error(env, "salDelete: no object %s", h);
    } else {
        obj_delete(h);
    }
    (*env)->ReleaseStringUTFChars(env, handle, h);
}

JNIEXPORT void JNIFN(salSet)(JNIEnv *env, jclass cls, jstring handle, jlong args)
{
    ensure_store();
    const char *h = (*env)->GetStringUTFChars(env, handle, NULL);
    Obj *o = obj_find(h);
    if (o == NULL) {
        throw_error(env, "salSet: no object %s", h);
    } else if (!obj_set(o, vec_of(args))) {
        throw_error(env, "salSet %s: attributes must come as -name value pairs", h);
    }
    (*env)->ReleaseStringUTFChars(env, handle, h);
}

JNIEXPORT jlong JNIFN(salGet)(JNIEnv *env, jclass cls, jstring handle, jlong args)
{
    ensure_store();
    const char *h = (*env)->GetStringUTFChars(env, handle, NULL);
    Obj *o = obj_find(h);
    if (o == NULL) {
        throw_error(env, "salGet: no object %s", h);
        (*env)->ReleaseStringUTFChars(env, handle, h);
        return 0;
    }
    (*env)->ReleaseStringUTFChars(env, handle, h);
    StrVec *a = vec_of(args);
    StrVec *result = vec_new(0);
    for (size_t j = 0; j < o->attrs->size; j += 2) {
        /* with no names asked for, every attribute is returned */
        int wanted = (a == NULL || a->size == 0);
        for (size_t i = 0; !wanted && i < a->size; i++) {
            wanted = strcmp(bare(a->items[i]), o->attrs->items[j]) == 0;
        }
        if (wanted) {
            char flag[256];
            snprintf(flag, sizeof flag, "-%s", o->attrs->items[j]);
            vec_add(result, flag);
            vec_add(result, o->attrs->items[j + 1]);
        }
    }
    return ptr_of(result);
}

JNIEXPORT jlong JNIFN(salPerform)(JNIEnv *env, jclass cls, jstring command, jlong args)
{
    ensure_store();
    const char *c = (*env)->GetStringUTFChars(env, command, NULL);
    StrVec *a = vec_of(args);
    StrVec *result = vec_new(0);
    if (strcmp(c, "ListObjects") == 0) {
        const char *type = NULL;
        for (size_t i = 0; a != NULL && i + 1 < a->size; i += 2) {
            if (strcmp(bare(a->items[i]), "type") == 0) {
                type = a->items[i + 1];
            }
        }
        for (Obj *o = objects; o != NULL; o = o->next) {
            if (type == NULL || strcmp(o->type, type) == 0) {
                vec_add(result, o->handle);
            }
        }
    } else if (strcmp(c, "ListConnections") == 0) {
        for (size_t i = 0; i < connections->size; i++) {
            vec_add(result, connections->items[i]);
        }
    } else if (strcmp(c, "ListReservations") == 0) {
        for (size_t i = 0; i < reservations->size; i++) {
            vec_add(result, reservations->items[i]);
        }
    } else {
        throw_error(env, "salPerform: unknown command %s", c);
        vec_free(result);
        result = NULL;
    }
    (*env)->ReleaseStringUTFChars(env, command, c);
    return ptr_of(result);
}

JNIEXPORT jlong JNIFN(salReserve)(JNIEnv *env, jclass cls, jlong args)
{
    ensure_store();
    StrVec *a = vec_of(args);
    StrVec *result = vec_new(0);
    for (size_t i = 0; a != NULL && i < a->size; i++) {
        if (vec_find(reservations, a->items[i]) >= 0) {
            throw_error(env, "salReserve: %s is already reserved", a->items[i]);
            vec_free(result);
            return 0;
        }
    }
    for (size_t i = 0; a != NULL && i < a->size; i++) {
        vec_add(reservations, a->items[i]);
        Obj *o = obj_create("port");
        vec_add(o->attrs, "location");
        vec_add(o->attrs, a->items[i]);
        vec_add(result, o->handle);
    }
    return ptr_of(result);
}

JNIEXPORT void JNIFN(salRelease)(JNIEnv *env, jclass cls, jlong args)
{
    ensure_store();
    StrVec *a = vec_of(args);
    for (size_t i = 0; a != NULL && i < a->size; i++) {
        int at = vec_find(reservations, a->items[i]);
        if (at < 0) {
            throw_error(env, "salRelease: %s is not reserved", a->items[i]);
            return;
        }
        vec_remove(reservations, (size_t) at);
        for (Obj *o = objects; o != NULL; o = o->next) {
            if (strcmp(o->type, "port") == 0 && o->attrs->size >= 2
                    && strcmp(o->attrs->items[1], a->items[i]) == 0) {
                obj_delete(o->handle);
                break;
            }
        }
    }
}

JNIEXPORT jstring JNIFN(salSubscribe)(JNIEnv *env, jclass cls, jlong args)
{
    ensure_store();
    StrVec *a = vec_of(args);
    if (a != NULL && a->size % 2 != 0) {
        throw_error(env, "salSubscribe: attributes must come as -name value pairs%s", "");
        return NULL;
    }
    Obj *o = obj_create("subscription");
    obj_set(o, a);
    return (*env)->NewStringUTF(env, o->handle);
}

JNIEXPORT jstring JNIFN(salUnsubscribe)(JNIEnv *env, jclass cls, jstring handle)
{
    ensure_store();
    const char *h = (*env)->GetStringUTFChars(env, handle, NULL);
    Obj *o = obj_find(h);
    if (o == NULL || strcmp(o->type, "subscription") != 0) {
        throw_error(env, "salUnsubscribe: no subscription %s", h);
        (*env)->ReleaseStringUTFChars(env, handle, h);
        return NULL;
    }
    obj_delete(h);
    jstring result = (*env)->NewStringUTF(env, h);
    (*env)->ReleaseStringUTFChars(env, handle, h);
    return result;
}

JNIEXPORT jstring JNIFN(salHelp)(JNIEnv *env, jclass cls, jstring command)
{
    const char *c = (command == NULL) ? "" : (*env)->GetStringUTFChars(env, command, NULL);
    size_t len = 1;
    for (int i = 0; help_lines[i] != NULL; i++) {
        len += strlen(help_lines[i]) + 1;
    }
    char *text = calloc(len + 64, 1);
    int all = (c[0] == '\0' || strcmp(c, "commands") == 0);
    if (all) {
        strcat(text, "sJava commands:\n");
    }
    for (int i = 0; help_lines[i] != NULL; i++) {
        size_t n = strcspn(help_lines[i], " ");
        if (all || (strlen(c) == n && strncmp(help_lines[i], c, n) == 0)) {
            strcat(text, help_lines[i]);
            strcat(text, "\n");
        }
    }
    if (text[0] == '\0') {
        strcat(text, "no help for that command; try 'commands'\n");
    }
    if (command != NULL) {
        (*env)->ReleaseStringUTFChars(env, command, c);
    }
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT void JNIFN(salApply)(JNIEnv *env, jclass cls)
{
    ensure_store();
    if (connections->size == 0) {
        throw_error(env, "salApply: not connected to a chassis%s", "");
    }
}
