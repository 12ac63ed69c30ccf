/*
 * Stand-in for the maker's closed native player library "nelpengine" (JNI side of
 * com.netease.neliveplayer.core.NEMediaPlayerEngine). No decoding: it keeps what the Java side sets,
 * opens the source the plain way on one worker thread per player, and posts the events the Java
 * side waits for through the engine's static @CalledByNative methods.
 *
 * Plain choices of this stand-in:
 * - local file (path or file://): must be a readable regular file; duration in ms = size / 100
 *   (an assumed 800 kbit/s), at least 1000 ms; it completes (event 2) when the position gets there.
 * - http/https/rtmp URL: host:port (default 80/443/1935) must accept a TCP connection; live,
 *   duration 0, never completes. For http, a detached thread then sends a plain GET for the path
 *   and reports the status and header lines as onNativeInvoke(2, {url, http_code, headers}); an
 *   answer that doesn't come within connect_timeout gives no report.
 * - IMediaDataSource: getSize() must be >= 0; same duration rule as a file, read through readAt.
 * - errors (event 100, arg2 = errno or 0): -3001 no source / local file unreadable, -1001 http(s)
 *   connect failed, -1002 rtmp connect failed, -1003 other scheme, -6001 IMediaDataSource failed.
 * - video 1280x720 (h264, 25 fps), audio aac 44100 Hz stereo; raw frames: I420 320x180 and 40 ms
 *   PCM chunks (16 bit) every 40 ms while playing.
 * - option "loop" (0 none, n more plays, -1 forever): at the end the position goes back to 0;
 *   completion comes after the last play.
 * - option "enable-accurate-seek" off: a seek lands on the key frame before the target, one a
 *   second (every 25th frame); on: on the target.
 * - subtitles: the SubRip file is read when set (a missing or unreadable one gives no cues); each
 *   cue is shown (802, arg1 its number, obj its text) while the position is within it, then
 *   hidden (803, the same).
 * - SEI: what is read of the source (the 4 KB read at prepare, then in step with the position)
 *   is scanned for H.264 SEI units of payload type 5; each one's user data after the UUID is
 *   posted as 11003 with a one-string list.
 * - logs go to onLogCallback with tag "nelpengine"; the key as "decryption key set: <hex> (len N)".
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <ctype.h>
#include <errno.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <sys/stat.h>
#include <sys/socket.h>

#define TAG "nelpengine"
#define LOG_DEBUG 3
#define LOG_INFO 4
#define VW 320
#define VH 180
#define BYTES_PER_MS 100

enum { ST_IDLE, ST_PREPARING, ST_PREPARED, ST_STARTED, ST_PAUSED, ST_STOPPED, ST_COMPLETED, ST_ERROR };
static const char *ST_NAMES[] = { "IDLE", "PREPARING", "PREPARED", "STARTED", "PAUSED", "STOPPED", "COMPLETED", "ERROR" };

typedef struct Opt { int cat; char *name, *sval; jlong lval; struct Opt *next; } Opt;
typedef struct { int what, a1, a2; char *s; } Ev;
typedef struct { int id; long long start, end; char *text; int shown; } Cue;

typedef struct {
    pthread_mutex_t mu;
    pthread_cond_t cv;
    pthread_t thread;
    int thread_started, quit, refs;
    jobject weak, source;                 /* global refs: WeakReference, IMediaDataSource */
    char *path;
    /* kept settings */
    Opt *opts;
    struct { int key; double v; } props[32];
    int nprops;
    float volume, speed;
    int mute, mirror, sei, allow_stat, log_level, launch_delay, buffer_time, buffer_strategy, buffer_size,
        analyze_duration, loop_count, has_surface, buffer_param[25];
    jlong tele_max, tele_min;
    char *format, *cache_path, *subtitle;
    Cue *cues;
    int ncues;
    jbyte *key;
    int key_len;
    int video_fmt, audio_on, audio_rate, audio_channels;
    /* playback */
    int state, prepare_req, session, live, width, height, first_frame, loops, sei_n;
    unsigned char sei_carry[4096];
    long long size, duration, prepare_start, connect_ms, parse_ms, clock, next_frame, read_off, bytes_read;
    double pos, play_ms;
    long frames, audio_chunks;
    int fd;
    Ev evq[32];
    int nev;
} Player;

