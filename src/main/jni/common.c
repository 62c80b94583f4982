/*
 * Native library "common" behind com.rallavex.pk10.Pk10. Each request method POSTs its request
 * JSON to <base url>/<name> (plain HTTP/1.0 over a socket) on a detached thread of its own and
 * answers through Pk10.onJniDataCallBack(name, request, response); the response is "" when the
 * request failed or the status was not 200.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static JavaVM *jvm;
static jobject pk10;
static jmethodID on_data_callback;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *base_url;
static char *version;

struct call {
    const char *name;
    char *request;
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* Opens a TCP connection with ~15 s send/receive (and connect) timeouts; -1 on failure. */
static int open_socket(const char *host, const char *port)
{
    struct addrinfo hints = {0}, *res, *ai;
    struct timeval timeout = {15, 0};
    int fd = -1;

    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0)
        return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/*
 * POSTs body to <base>/<name>, base being "http://host[:port][/path]". Returns the answer's body
 * (malloc'd, its length in *len), or NULL on failure or a status other than 200.
 */
static char *post(const char *base, const char *ver, const char *name, const char *body, size_t *len)
{
    char host[256], port[8] = "80", *message, *answer = NULL, *start;
    const char *p;
    size_t n, size = 0, used;
    ssize_t got = 0;
    int fd, length, status = 0;

    if (strncmp(base, "http://", 7) != 0)
        return NULL;
    p = base + 7;
    n = strcspn(p, ":/");
    if (n == 0 || n >= sizeof host)
        return NULL;
    memcpy(host, p, n);
    host[n] = 0;
    p += n;
    if (*p == ':') {
        n = strcspn(++p, "/");
        if (n == 0 || n >= sizeof port)
            return NULL;
        memcpy(port, p, n);
        port[n] = 0;
        p += n;
    }
    if ((fd = open_socket(host, port)) < 0)
        return NULL;
    length = asprintf(&message, "POST %s/%s HTTP/1.0\r\nHost: %s:%s\r\n"
                      "Content-Type: application/json; charset=utf-8\r\nContent-Length: %zu\r\n"
                      "Version: %s\r\nConnection: close\r\n\r\n%s",
                      p, name, host, port, strlen(body), ver, body);
    for (used = 0; length > 0 && used < (size_t) length; used += got)
        if ((got = send(fd, message + used, length - used, MSG_NOSIGNAL)) <= 0)
            break;
    if (length >= 0)
        free(message);
    /* got > 0 here only when the whole request went out; read until the server closes. */
    for (used = 0; got > 0;) {
        if (size - used < 4096) {
            char *bigger = realloc(answer, size += 65536);
            if (!bigger)
                break;
            answer = bigger;
        }
        if ((got = recv(fd, answer + used, size - used - 1, 0)) > 0)
            used += got;
    }
    close(fd);
    if (got == 0 && answer) {
        answer[used] = 0;
        start = strstr(answer, "\r\n\r\n");
        if (start && sscanf(answer, "HTTP/%*s %d", &status) == 1 && status == 200) {
            *len = answer + used - (start + 4);
            memmove(answer, start + 4, *len);
            return answer;
        }
    }
    free(answer);
    return NULL;
}

/* A Java String decoded from UTF-8 bytes (NewStringUTF would need modified UTF-8). */
static jstring utf8_string(JNIEnv *env, const char *bytes, size_t len)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    jbyteArray array = (*env)->NewByteArray(env, len);

    (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) bytes);
    return (*env)->NewObject(env, string, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

static void *run(void *arg)
{
    struct call *call = arg;
    char *base, *ver, *answer;
    size_t len = 0;
    JNIEnv *env;

    pthread_mutex_lock(&lock);
    base = strdup(base_url ? base_url : "");
    ver = strdup(version ? version : "");
    pthread_mutex_unlock(&lock);
    answer = post(base, ver, call->name, call->request, &len);
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) == JNI_OK) {
        (*env)->CallVoidMethod(env, pk10, on_data_callback, (*env)->NewStringUTF(env, call->name),
                               (*env)->NewStringUTF(env, call->request), utf8_string(env, answer ? answer : "", len));
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionDescribe(env);
        (*jvm)->DetachCurrentThread(jvm);
    }
    free(answer);
    free(base);
    free(ver);
    free(call->request);
    free(call);
    return NULL;
}

/* Copies the request and starts its thread; 0 when started. */
static jint start(JNIEnv *env, const char *name, jstring request)
{
    struct call *call = malloc(sizeof *call);
    const char *chars = (*env)->GetStringUTFChars(env, request, NULL);
    pthread_t thread;

    call->name = name;
    call->request = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, request, chars);
    if (pthread_create(&thread, NULL, run, call) != 0) {
        free(call->request);
        free(call);
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

static void keep(JNIEnv *env, char **slot, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);

    pthread_mutex_lock(&lock);
    free(*slot);
    *slot = strdup(chars);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_initAll(JNIEnv *env, jobject thiz)
{
    pk10 = (*env)->NewGlobalRef(env, thiz);
    on_data_callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onJniDataCallBack",
                                           "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_SetBaseUrl(JNIEnv *env, jobject thiz, jstring url)
{
    keep(env, &base_url, url);
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_SetVersion(JNIEnv *env, jobject thiz, jstring value)
{
    keep(env, &version, value);
}

#define REQUEST(method, name) \
    JNIEXPORT jint JNICALL Java_com_rallavex_pk10_Pk10_##method(JNIEnv *env, jobject thiz, jstring request) \
    { return start(env, name, request); }

REQUEST(Register, "register")
REQUEST(Login, "login")
REQUEST(ResetPassword, "reset_password")
REQUEST(Logout, "logout")
REQUEST(PayOrderList, "pay_order_list")
REQUEST(PayOrderInfo, "pay_order_info")
REQUEST(AddRecoverList, "add_recover_list")
REQUEST(UserInfo, "user_info")
REQUEST(Feedback, "feedback")
REQUEST(SMSCode, "sms_code")
REQUEST(Order, "order")
REQUEST(Pay, "pay")
REQUEST(Upgrade, "upgrade")

/* Hex MD5 of the password's UTF-8 bytes, computed by java.security.MessageDigest. */
JNIEXPORT jstring JNICALL Java_com_rallavex_pk10_Pk10_EncodePassword(JNIEnv *env, jobject thiz, jstring password)
{
    jclass digest_class = (*env)->FindClass(env, "java/security/MessageDigest");
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_instance = (*env)->GetStaticMethodID(env, digest_class, "getInstance",
                                                       "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jmethodID digest = (*env)->GetMethodID(env, digest_class, "digest", "([B)[B");
    jstring md5_name = (*env)->NewStringUTF(env, "MD5"), utf8 = (*env)->NewStringUTF(env, "UTF-8");
    jobject md5 = (*env)->CallStaticObjectMethod(env, digest_class, get_instance, md5_name);
    jbyteArray bytes, sum;
    jbyte hash[16];
    char hex[33];
    int i;

    if ((*env)->ExceptionCheck(env))
        return NULL;
    bytes = (*env)->CallObjectMethod(env, password, get_bytes, utf8);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    sum = (*env)->CallObjectMethod(env, md5, digest, bytes);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    (*env)->GetByteArrayRegion(env, sum, 0, 16, hash);
    for (i = 0; i < 16; i++)
        sprintf(hex + 2 * i, "%02x", (unsigned char) hash[i]);
    return (*env)->NewStringUTF(env, hex);
}
