/*
 * Stand-in for the a5native JNI library of AIX (liba5native-aix-ppc64), whose stat and sync
 * com.talrotro.aix.NativeFileSystemUtil declares: they run this machine's stat, lstat and sync.
 */
#include <errno.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/sysmacros.h>
#include <unistd.h>

static jlong millis(struct timespec t) {
    return (jlong) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* Follows a final symbolic link unless the options hold LinkOption.NOFOLLOW_LINKS. */
JNIEXPORT jobject JNICALL Java_com_talrotro_aix_NativeFileSystemUtil_stat(JNIEnv *env, jclass cls, jstring path,
                                                                          jobjectArray linkOptions) {
    jclass linkOption = (*env)->FindClass(env, "java/nio/file/LinkOption");
    jobject noFollow = (*env)->GetStaticObjectField(env, linkOption,
        (*env)->GetStaticFieldID(env, linkOption, "NOFOLLOW_LINKS", "Ljava/nio/file/LinkOption;"));
    jsize count = linkOptions == NULL ? 0 : (*env)->GetArrayLength(env, linkOptions);
    int follow = 1;
    for (jsize i = 0; i < count; i++)
        if ((*env)->IsSameObject(env, (*env)->GetObjectArrayElement(env, linkOptions, i), noFollow))
            follow = 0;

    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int result = follow ? stat(p, &st) : lstat(p, &st);
    if (result != 0) {
        char message[4200];
        snprintf(message, sizeof message, "%s: %s", p, strerror(errno));
        (*env)->ReleaseStringUTFChars(env, path, p);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
        return NULL;
    }
    (*env)->ReleaseStringUTFChars(env, path, p);

    jclass statClass = (*env)->FindClass(env, "com/talrotro/aix/NativeFileStat");
    jmethodID constructor = (*env)->GetMethodID(env, statClass, "<init>", "(JJJJIIIJJIIIIZZZZZZ)V");
    return (*env)->NewObject(env, statClass, constructor,
        millis(st.st_ctim), millis(st.st_mtim), millis(st.st_atim), (jlong) st.st_size,
        (jint) st.st_uid, (jint) st.st_gid, (jint) (st.st_mode & 07777), (jlong) st.st_nlink, (jlong) st.st_ino,
        (jint) major(st.st_dev), (jint) minor(st.st_dev), (jint) major(st.st_rdev), (jint) minor(st.st_rdev),
        (jboolean) S_ISBLK(st.st_mode), (jboolean) S_ISCHR(st.st_mode), (jboolean) S_ISFIFO(st.st_mode),
        (jboolean) S_ISREG(st.st_mode), (jboolean) S_ISDIR(st.st_mode), (jboolean) S_ISLNK(st.st_mode));
}

JNIEXPORT void JNICALL Java_com_talrotro_aix_NativeFileSystemUtil_sync(JNIEnv *env, jclass cls) {
    sync();
}