static JavaVM *g_vm;
static jclass g_cls;
static jfieldID g_handle;
static jclass g_bundle;
static jmethodID g_post, g_invoke, g_video, g_audio, g_log;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static jbyte g_blank[VW * VH * 3 / 2];

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void clear_exc(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void logmsg(JNIEnv *env, int level, const char *fmt, ...) {
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jstring tag = (*env)->NewStringUTF(env, TAG), msg = (*env)->NewStringUTF(env, buf);
    if (tag && msg) (*env)->CallStaticVoidMethod(env, g_cls, g_log, level, tag, msg);
    clear_exc(env);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
}

static char *jstrdup(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void set_str(char **dst, char *src) { free(*dst); *dst = src; }

static void free_cues(Cue *c, int n) {
    for (int i = 0; i < n; i++) free(c[i].text);
    free(c);
}

static void put_kv(JNIEnv *env, jobject b, const char *key, const char *type, ...);

/* ---- handle: a reference count keeps the struct alive while a native call uses it ---- */

static Player *get(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_mu);
    Player *p = (Player *) (intptr_t) (*env)->GetLongField(env, thiz, g_handle);
    if (p) p->refs++;
    pthread_mutex_unlock(&g_mu);
    return p;
}

static void destroy(JNIEnv *env, Player *p) {
    if (p->weak) (*env)->DeleteGlobalRef(env, p->weak);
    if (p->source) (*env)->DeleteGlobalRef(env, p->source);
    if (p->fd >= 0) close(p->fd);
    for (Opt *o = p->opts, *n; o; o = n) { n = o->next; free(o->name); free(o->sval); free(o); }
    free(p->path); free(p->format); free(p->cache_path); free(p->subtitle); free(p->key);
    free_cues(p->cues, p->ncues);
    for (int i = 0; i < p->nev; i++) free(p->evq[i].s);
    pthread_mutex_destroy(&p->mu);
    pthread_cond_destroy(&p->cv);
    free(p);
}

static void put(JNIEnv *env, Player *p) {
    pthread_mutex_lock(&g_mu);
    int last = --p->refs == 0;
    pthread_mutex_unlock(&g_mu);
    if (last) destroy(env, p);
}

#define LOCK pthread_mutex_lock(&p->mu)
#define UNLOCK pthread_mutex_unlock(&p->mu)
#define ENTER(ret) Player *p = get(env, thiz); if (!p) return ret
#define SETTER(fn, jt, field) \
    static void fn(JNIEnv *env, jobject thiz, jt v) { ENTER(); LOCK; p->field = v; UNLOCK; put(env, p); }

/* ---- kept options and properties (called with the lock held) ---- */

static Opt *opt_find(Player *p, const char *name) {
    for (Opt *o = p->opts; o; o = o->next) if (!strcmp(o->name, name)) return o;
    return NULL;
}

static jlong opt_long(Player *p, const char *name, jlong def) {
    Opt *o = opt_find(p, name);
    return o ? o->lval : def;
}

static void prop_set(Player *p, int key, double v) {
    int i;
    for (i = 0; i < p->nprops && p->props[i].key != key; i++) ;
    if (i == 32) return;
    if (i == p->nprops) p->nprops++;
    p->props[i].key = key;
    p->props[i].v = v;
}

static int prop_get(Player *p, int key, double *v) {
    for (int i = 0; i < p->nprops; i++) if (p->props[i].key == key) { *v = p->props[i].v; return 1; }
    return 0;
}

static void queue_ev(Player *p, int what, int a1, int a2) {
    if (p->nev < 32) p->evq[p->nev++] = (Ev) { what, a1, a2 };
    pthread_cond_signal(&p->cv);
}

/* an event whose obj is the string s (a one-string list for 11003); s is freed once posted */
static void queue_str(Player *p, int what, int a1, char *s) {
    if (p->nev < 32) p->evq[p->nev++] = (Ev) { what, a1, 0, s };
    else free(s);
    pthread_cond_signal(&p->cv);
}

/* Queues, as event 11003, the user data after the 16-byte UUID of each H.264 SEI unit (Annex B
 * start code, NAL type 6) of payload type 5 in what was read; an unfinished unit at the end is
 * kept for the next read. */
static void scan_sei(Player *p, const char *data, int n) {
    int len = p->sei_n + n, i;
    unsigned char *b = malloc(len);
    memcpy(b, p->sei_carry, p->sei_n);
    memcpy(b + p->sei_n, data, n);
    for (i = 0; i + 3 < len; i++) {
        if (b[i] || b[i + 1] || b[i + 2] != 1 || (b[i + 3] & 0x1f) != 6) continue;
        int j = i + 4, type = 0, size = 0;
        for (; j < len && b[j] == 0xff; j++) type += 255;
        if (j < len) type += b[j++];
        for (; j < len && b[j] == 0xff; j++) size += 255;
        if (j == len || j + b[j] + size >= len) break;
        size += b[j++];
        if (type == 5 && size >= 16) queue_str(p, 11003, 0, strndup((char *) b + j + 16, size - 16));
        i = j + size - 1;
    }
    p->sei_n = len - i <= (int) sizeof p->sei_carry ? len - i : 0;
    memcpy(p->sei_carry, b + i, p->sei_n);
    free(b);
}

static void update_pos(Player *p, long long now) {
    if (p->state == ST_STARTED) {
        double d = (now - p->clock) * (double) p->speed;
        p->pos += d;
        p->play_ms += now - p->clock;
        if (!p->live && p->pos > p->duration) p->pos = p->duration;
    }
    p->clock = now;
}

/* ---- opening the source (worker thread, lock not held) ---- */

typedef struct { int err, sys_errno, live, fd; long long size, probed; char head[4096]; } Open;

static int cancelled(Player *p, int session) {
    LOCK;
    int c = p->quit || p->session != session;
    UNLOCK;
    return c;
}

/* keep, if given, gets the connected socket instead of its being closed */
static int tcp_connect(Player *p, int session, const char *url, const char *defport, long long timeout_ms, int *keep) {
    const char *a = strstr(url, "://") + 3;
    size_t n = strcspn(a, "/?#");
    char auth[256], host[256], port[16];
    if (n >= sizeof auth) return EINVAL;
    memcpy(auth, a, n);
    auth[n] = 0;
    char *h = strrchr(auth, '@') ? strrchr(auth, '@') + 1 : auth, *c;
    if (*h == '[') {
        h++;
        if (!(c = strchr(h, ']'))) return EINVAL;
        *c++ = 0;
        c = *c == ':' ? c + 1 : NULL;
    } else if ((c = strchr(h, ':'))) {
        *c++ = 0;
    }
    snprintf(host, sizeof host, "%s", h);
    snprintf(port, sizeof port, "%s", c && *c ? c : defport);
    struct addrinfo hints = { 0 }, *res, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (!*host || getaddrinfo(host, port, &hints, &res)) return EHOSTUNREACH;
    int err = ECONNREFUSED;
    for (ai = res; ai && err; ai = ai->ai_next) {
        int s = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (s < 0) { err = errno; continue; }
        fcntl(s, F_SETFL, fcntl(s, F_GETFL) | O_NONBLOCK);
        if (connect(s, ai->ai_addr, ai->ai_addrlen) == 0) err = 0;
        else if (errno != EINPROGRESS) err = errno;
        else {
            err = ETIMEDOUT;
            for (long long waited = 0; waited < timeout_ms && !cancelled(p, session); waited += 100) {
                struct pollfd pf = { s, POLLOUT, 0 };
                if (poll(&pf, 1, 100) > 0) {
                    socklen_t l = sizeof err;
                    getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &l);
                    break;
                }
            }
        }
        if (!err && keep) *keep = s;
        else close(s);
    }
    freeaddrinfo(res);
    return err;
}

static jint src_read(JNIEnv *env, jobject src, long long off, int n, char *out) {
    jbyteArray buf = (*env)->NewByteArray(env, n);
    if (!buf) { clear_exc(env); return -1; }
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, src), "readAt", "(J[BII)I");
    jint r = (*env)->CallIntMethod(env, src, m, (jlong) off, buf, 0, n);
    if ((*env)->ExceptionCheck(env)) { clear_exc(env); r = -1; }
    else if (r > 0) (*env)->GetByteArrayRegion(env, buf, 0, r, (jbyte *) out);
    (*env)->DeleteLocalRef(env, buf);
    return r;
}

typedef struct { int fd; long long tmo; jobject weak; char *url; } Http;

/* Sends a plain GET for the URL's path on the connected socket and reports the answer's status
 * and header lines as onNativeInvoke(2, {url, http_code, headers}); no report when no whole
 * header arrives within the timeout. */
