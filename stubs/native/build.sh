#!/usr/bin/env bash
# Builds the native stand-ins of stubs/native into stubs/native/build (the tests' java.library.path).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
JNI=(-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
mkdir -p build
gcc -shared -fPIC -o build/libaixlibc.so aixlibc.c
gcc -shared -fPIC "${JNI[@]}" -o build/liba5native-aix-ppc64.so a5native.c
gcc -shared -fPIC -o build/libvsstracker-win32-x64.so vsstracker.c -ldl
gcc -shared -fPIC "${JNI[@]}" -o build/liba5native-uwp-x64.so a5native-uwp.c
gcc -shared -fPIC -o build/libAdvapi32.so advapi32.c
gcc -shared -fPIC -o build/libkernel32.so kernel32.c
gcc -shared -fPIC "${JNI[@]}" -o build/liblz4-linux-x64.so lz4/lz4jni.c -llz4
