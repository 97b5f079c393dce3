/*
 * Stand-in for the calls of AIX's libc that glibc lacks: mntctl, getsystemcfg and lpar_get_info,
 * which com.talrotro.aix.LibC calls through JNA. Put into the process ahead of the lookups (with
 * LD_PRELOAD, or loaded globally before the first call), it answers from the data folder of the
 * stand-in AIX host named by the environment variable AIX_STUB_ROOT:
 *   etc/mnttab     the mounts, one per line: OBJECT MOUNTPOINT VFS OPTIONS, where OBJECT is a
 *                  device or host:path; the stand-in mount and umount commands change it
 *   etc/systemcfg  "physmem BYTES" and "lpar_name NAME" (NULL on a machine that is no LPAR)
 * The structures are laid out as AIX lays them out for a 64-bit process.
 */
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MCTL_QUERY 2
#define SC_PHYSMEM 33
#define LPAR_INFO_FORMAT1 1

#define VFS_READONLY 0x00000001
#define VFS_DEVMOUNT 0x00000004
#define VFS_REMOTE   0x00000008
#define VFS_SNAPSHOT 0x00800000

struct vmt_data {
    short vmt_off;
    short vmt_size;
};

struct vmount {
    unsigned int vmt_revision;
    unsigned int vmt_length;
    long vmt_fsid[2];
    int vmt_vfsnumber;
    unsigned int vmt_time;
    unsigned int vmt_timepad;
    int vmt_flags;
    int vmt_gfstype;
    struct vmt_data vmt_data[6]; /* object, stub, host, hostname, info, args */
};

struct lpar_info_format1 {
    int version;
    int pad0;
    long max_memory, min_memory, memory_region, dispatch_wheel_time;
    int lpar_number, lpar_flags, max_pcpus_in_sys, min_vcpus, max_vcpus, min_lcpus, max_lcpus;
    int minimum_capacity, maximum_capacity, capacity_increment;
    short smt_threads;
    char pad1[2];
    int num_lpars;
    char lpar_name[256];
    int desired_capacity, desired_vcpus;
    long desired_memory;
    int desired_variable_capwt, servpar_id;
    long true_max_memory, true_min_memory, ame_max_memory, ame_min_memory;
    int spcm_status, spcm_max;
};

static FILE *open_data(const char *name) {
    const char *root = getenv("AIX_STUB_ROOT");
    char path[PATH_MAX];
    if (root == NULL) {
        errno = ENOENT;
        return NULL;
    }
    snprintf(path, sizeof path, "%s/etc/%s", root, name);
    return fopen(path, "r");
}

/* The value of the key in etc/systemcfg; 0 when found. */
static int read_systemcfg(const char *key, char *value, size_t size) {
    char line[512], k[128], v[384];
    int found = -1;
    FILE *f = open_data("systemcfg");
    if (f == NULL)
        return -1;
    while (found != 0 && fgets(line, sizeof line, f) != NULL) {
        if (sscanf(line, "%127s %383s", k, v) == 2 && strcmp(k, key) == 0) {
            snprintf(value, size, "%s", v);
            found = 0;
        }
    }
    fclose(f);
    if (found != 0)
        errno = ENOENT;
    return found;
}

static int gfs_type(const char *vfs) {
    static const struct { const char *name; int type; } types[] = {
        {"jfs2", 0}, {"namefs", 1}, {"nfs", 2}, {"jfs", 3}, {"cdrom", 5}, {"procfs", 6}, {"sfs", 16},
        {"cachefs", 17}, {"nfs3", 18}, {"autofs", 19}, {"poolfs", 20}, {"vxfs", 32}, {"vxodm", 33},
        {"udf", 34}, {"nfs4", 35}, {"rfs4", 36}, {"cifs", 37}, {"pmemfs", 38}, {"ahafs", 39},
        {"stnfs", 40}, {"asmfs", 41}};
    for (size_t i = 0; i < sizeof types / sizeof types[0]; i++)
        if (strcmp(types[i].name, vfs) == 0)
            return types[i].type;
    return -1;
}

static size_t align(size_t n, size_t to) {
    return (n + to - 1) / to * to;
}