static void *http_info(void *arg) {
    Http *h = arg;
    JNIEnv *env;
    char req[2048], buf[8192] = "", *end = NULL;
    const char *a = strstr(h->url, "://") + 3, *host = a, *path = a + strcspn(a, "/?#");
    int n = 0, code;
    long long until = now_ms() + h->tmo, left;
    for (const char *c = a; c < path; c++) if (*c == '@') host = c + 1;
    snprintf(req, sizeof req, "GET %s%.*s HTTP/1.1\r\nHost: %.*s\r\nConnection: close\r\n\r\n",
             *path == '/' ? "" : "/", (int) strcspn(path, "#"), path, (int) (path - host), host);
    send(h->fd, req, strlen(req), MSG_NOSIGNAL);
    while (!(end = strstr(buf, "\r\n\r\n")) && n < (int) sizeof buf - 1 && (left = until - now_ms()) > 0) {
        struct pollfd pf = { h->fd, POLLIN, 0 };
        ssize_t r = poll(&pf, 1, (int) left) > 0 ? recv(h->fd, buf + n, sizeof buf - 1 - n, 0) : 0;
        if (r <= 0) break;
        buf[n += r] = 0;
    }
    close(h->fd);
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "nelpengine-http", NULL };
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) return NULL;
    if (end && sscanf(buf, "HTTP/%*s %d", &code) == 1) {
        end[2] = 0;
        jobject b = (*env)->NewObject(env, g_bundle, (*env)->GetMethodID(env, g_bundle, "<init>", "()V"));
        put_kv(env, b, "url", "S", h->url);
        put_kv(env, b, "http_code", "I", code);
        put_kv(env, b, "headers", "S", strstr(buf, "\r\n") + 2);
        (*env)->CallStaticBooleanMethod(env, g_cls, g_invoke, h->weak, 2, b);
        clear_exc(env);
    }
    (*env)->DeleteGlobalRef(env, h->weak);
    (*g_vm)->DetachCurrentThread(g_vm);
    free(h->url);
    free(h);
    return NULL;
}

static void http_start(JNIEnv *env, Player *p, int fd, const char *url, long long tmo) {
    pthread_t t;
    Http *h = malloc(sizeof *h);
    *h = (Http) { fd, tmo, (*env)->NewGlobalRef(env, p->weak), strdup(url) };
    if (pthread_create(&t, NULL, http_info, h) == 0) pthread_detach(t);
    else { close(fd); (*env)->DeleteGlobalRef(env, h->weak); free(h->url); free(h); }
}

static void open_source(JNIEnv *env, Player *p, int session, const char *path, jobject src, long long tmo, Open *o) {
    memset(o, 0, sizeof *o);
    o->fd = -1;
    if (src) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, src), "getSize", "()J");
        o->size = (*env)->CallLongMethod(env, src, m);
        if ((*env)->ExceptionCheck(env) || o->size < 0) { clear_exc(env); o->err = -6001; return; }
        jint r = o->size > 0 ? src_read(env, src, 0, o->size < 4096 ? (int) o->size : 4096, o->head) : 0;
        o->probed = r > 0 ? r : 0;
        return;
    }
    if (!path || !*path) { o->err = -3001; return; }
    const char *schemes[] = { "http://", "80", "https://", "443", "rtmp://", "1935" };
    for (int i = 0; i < 6; i += 2) {
        if (!strncasecmp(path, schemes[i], strlen(schemes[i]))) {
            int s = -1;
            o->sys_errno = tcp_connect(p, session, path, schemes[i + 1], tmo, i == 0 ? &s : NULL);
            o->err = o->sys_errno ? (i == 4 ? -1002 : -1001) : 0;
            if (s >= 0) http_start(env, p, s, path, tmo);
            o->live = 1;
            return;
        }
    }
    if (!strncasecmp(path, "file://", 7)) path += 7;
    else if (strstr(path, "://")) { o->err = -1003; return; }
    struct stat st;
    o->fd = open(path, O_RDONLY);
    if (o->fd < 0 || fstat(o->fd, &st) || !S_ISREG(st.st_mode)) {
        o->sys_errno = o->fd < 0 ? errno : EINVAL;
        if (o->fd >= 0) close(o->fd);
        o->fd = -1;
        o->err = -3001;
        return;
    }
    o->size = st.st_size;
    ssize_t r = pread(o->fd, o->head, sizeof o->head, 0);
    o->probed = r > 0 ? r : 0;
}

/* ---- the worker thread ---- */

