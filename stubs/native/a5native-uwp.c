/*
 * Stand-in for the JNI library a5native-uwp (built as liba5native-uwp-x64.so) that
 * com.talrotro.network.uwp.UwpNetworkService loads: getNetworkInfo fills the six slots of the
 * network connection profile from this machine's network. The profile is the interface of the
 * default route with internet access; without a default route, the first other interface that is up
 * with local access. Linux tells no data plan, so the cost is unrestricted and the roaming and data
 * limit flags are false. Returns 0, or a Win32 error code: 2 when the routes cannot be read, 1168
 * (element not found) when no interface is up.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <dirent.h>

static int default_route_interface(char *name, size_t size, int *found)
{
    char line[512], iface[64];
    unsigned long destination, gateway;
    unsigned int flags;
    FILE *routes = fopen("/proc/net/route", "r");
    if (!routes) {
        return 0;
    }
    *found = 0;
    while (!*found && fgets(line, sizeof line, routes)) {
        if (sscanf(line, "%63s %lx %lx %x", iface, &destination, &gateway, &flags) == 4
            && destination == 0 && (flags & 1)) {
            snprintf(name, size, "%s", iface);
            *found = 1;
        }
    }
    fclose(routes);
    return 1;
}

static int interface_up(char *name, size_t size)
{
    DIR *dir = opendir("/sys/class/net");
    struct dirent *entry;
    int found = 0;
    if (!dir) {
        return 0;
    }
    while (!found && (entry = readdir(dir))) {
        char path[512], state[32] = "";
        if (entry->d_name[0] == '.' || strcmp(entry->d_name, "lo") == 0) {
            continue;
        }
        snprintf(path, sizeof path, "/sys/class/net/%s/operstate", entry->d_name);
        FILE *f = fopen(path, "r");
        if (f) {
            if (fgets(state, sizeof state, f) && strncmp(state, "up", 2) == 0) {
                snprintf(name, size, "%s", entry->d_name);
                found = 1;
            }
            fclose(f);
        }
    }
    closedir(dir);
    return found;
}

JNIEXPORT jint JNICALL Java_com_talrotro_network_uwp_UwpNetworkService_getNetworkInfo(JNIEnv *env, jclass cls,
        jobjectArray values)
{
    char name[64];
    const char *level;
    int found;
    if (!default_route_interface(name, sizeof name, &found)) {
        return 2;
    }
    if (found) {
        level = "InternetAccess";
    } else if (interface_up(name, sizeof name)) {
        level = "LocalAccess";
    } else {
        return 1168;
    }
    const char *slots[6] = { name, level, "Unrestricted", "false", "false", "false" };
    for (jsize i = 0; i < 6; i++) {
        (*env)->SetObjectArrayElement(env, values, i, (*env)->NewStringUTF(env, slots[i]));
    }
    return 0;
}