/* Writes one vmount entry at out (when not NULL); gives its length. */
static size_t put_vmount(char *out, int number, const char *from, const char *stub, const char *vfs, const char *options) {
    char object[PATH_MAX], host[256] = "-";
    const char *colon = strchr(from, ':');
    const char *data[6];
    size_t offset = align(sizeof(struct vmount), 4);
    struct vmount vm;
    struct stat st;

    if (colon != NULL && from[0] != '/') {
        snprintf(host, sizeof host, "%.*s", (int) (colon - from), from);
        snprintf(object, sizeof object, "%s", colon + 1);
    } else {
        snprintf(object, sizeof object, "%s", from);
    }
    data[0] = object; data[1] = stub; data[2] = host; data[3] = host; data[4] = ""; data[5] = options;

    memset(&vm, 0, sizeof vm);
    vm.vmt_revision = 1;
    vm.vmt_fsid[1] = stat(stub, &st) == 0 ? (long) st.st_dev : 0;
    vm.vmt_vfsnumber = number;
    vm.vmt_gfstype = gfs_type(vfs);
    if (strncmp(object, "/dev/", 5) == 0)
        vm.vmt_flags |= VFS_DEVMOUNT;
    if (strcmp(host, "-") != 0)
        vm.vmt_flags |= VFS_REMOTE;
    char opts[256];
    snprintf(opts, sizeof opts, ",%s,", options);
    if (strstr(opts, ",ro,") != NULL)
        vm.vmt_flags |= VFS_READONLY;
    if (strstr(opts, ",snapshot,") != NULL)
        vm.vmt_flags |= VFS_SNAPSHOT;
    for (int i = 0; i < 6; i++) {
        size_t size = i == 4 ? 0 : align(strlen(data[i]) + 1, 4);
        vm.vmt_data[i].vmt_off = (short) offset;
        vm.vmt_data[i].vmt_size = (short) size;
        if (out != NULL) {
            memset(out + offset, 0, size);
            memcpy(out + offset, data[i], size == 0 ? 0 : strlen(data[i]));
        }
        offset += size;
    }
    vm.vmt_length = (unsigned int) align(offset, sizeof(long));
    if (out != NULL)
        memcpy(out, &vm, sizeof vm);
    return vm.vmt_length;
}

/*
 * MCTL_QUERY: fills the buffer with one vmount per mount and gives their number; when the buffer is
 * too small, puts the size needed in its first word and gives 0.
 */
int mntctl(int command, long size, char *buffer) {
    char line[2 * PATH_MAX + 512], from[PATH_MAX], stub[PATH_MAX], vfs[64], options[256];
    size_t needed = 0;
    int count = 0;
    FILE *f;

    if (command != MCTL_QUERY) {
        errno = EINVAL;
        return -1;
    }
    if ((f = open_data("mnttab")) == NULL)
        return -1;
    /* The first pass measures, the second one writes when the buffer holds all. */
    for (int pass = 0; pass < 2; pass++) {
        rewind(f);
        count = 0;
        while (fgets(line, sizeof line, f) != NULL) {
            strcpy(options, "rw");
            if (sscanf(line, "%4095s %4095s %63s %255s", from, stub, vfs, options) < 3)
                continue;
            count++;
            if (pass == 0)
                needed += put_vmount(NULL, count, from, stub, vfs, options);
            else
                buffer += put_vmount(buffer, count, from, stub, vfs, options);
        }
        if (pass == 0 && (size_t) size < needed) {
            fclose(f);
            if (size >= (long) sizeof(int))
                *(int *) buffer = (int) needed;
            return 0;
        }
    }
    fclose(f);
    return count;
}

/* SC_PHYSMEM gives the memory of etc/systemcfg; what the data lacks gives LONG_MAX. */
long getsystemcfg(int name) {
    char value[64];
    if (name != SC_PHYSMEM || read_systemcfg("physmem", value, sizeof value) != 0) {
        errno = EINVAL;
        return LONG_MAX;
    }
    return strtol(value, NULL, 10);
}

/* LPAR_INFO_FORMAT1 with the LPAR name of etc/systemcfg; -1 when the data lacks it. */
int lpar_get_info(int command, void *buffer, size_t size) {
    struct lpar_info_format1 info;
    if (command != LPAR_INFO_FORMAT1 || size < sizeof info) {
        errno = EINVAL;
        return -1;
    }
    memset(&info, 0, sizeof info);
    info.version = 1;
    if (read_systemcfg("lpar_name", info.lpar_name, sizeof info.lpar_name) != 0)
        return -1;
    memcpy(buffer, &info, sizeof info);
    return 0;
}