static void post(JNIEnv *env, Player *p, Ev e) {
    jobject obj = e.s ? (*env)->NewStringUTF(env, e.s) : NULL;
    if (obj && e.what == 11003) {
        jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
        jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
        (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z"), obj);
        (*env)->DeleteLocalRef(env, obj);
        (*env)->DeleteLocalRef(env, lc);
        obj = list;
    }
    (*env)->CallStaticVoidMethod(env, g_cls, g_post, p->weak, e.what, e.a1, e.a2, obj);
    clear_exc(env);
    (*env)->DeleteLocalRef(env, obj);
    free(e.s);
}

static void prepared(Player *p, Open *o, long long t0, long long t1) {
    if (p->fd >= 0) close(p->fd);
    p->fd = o->fd;
    if (o->err) {
        p->state = ST_ERROR;
        queue_ev(p, 100, o->err, o->sys_errno);
        return;
    }
    p->state = ST_PREPARED;
    p->live = o->live;
    p->size = o->size;
    p->duration = o->live ? 0 : (o->size / BYTES_PER_MS < 1000 ? 1000 : o->size / BYTES_PER_MS);
    p->width = 1280;
    p->height = 720;
    p->pos = p->live ? 0 : opt_long(p, "seek-at-start", 0);
    if (p->pos < 0 || p->pos > p->duration) p->pos = 0;
    p->read_off = p->bytes_read = o->probed;
    p->connect_ms = t1 - t0;
    p->parse_ms = now_ms() - t1;
    prop_set(p, 20002, 1);
    queue_ev(p, 405, (int) p->connect_ms, 0);
    queue_ev(p, 406, (int) p->parse_ms, 0);
    queue_ev(p, 1, 0, 0);
    queue_ev(p, 5, p->width, p->height);
    if (!p->live) queue_ev(p, 3, (int) p->duration, 0);
    if (opt_long(p, "mediacodec", 0)) queue_ev(p, 1001, 1, 0);
    if (opt_long(p, "start-on-prepared", 1)) queue_ev(p, 200, 2, 0);
    scan_sei(p, o->head, (int) o->probed);
}

static void *worker(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "nelpengine", NULL };
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) return NULL;
    LOCK;
    while (!p->quit) {
        if (p->prepare_req) {
            Open o;
            int session = p->session;
            char *path = p->path ? strdup(p->path) : NULL;
            jobject src = p->source ? (*env)->NewLocalRef(env, p->source) : NULL;
            long long tmo = opt_long(p, "connect_timeout", 10000000) / 1000, t0 = now_ms();
            p->prepare_req = 0;
            UNLOCK;
            logmsg(env, LOG_DEBUG, "prepare: opening %s", src ? "IMediaDataSource" : path ? path : "(null)");
            open_source(env, p, session, path, src, tmo, &o);
            long long t1 = now_ms();
            free(path);
            if (src) (*env)->DeleteLocalRef(env, src);
            LOCK;
            if (session == p->session && !p->quit) prepared(p, &o, t0, t1);
            else if (o.fd >= 0) close(o.fd);
            continue;
        }
        Ev evs[32];
        jobject src = NULL;
        int n, vid = 0, aud = 0, vfmt = p->video_fmt, rate = 0, ch = 0, rd = 0, fd = p->fd;
        long long now = now_ms(), off = p->read_off;
        update_pos(p, now);
        if (p->state == ST_STARTED) {
            if (!p->first_frame) {
                int ms = (int) (now - p->prepare_start);
                p->first_frame = 1;
                queue_ev(p, 407, ms, 0);
                queue_ev(p, 200, 3, 0);
                queue_ev(p, 200, 10002, 0);
                queue_ev(p, 408, ms, ms);
            }
            for (int i = 0; i < p->ncues; i++) {
                Cue *c = &p->cues[i];
                int on = p->pos >= c->start && p->pos < c->end;
                if (on != c->shown) queue_str(p, (c->shown = on) ? 802 : 803, c->id, strdup(c->text));
            }
            jlong loop = opt_long(p, "loop", 0);
            if (!p->live && p->pos >= p->duration && (loop < 0 || p->loops < loop)) {
                p->loops++;
                p->pos = p->read_off = p->sei_n = 0;
            }
            if (!p->live && p->pos >= p->duration) {
                p->state = ST_COMPLETED;
                queue_ev(p, 2, 0, 0);
            } else if (now >= p->next_frame) {
                p->next_frame = (now - p->next_frame > 40 ? now : p->next_frame) + 40;
                p->frames++;
                vid = vfmt > 0;
                if ((aud = p->audio_on)) p->audio_chunks++;
                rate = p->audio_rate > 0 ? p->audio_rate : 44100;
                ch = p->audio_channels > 0 ? p->audio_channels : 2;
                long long target = (long long) p->pos * BYTES_PER_MS;
                if (target > p->size) target = p->size;
                rd = target > off ? (target - off > 65536 ? 65536 : (int) (target - off)) : 0;
                if (rd && p->source) src = (*env)->NewLocalRef(env, p->source);
            }
        }
        n = p->nev;
        memcpy(evs, p->evq, n * sizeof(Ev));
        p->nev = 0;
        UNLOCK;

        for (int i = 0; i < n; i++) {
            Ev e = evs[i];
            if (e.what == 1 || e.what == 2 || e.what == 100)
                logmsg(env, LOG_DEBUG, "state: %s (event %d, arg1 %d)", e.what == 1 ? "PREPARED" : e.what == 2 ? "COMPLETED" : "ERROR", e.what, e.a1);
            post(env, p, e);
        }
        if (vid) {
            jbyteArray data = (*env)->NewByteArray(env, sizeof g_blank);
            jintArray stride = (*env)->NewIntArray(env, 3);
            if (data && stride) {
                jint s[3] = { VW, VW / 2, VW / 2 };
                (*env)->SetByteArrayRegion(env, data, 0, sizeof g_blank, g_blank);
                (*env)->SetIntArrayRegion(env, stride, 0, 3, s);
                (*env)->CallStaticVoidMethod(env, g_cls, g_video, p->weak, vfmt, data, VW, VH, stride);
            }
            clear_exc(env);
            (*env)->DeleteLocalRef(env, data);
            (*env)->DeleteLocalRef(env, stride);
        }
        if (aud) {
            int len = rate * 40 / 1000 * ch * 2;
            jbyteArray data = (*env)->NewByteArray(env, len);
            if (data) (*env)->CallStaticVoidMethod(env, g_cls, g_audio, p->weak, data, len, rate, ch);
            clear_exc(env);
            (*env)->DeleteLocalRef(env, data);
        }
        if (rd) {
            char scratch[65536];
            int got = src ? src_read(env, src, off, rd, scratch) : fd >= 0 ? (int) pread(fd, scratch, rd, off) : -1;
            if (src) (*env)->DeleteLocalRef(env, src);
            LOCK;
            if (got > 0 && p->read_off == off) { p->read_off += got; p->bytes_read += got; scan_sei(p, scratch, got); }
            UNLOCK;
        }
        LOCK;
        if (!p->quit && !p->nev && !p->prepare_req) {
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += 20 * 1000000;
            if (ts.tv_nsec >= 1000000000) { ts.tv_sec++; ts.tv_nsec -= 1000000000; }
            pthread_cond_timedwait(&p->cv, &p->mu, &ts);
        }
    }
    UNLOCK;
    put(env, p);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---- natives: life cycle ---- */

static void native_setup(JNIEnv *env, jobject thiz, jobject weak, jlong hash) {
    Player *p = calloc(1, sizeof *p);
    pthread_mutex_init(&p->mu, NULL);
    pthread_cond_init(&p->cv, NULL);
    p->weak = (*env)->NewGlobalRef(env, weak);
    p->refs = 1;
    p->fd = -1;
    p->volume = p->speed = 1.0f;
    p->log_level = LOG_INFO;
    pthread_mutex_lock(&g_mu);
    (*env)->SetLongField(env, thiz, g_handle, (jlong) (intptr_t) p);
    pthread_mutex_unlock(&g_mu);
    logmsg(env, LOG_DEBUG, "native_setup: player %p", (void *) p);
}

static void do_release(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_mu);
    Player *p = (Player *) (intptr_t) (*env)->GetLongField(env, thiz, g_handle);
    (*env)->SetLongField(env, thiz, g_handle, 0);
    pthread_mutex_unlock(&g_mu);
    if (!p) return;
    LOCK;
    p->quit = 1;
    p->state = ST_IDLE;
    pthread_cond_signal(&p->cv);
    UNLOCK;
    if (p->thread_started) {
        if (pthread_equal(p->thread, pthread_self())) pthread_detach(p->thread);
        else pthread_join(p->thread, NULL);
    }
    if (p->source) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->source), "close", "()V");
        (*env)->CallVoidMethod(env, p->source, m);
        clear_exc(env);
    }
    logmsg(env, LOG_DEBUG, "state: released player %p", (void *) p);
    put(env, p);
}

static void native_finalize(JNIEnv *env, jobject thiz) { do_release(env, thiz); }

