/*
 * Stand-in for the vsstracker library (vsstracker-win32-x64, built as libvsstracker-win32-x64.so)
 * that com.talrotro.vsstracker.VssTracker loads: it tells which blocks of a file changed between two
 * shadow copies of the stand-in Windows host of stubs/java (com.jalvelio.vss.win32.Win32Services),
 * whose shadow copies are copies of the volume folder in $WIN32_HOST_DIR/shadows (default
 * /tmp/win32-host/shadows), each with a JSON file of its properties. Return codes are the library's:
 * 0 ok, 1 buffer is null (the size needed is written), -1 buffer too small, -2 invalid parameters,
 * -3 file not found. With the extended errors flag, the reasons of failures wait for GetNextError.
 * VssTracker binds the functions through the process, so the library makes its symbols global when
 * it loads, as Windows finds the functions of any loaded DLL.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <dlfcn.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define USE_EXTENDED_ERRORS 0x20000000
#define ERR_PARAM 2
#define ERR_START_SNAPSHOT_NOT_FOUND 13
#define ERR_END_SNAPSHOT_NOT_FOUND 14
#define MAX_ERRORS 16

typedef struct {
    char from[PATH_MAX];
    char to[PATH_MAX];
    int64_t blockSize;
    int32_t flags;
} tracker;

static struct { int errorClass; char text[512]; } errors[MAX_ERRORS];
static int errorCount;

__attribute__((constructor)) static void make_symbols_global(void)
{
    Dl_info info;
    if (dladdr((void *)make_symbols_global, &info) && info.dli_fname) {
        dlopen(info.dli_fname, RTLD_NOW | RTLD_GLOBAL | RTLD_NOLOAD);
    }
}

static int fail(int32_t flags, int code, int errorClass, const char *format, const char *argument)
{
    if ((flags & USE_EXTENDED_ERRORS) && errorCount < MAX_ERRORS) {
        errors[errorCount].errorClass = errorClass;
        snprintf(errors[errorCount].text, sizeof errors[errorCount].text, format, argument);
        errorCount++;
    }
    return code;
}

static const char *shadows_dir(char *buffer, size_t size)
{
    const char *host = getenv("WIN32_HOST_DIR");
    snprintf(buffer, size, "%s/shadows", host ? host : "/tmp/win32-host");
    return buffer;
}

/* Finds the copy of the shadow copy with the id, when its properties name the volume. */
static int find_shadow(const char *volumeName, const char *id, char *copy)
{
    char dir[PATH_MAX], file[PATH_MAX], json[4096], name[1024];
    shadows_dir(dir, sizeof dir);
    snprintf(file, sizeof file, "%s/%s.json", dir, id);
    FILE *f = fopen(file, "r");
    if (!f) {
        return 0;
    }
    size_t n = fread(json, 1, sizeof json - 1, f);
    fclose(f);
    json[n] = 0;
    /* The volume name as JSON writes it: each backslash doubled. */
    const char *start = strstr(json, "\"volumeName\":\"");
    if (!start) {
        return 0;
    }
    size_t i = 0;
    for (start += 14; *start && *start != '"' && i < sizeof name - 1; start++) {
        if (*start == '\\') {
            start++;
        }
        name[i++] = *start;
    }
    name[i] = 0;
    if (strcasecmp(name, volumeName) != 0) {
        return 0;
    }
    snprintf(copy, PATH_MAX, "%s/%s", dir, id);
    return 1;
}

int Init(void **handle, const char *volumeName, const char *startUuid, const char *endUuid, int64_t fileBlockSize,
         int32_t flags)
{
    errorCount = 0;
    if (!handle || !volumeName || !startUuid || !endUuid || fileBlockSize <= 0) {
        return fail(flags, -2, ERR_PARAM, "%s", "missing parameter");
    }
    tracker *t = calloc(1, sizeof *t);
    if (!find_shadow(volumeName, startUuid, t->from)) {
        free(t);
        return fail(flags, -2, ERR_START_SNAPSHOT_NOT_FOUND, "start snapshot %s not found", startUuid);
    }
    if (!find_shadow(volumeName, endUuid, t->to)) {
        free(t);
        return fail(flags, -2, ERR_END_SNAPSHOT_NOT_FOUND, "end snapshot %s not found", endUuid);
    }
    t->blockSize = fileBlockSize;
    t->flags = flags;
    *handle = t;
    return 0;
}

/* Appends the path to the root, matching each name ignoring case as NTFS does. */
static int resolve(const char *root, const char *path, char *out)
{
    char rest[PATH_MAX];
    snprintf(out, PATH_MAX, "%s", root);
    snprintf(rest, sizeof rest, "%s", path);
    for (char *name = strtok(rest, "/"); name; name = strtok(NULL, "/")) {
        DIR *dir = opendir(out);
        if (!dir) {
            return 0;
        }
        struct dirent *entry;
        int found = 0;
        while (!found && (entry = readdir(dir))) {
            if (strcasecmp(entry->d_name, name) == 0) {
                size_t len = strlen(out);
                snprintf(out + len, PATH_MAX - len, "/%s", entry->d_name);
                found = 1;
            }
        }
        closedir(dir);
        if (!found) {
            return 0;
        }
    }
    return 1;
}

int GetFileChangesMap(void *handle, const char *filePath, unsigned char *bitSet, int64_t *size)
{
    tracker *t = handle;
    char fromPath[PATH_MAX], toPath[PATH_MAX];
    struct stat st;
    if (!t || !filePath || !size) {
        return fail(t ? t->flags : 0, -2, ERR_PARAM, "%s", "missing parameter");
    }
    if (!resolve(t->to, filePath, toPath) || stat(toPath, &st) != 0 || !S_ISREG(st.st_mode)) {
        return fail(t->flags, -3, 1, "file %s not found in the end snapshot", filePath);
    }
    int64_t blocks = (st.st_size + t->blockSize - 1) / t->blockSize;
    int64_t needed = (blocks + 7) / 8;
    if (!bitSet) {
        *size = needed;
        return 1;
    }
    if (*size < needed) {
        *size = needed;
        return -1;
    }
    memset(bitSet, 0, (size_t)*size);
    FILE *to = fopen(toPath, "rb");
    FILE *from = resolve(t->from, filePath, fromPath) ? fopen(fromPath, "rb") : NULL;
    if (!to) {
        if (from) {
            fclose(from);
        }
        return fail(t->flags, -3, 1, "file %s cannot be read", filePath);
    }
    unsigned char *a = malloc((size_t)t->blockSize), *b = malloc((size_t)t->blockSize);
    for (int64_t i = 0; i < blocks; i++) {
        size_t n = fread(b, 1, (size_t)t->blockSize, to);
        size_t m = from ? fread(a, 1, (size_t)t->blockSize, from) : 0;
        if (m != n || memcmp(a, b, n) != 0) {
            bitSet[i / 8] |= (unsigned char)(1 << (i % 8));
        }
    }
    free(a);
    free(b);
    fclose(to);
    if (from) {
        fclose(from);
    }
    *size = needed;
    return 0;
}

int ExtendedErrorsAvailable(void)
{
    return 1;
}

/* Takes the oldest waiting error; 0 when none waits. */
int GetNextError(int32_t *errorClass, char *buffer, int64_t bufferSize)
{
    if (errorCount == 0) {
        return 0;
    }
    *errorClass = errors[0].errorClass;
    snprintf(buffer, (size_t)bufferSize, "%s", errors[0].text);
    memmove(errors, errors + 1, sizeof errors[0] * (size_t)--errorCount);
    return 1;
}

void FreeHandle(void *handle)
{
    free(handle);
}