static void _release(JNIEnv *env, jobject thiz) { do_release(env, thiz); }

static void _reset(JNIEnv *env, jobject thiz, jlong hash) {
    ENTER();
    LOCK;
    p->session++;
    p->prepare_req = 0;
    p->state = ST_IDLE;
    p->pos = p->duration = p->width = p->height = 0;
    UNLOCK;
    put(env, p);
}

/* ---- natives: source and transport ---- */

static void _setVideoSurface(JNIEnv *env, jobject thiz, jobject surface) {
    ENTER();
    LOCK;
    p->has_surface = surface != NULL;
    UNLOCK;
    put(env, p);
}

static void setDataSourcePath(JNIEnv *env, jobject thiz, jstring path, jobjectArray keys, jobjectArray values) {
    ENTER();
    char *s = jstrdup(env, path);
    LOCK;
    set_str(&p->path, s);
    if (p->source) (*env)->DeleteGlobalRef(env, p->source);
    p->source = NULL;
    UNLOCK;
    logmsg(env, LOG_DEBUG, "setDataSource: %s", s ? s : "(null)");
    put(env, p);
}

static void setDataSourceCustom(JNIEnv *env, jobject thiz, jobject src) {
    ENTER();
    jobject g = src ? (*env)->NewGlobalRef(env, src) : NULL;
    LOCK;
    if (p->source) (*env)->DeleteGlobalRef(env, p->source);
    p->source = g;
    set_str(&p->path, NULL);
    UNLOCK;
    logmsg(env, LOG_DEBUG, "setDataSource: IMediaDataSource %s", g ? "set" : "(null)");
    put(env, p);
}

static void _setAndroidIOCallback(JNIEnv *env, jobject thiz, jobject io) { }

static void _prepareAsync(JNIEnv *env, jobject thiz) {
    ENTER();
    LOCK;
    p->session++;
    p->prepare_req = 1;
    p->state = ST_PREPARING;
    p->pos = p->play_ms = 0;
    p->duration = p->width = p->height = p->first_frame = p->frames = p->audio_chunks = 0;
    p->read_off = p->bytes_read = p->loops = p->sei_n = 0;
    p->prepare_start = now_ms();
    if (!p->thread_started) {
        pthread_mutex_lock(&g_mu);
        p->refs++; /* the worker's own reference, dropped when it ends */
        p->thread_started = pthread_create(&p->thread, NULL, worker, p) == 0;
        if (!p->thread_started) p->refs--;
        pthread_mutex_unlock(&g_mu);
    }
    pthread_cond_signal(&p->cv);
    UNLOCK;
    logmsg(env, LOG_DEBUG, "state: PREPARING");
    put(env, p);
}

/* ---- natives: playback control ---- */

static void change_state(JNIEnv *env, jobject thiz, int to) {
    ENTER();
    LOCK;
    int from = p->state;
    update_pos(p, now_ms());
    if (to == ST_STARTED && (from == ST_PREPARED || from == ST_PAUSED || from == ST_COMPLETED)) {
        if (from == ST_COMPLETED && p->pos >= p->duration) p->pos = 0;
        p->state = to;
        p->next_frame = p->clock;
        pthread_cond_signal(&p->cv);
    } else if (to == ST_PAUSED && from == ST_STARTED) {
        p->state = to;
    } else if (to == ST_STOPPED) {
        p->session++;
        p->prepare_req = 0;
        p->state = to;
    }
    int now = p->state;
    UNLOCK;
    logmsg(env, LOG_DEBUG, "state: %s -> %s", ST_NAMES[from], ST_NAMES[now]);
    put(env, p);
}

static void _start(JNIEnv *env, jobject thiz) { change_state(env, thiz, ST_STARTED); }

static void _stop(JNIEnv *env, jobject thiz) { change_state(env, thiz, ST_STOPPED); }

static void _pause(JNIEnv *env, jobject thiz) { change_state(env, thiz, ST_PAUSED); }

static void _seekTo(JNIEnv *env, jobject thiz, jlong ms) {
    ENTER();
    LOCK;
    update_pos(p, now_ms());
    if (!p->live && p->state >= ST_PREPARED) {
        p->pos = ms < 0 ? 0 : ms > p->duration ? p->duration : ms;
        if (!opt_long(p, "enable-accurate-seek", 0)) p->pos = (long long) p->pos / 1000 * 1000;
        p->sei_n = 0;
        p->read_off = (long long) p->pos * BYTES_PER_MS < p->size ? (long long) p->pos * BYTES_PER_MS : p->size;
    }
    queue_ev(p, 4, 0, 0);
    UNLOCK;
    logmsg(env, LOG_DEBUG, "seekTo: %lld ms", (long long) ms);
    put(env, p);
}

#define GETTER(fn, jt, expr) \
    static jt fn(JNIEnv *env, jobject thiz) { ENTER(0); LOCK; jt r = (jt) (expr); UNLOCK; put(env, p); return r; }
GETTER(isPlaying, jboolean, p->state == ST_STARTED)
GETTER(_getCurrentPosition, jlong, (update_pos(p, now_ms()), p->pos))
GETTER(_getDuration, jlong, p->duration)
GETTER(_getLoopCount, jint, p->loop_count)

/* ---- natives: kept settings ---- */

static void _setBufferParam(JNIEnv *env, jobject thiz, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5,
        jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jint a12, jint a13, jint a14, jint a15, jint a16,
        jint a17, jint a18, jint a19, jint a20, jint a21, jint a22, jint a23, jint a24) {
    int v[25] = { a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20,
                  a21, a22, a23, a24 };
    ENTER();
    LOCK;
    memcpy(p->buffer_param, v, sizeof v);
    UNLOCK;
    put(env, p);
}

SETTER(_setVolume, jfloat, volume)
SETTER(_setAnalyzeDuration, jint, analyze_duration)
SETTER(_setBufferStrategy, jint, buffer_strategy)
SETTER(_setBufferSize, jint, buffer_size)
SETTER(_setMute, jboolean, mute)
SETTER(_setMirror, jboolean, mirror)
SETTER(_setEnableSeiTimestamp, jboolean, sei)
SETTER(_setAllowStatistic, jboolean, allow_stat)
SETTER(_setLogLevel, jint, log_level)
SETTER(_setLaunchDelay, jint, launch_delay)
SETTER(_setBufferTime, jint, buffer_time)
SETTER(_setPlaybackSpeed, jfloat, speed)
SETTER(_setLoopCount, jint, loop_count)

static void _setTeleserviceDelayTime(JNIEnv *env, jobject thiz, jlong max, jlong min) {
    ENTER();
    LOCK;
    p->tele_max = max;
    p->tele_min = min;
    UNLOCK;
    put(env, p);
}

static void set_string(JNIEnv *env, jobject thiz, jstring s, size_t off) {
    ENTER();
    char *v = jstrdup(env, s);
    LOCK;
    set_str((char **) ((char *) p + off), v);
    UNLOCK;
    put(env, p);
}

static void _setFormat(JNIEnv *env, jobject thiz, jstring s) { set_string(env, thiz, s, offsetof(Player, format)); }

static void _setCachePath(JNIEnv *env, jobject thiz, jstring s) { set_string(env, thiz, s, offsetof(Player, cache_path)); }

/* Reads the SubRip file's cues: a number line, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines up to a blank line. */
static void _setSubtitleFile(JNIEnv *env, jobject thiz, jstring s) {
    ENTER();
    char *path = jstrdup(env, s), line[1024];
    FILE *f = path ? fopen(path, "r") : NULL;
    Cue *cues = NULL;
    int n = 0, st = 0, id = 0, t[8];
    while (f && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (st == 0) st = sscanf(line, "%d", &id) == 1;
        else if (st == 1 && sscanf(line, "%d:%d:%d,%d --> %d:%d:%d,%d", t, t + 1, t + 2, t + 3, t + 4, t + 5, t + 6, t + 7) == 8) {
            cues = realloc(cues, (n + 1) * sizeof *cues);
            cues[n++] = (Cue) { id, ((t[0] * 60 + t[1]) * 60 + t[2]) * 1000LL + t[3],
                                ((t[4] * 60 + t[5]) * 60 + t[6]) * 1000LL + t[7], strdup(""), 0 };
            st = 2;
        } else if (st == 1 || !*line) st = 0;
        else {
            size_t l = strlen(cues[n - 1].text);
            cues[n - 1].text = realloc(cues[n - 1].text, l + strlen(line) + 2);
            sprintf(cues[n - 1].text + l, "%s%s", l ? "\n" : "", line);
        }
    }
    if (f) fclose(f);
    LOCK;
    set_str(&p->subtitle, path);
    free_cues(p->cues, p->ncues);
    p->cues = cues;
    p->ncues = n;
    UNLOCK;
    put(env, p);
}

static void set_option(JNIEnv *env, jobject thiz, jint cat, jstring name, char *sval, jlong lval) {
    ENTER();
    char *n = jstrdup(env, name);
    if (!n) { free(sval); put(env, p); return; }
    LOCK;
    Opt *o = opt_find(p, n);
    if (o) free(n);
    else {
        o = calloc(1, sizeof *o);
        o->name = n;
        o->next = p->opts;
        p->opts = o;
    }
    o->cat = cat;
    set_str(&o->sval, sval);
    o->lval = lval;
    UNLOCK;
    put(env, p);
}

static void setOptionString(JNIEnv *env, jobject thiz, jint cat, jstring name, jstring value) {
    char *v = jstrdup(env, value);
    set_option(env, thiz, cat, name, v, v ? atoll(v) : 0);
}

static void setOptionLong(JNIEnv *env, jobject thiz, jint cat, jstring name, jlong value) {
    set_option(env, thiz, cat, name, NULL, value);
}

static void _setDecryptionKey(JNIEnv *env, jobject thiz, jbyteArray key, jint size) {
    ENTER();
    int n = key ? (*env)->GetArrayLength(env, key) : 0;
    if (size < n) n = size < 0 ? 0 : size;
    jbyte *k = malloc(n + 1);
    char *hex = malloc(2 * n + 1);
    if (n) (*env)->GetByteArrayRegion(env, key, 0, n, k);
    for (int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) k[i]);
    hex[2 * n] = 0;
    LOCK;
    free(p->key);
    p->key = k;
    p->key_len = n;
    UNLOCK;
    logmsg(env, LOG_INFO, "decryption key set: %s (len %d)", hex, n);
    free(hex);
    put(env, p);
}

static jint _registerGetVideoRawDataCB(JNIEnv *env, jobject thiz, jint fmt) {
    ENTER(-1);
    LOCK;
    p->video_fmt = fmt;
    UNLOCK;
    put(env, p);
    return 0;
}

static jint _setAudioRawDataCallbackParams(JNIEnv *env, jobject thiz, jint rate, jint channels) {
    ENTER(-1);
    LOCK;
    p->audio_rate = rate;
    p->audio_channels = channels;
    UNLOCK;
    put(env, p);
    return 0;
}

static jint _registerGetAudioRawDataCB(JNIEnv *env, jobject thiz) {
    ENTER(-1);
    LOCK;
    p->audio_on = 1;
    UNLOCK;
    put(env, p);
    return 0;
}

static void _setStreamSelected(JNIEnv *env, jobject thiz, jint type, jint index, jboolean selected) {
    ENTER();
    LOCK;
    if (type == 1 && selected) prop_set(p, 20002, index);
    UNLOCK;
    put(env, p);
}

static double get_prop(JNIEnv *env, jobject thiz, jint key, double def) {
    ENTER(def);
    LOCK;
    prop_get(p, key, &def);
    UNLOCK;
    put(env, p);
    return def;
}

static void set_prop(JNIEnv *env, jobject thiz, jint key, double v) {
    ENTER();
    LOCK;
    prop_set(p, key, v);
    UNLOCK;
    put(env, p);
}

static jfloat _getPropertyFloat(JNIEnv *env, jobject thiz, jint key, jfloat def) { return (jfloat) get_prop(env, thiz, key, def); }

static void _setPropertyFloat(JNIEnv *env, jobject thiz, jint key, jfloat v) { set_prop(env, thiz, key, v); }

static jlong _getPropertyLong(JNIEnv *env, jobject thiz, jint key, jlong def) { return (jlong) get_prop(env, thiz, key, (double) def); }

static void _setPropertyLong(JNIEnv *env, jobject thiz, jint key, jlong v) { set_prop(env, thiz, key, (double) v); }

static void _nop(JNIEnv *env, jobject thiz) { }

static jobject _parsePlayInfoList(JNIEnv *env, jobject thiz, jstring xml) { return NULL; }

/* ---- natives: what the Java side reads back ---- */

static jstring codec_info(JNIEnv *env, jobject thiz, int video) {
    ENTER(NULL);
    LOCK;
    int ok = p->width > 0, hw = opt_long(p, "mediacodec", 0) != 0;
    UNLOCK;
    put(env, p);
    if (!ok) return NULL;
    return (*env)->NewStringUTF(env, video ? (hw ? "MediaCodec,h264" : "avcodec,h264") : "avcodec,aac");
}

static jstring _getVideoCodecInfo(JNIEnv *env, jobject thiz) { return codec_info(env, thiz, 1); }

static jstring _getAudioCodecInfo(JNIEnv *env, jobject thiz) { return codec_info(env, thiz, 0); }

static jboolean _getSnapshot(JNIEnv *env, jobject thiz, jobject bitmap) {
    ENTER(JNI_FALSE);
    LOCK;
    int ok = p->width > 0 && bitmap;
    UNLOCK;
    put(env, p);
    if (!ok) return JNI_FALSE;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
    if (m) (*env)->CallVoidMethod(env, bitmap, m, (jint) 0xFF000000);
    if ((*env)->ExceptionCheck(env)) { clear_exc(env); return JNI_FALSE; }
    return JNI_TRUE;
}

static void put_kv(JNIEnv *env, jobject b, const char *key, const char *type, ...) {
    va_list ap;
    va_start(ap, type);
    jclass c = (*env)->GetObjectClass(env, b);
    jstring k = (*env)->NewStringUTF(env, key);
    if (type[0] == 'S') {
        jstring v = (*env)->NewStringUTF(env, va_arg(ap, const char *));
        (*env)->CallVoidMethod(env, b, (*env)->GetMethodID(env, c, "putString", "(Ljava/lang/String;Ljava/lang/String;)V"), k, v);
        (*env)->DeleteLocalRef(env, v);
    } else if (type[0] == 'I') {
        (*env)->CallVoidMethod(env, b, (*env)->GetMethodID(env, c, "putInt", "(Ljava/lang/String;I)V"), k, va_arg(ap, jint));
    } else {
        (*env)->CallVoidMethod(env, b, (*env)->GetMethodID(env, c, "putLong", "(Ljava/lang/String;J)V"), k, va_arg(ap, jlong));
    }
    va_end(ap);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, c);
}

static jobject _getMediaMeta(JNIEnv *env, jobject thiz) {
    ENTER(NULL);
    LOCK;
    int ok = p->width > 0, w = p->width, h = p->height, rtmp = 0;
    jlong dur = p->duration;
    char format[16] = "unknown";
    if (p->path) {
        const char *end = p->path + strcspn(p->path, "?#"), *base = p->path, *sep = strstr(p->path, "://"), *dot = NULL;
        rtmp = !strncasecmp(p->path, "rtmp://", 7);
        for (const char *c = p->path; c < end; c++) if (*c == '/') base = c + 1;
        if (sep && base <= sep + 3) base = end;
        for (const char *c = base; c < end; c++) if (*c == '.') dot = c + 1;
        if (dot && end > dot && end - dot < (int) sizeof format) {
            int i;
            for (i = 0; dot + i < end; i++) format[i] = (char) tolower((unsigned char) dot[i]);
            format[i] = 0;
        }
    }
    if (rtmp) strcpy(format, "flv");
    UNLOCK;
    put(env, p);
    if (!ok) return NULL;
    jclass bc = (*env)->FindClass(env, "android/os/Bundle"), lc = (*env)->FindClass(env, "java/util/ArrayList");
    if (!bc || !lc) return NULL;
    jmethodID bnew = (*env)->GetMethodID(env, bc, "<init>", "()V"), lnew = (*env)->GetMethodID(env, lc, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    jobject meta = (*env)->NewObject(env, bc, bnew), list = (*env)->NewObject(env, lc, lnew);
    jobject v = (*env)->NewObject(env, bc, bnew), a = (*env)->NewObject(env, bc, bnew);
    if (!meta || !list || !v || !a) return NULL;
    put_kv(env, meta, "format", "S", format);
    put_kv(env, meta, "duration_us", "J", (jlong) (dur * 1000));
    put_kv(env, meta, "start_us", "J", (jlong) 0);
    put_kv(env, meta, "bitrate", "J", (jlong) (BYTES_PER_MS * 8000));
    put_kv(env, meta, "video", "I", 0);
    put_kv(env, meta, "audio", "I", 1);
    const char *vs[] = { "type", "video", "language", "und", "title", "", "codec_name", "h264", "codec_profile", "High",
                         "codec_long_name", "H.264 / AVC / MPEG-4 AVC / MPEG-4 part 10" };
    const char *as[] = { "type", "audio", "language", "und", "title", "", "codec_name", "aac", "codec_profile", "LC",
                         "codec_long_name", "AAC (Advanced Audio Coding)", "audio_format", "fltp" };
    for (int i = 0; i < 12; i += 2) put_kv(env, v, vs[i], "S", vs[i + 1]);
    for (int i = 0; i < 14; i += 2) put_kv(env, a, as[i], "S", as[i + 1]);
    const char *vk[] = { "bitrate", "width", "height", "fps_num", "fps_den", "tbr_num", "tbr_den", "sar_num", "sar_den" };
    jint vv[] = { 672000, w, h, 25, 1, 25, 1, 1, 1 };
    for (int i = 0; i < 9; i++) put_kv(env, v, vk[i], "I", vv[i]);
    put_kv(env, a, "bitrate", "I", 128000);
    put_kv(env, a, "sample_rate", "I", 44100);
    put_kv(env, a, "channels", "I", 2);
    put_kv(env, a, "channel_layout", "J", (jlong) 3);
    (*env)->CallBooleanMethod(env, list, add, v);
    (*env)->CallBooleanMethod(env, list, add, a);
    jmethodID pl = (*env)->GetMethodID(env, bc, "putParcelableArrayList", "(Ljava/lang/String;Ljava/util/ArrayList;)V");
    jstring k = (*env)->NewStringUTF(env, "streams");
    (*env)->CallVoidMethod(env, meta, pl, k, list);
    return meta;
}

static jobject _getStatisticsInfo(JNIEnv *env, jobject thiz) {
    ENTER(NULL);
    LOCK;
    update_pos(p, now_ms());
    int ok = p->width > 0, playing = p->state == ST_STARTED;
    jint ints[] = { playing ? 672 : 0, playing ? 25 : 0, playing ? 25 : 0, playing ? 25 : 0, p->width, p->height,
                    playing ? 128 : 0, 0, 0, 0 };
    jlong cache = p->live ? 0 : p->duration - (jlong) p->pos;
    jlong longs[] = { cache, p->bytes_read, p->frames, cache, 0, p->audio_chunks, (jlong) p->play_ms, 0, 0, 0 };
    UNLOCK;
    put(env, p);
    if (!ok) return NULL;
    const char *in[] = { "videoReceiveBitRate", "videoReceiveFrameRate", "videoDecodeFrameRate", "videoPlayFrameRate",
                         "videoWidth", "videoHeight", "audioReceiveBitrate", "blockCount", "flushBuffer", "bsContent" };
    const char *ln[] = { "videoCacheDuration", "videoCacheBytes", "videoCachePackets", "audioCacheDuration",
                         "audioCacheBytes", "audioCachePackets", "timeDelay", "ptsDiff", "decodeTime", "displayTimeDiff" };
    jclass c = (*env)->FindClass(env, "com/netease/neliveplayer/core/NEStatisticsInfo");
    if (!c) return NULL;
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    if (!o) return NULL;
    for (int i = 0; i < 10; i++) {
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, in[i], "I"), ints[i]);
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, ln[i], "J"), longs[i]);
    }
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, "avPtsDiff", "F"), 0.0f);
    return o;
}

/* ---- registration ---- */

#define N(name, sig, fn) { name, sig, (void *) fn }
static const JNINativeMethod METHODS[] = {
    N("native_setup", "(Ljava/lang/Object;J)V", native_setup),
    N("native_finalize", "()V", native_finalize),
    N("_release", "()V", _release),
    N("_reset", "(J)V", _reset),
    N("_setVideoSurface", "(Landroid/view/Surface;)V", _setVideoSurface),
    N("_setDataSource", "(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)V", setDataSourcePath),
    N("_setDataSource", "(Lcom/netease/neliveplayer/misc/IMediaDataSource;)V", setDataSourceCustom),
    N("_setAndroidIOCallback", "(Lcom/netease/neliveplayer/misc/IAndroidIO;)V", _setAndroidIOCallback),
    N("_prepareAsync", "()V", _prepareAsync),
    N("_start", "()V", _start),
    N("_stop", "()V", _stop),
    N("_pause", "()V", _pause),
    N("_seekTo", "(J)V", _seekTo),
    N("isPlaying", "()Z", isPlaying),
    N("_getCurrentPosition", "()J", _getCurrentPosition),
    N("_getDuration", "()J", _getDuration),
    N("_getPlayableDuration", "()J", _getDuration),
    N("_getCurrentSeiPosition", "()J", _getCurrentPosition),
    N("_getCurrentNonAdjustPosition", "()J", _getCurrentPosition),
    N("_setBufferParam", "(IIIIIIIIIIIIIIIIIIIIIIIII)V", _setBufferParam),
    N("_setVolume", "(F)V", _setVolume),
    N("_setAnalyzeDuration", "(I)V", _setAnalyzeDuration),
    N("_getVideoCodecInfo", "()Ljava/lang/String;", _getVideoCodecInfo),
    N("_getAudioCodecInfo", "()Ljava/lang/String;", _getAudioCodecInfo),
    N("_setOption", "(ILjava/lang/String;Ljava/lang/String;)V", setOptionString),
    N("_setOption", "(ILjava/lang/String;J)V", setOptionLong),
    N("_setBufferStrategy", "(I)V", _setBufferStrategy),
    N("_setBufferSize", "(I)V", _setBufferSize),
    N("_setMute", "(Z)V", _setMute),
    N("_setMirror", "(Z)V", _setMirror),
    N("_setEnableSeiTimestamp", "(Z)V", _setEnableSeiTimestamp),
    N("_setAllowStatistic", "(Z)V", _setAllowStatistic),
    N("_getSnapshot", "(Landroid/graphics/Bitmap;)Z", _getSnapshot),
    N("_setLogLevel", "(I)V", _setLogLevel),
    N("_setLaunchDelay", "(I)V", _setLaunchDelay),
    N("_setBufferTime", "(I)V", _setBufferTime),
    N("_setTeleserviceDelayTime", "(JJ)V", _setTeleserviceDelayTime),
    N("_setPlaybackSpeed", "(F)V", _setPlaybackSpeed),
    N("_setFormat", "(Ljava/lang/String;)V", _setFormat),
    N("_setCachePath", "(Ljava/lang/String;)V", _setCachePath),
    N("_setSubtitleFile", "(Ljava/lang/String;)V", _setSubtitleFile),
    N("_AdjustJitterBuffer", "()V", _nop),
    N("_AdjustBufferSize", "()V", _nop),
    N("_getStatisticsInfo", "()Lcom/netease/neliveplayer/core/NEStatisticsInfo;", _getStatisticsInfo),
    N("_setDecryptionKey", "([BI)V", _setDecryptionKey),
    N("_registerGetVideoRawDataCB", "(I)I", _registerGetVideoRawDataCB),
    N("_setAudioRawDataCallbackParams", "(II)I", _setAudioRawDataCallbackParams),
    N("_registerGetAudioRawDataCB", "()I", _registerGetAudioRawDataCB),
    N("_setStreamSelected", "(IIZ)V", _setStreamSelected),
    N("_setLoopCount", "(I)V", _setLoopCount),
    N("_getLoopCount", "()I", _getLoopCount),
    N("_parsePlayInfoList", "(Ljava/lang/String;)Ljava/util/ArrayList;", _parsePlayInfoList),
    N("_getPropertyFloat", "(IF)F", _getPropertyFloat),
    N("_setPropertyFloat", "(IF)V", _setPropertyFloat),
    N("_getPropertyLong", "(IJ)J", _getPropertyLong),
    N("_setPropertyLong", "(IJ)V", _setPropertyLong),
    N("_getMediaMeta", "()Landroid/os/Bundle;", _getMediaMeta),
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/netease/neliveplayer/core/NEMediaPlayerEngine");
    if (!c) return JNI_ERR;
    g_cls = (*env)->NewGlobalRef(env, c);
    g_handle = (*env)->GetFieldID(env, c, "mNativeMediaPlayer", "J");
    g_post = (*env)->GetStaticMethodID(env, c, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    g_invoke = (*env)->GetStaticMethodID(env, c, "onNativeInvoke", "(Ljava/lang/Object;ILandroid/os/Bundle;)Z");
    g_bundle = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Bundle"));
    g_video = (*env)->GetStaticMethodID(env, c, "onGetVideoRawData", "(Ljava/lang/Object;I[BII[I)V");
    g_audio = (*env)->GetStaticMethodID(env, c, "onGetAudioRawData", "(Ljava/lang/Object;[BIII)V");
    g_log = (*env)->GetStaticMethodID(env, c, "onLogCallback", "(ILjava/lang/String;Ljava/lang/String;)V");
    if (!g_handle || !g_post || !g_invoke || !g_bundle || !g_video || !g_audio || !g_log) return JNI_ERR;
    if ((*env)->RegisterNatives(env, c, METHODS, sizeof METHODS / sizeof METHODS[0]) != 0) return JNI_ERR;
    memset(g_blank, 16, VW * VH);
    memset(g_blank + VW * VH, 128, VW * VH / 2);
    return JNI_VERSION_1_6;
}
