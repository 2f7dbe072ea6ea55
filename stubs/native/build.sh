#!/bin/sh
# Builds the native stand-ins with gcc: $1 the JDK, $2 the JNI headers javac wrote, $3 the output folder.
set -e
cd "$(dirname "$0")"
mkdir -p "$3"
cc="gcc -shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux -I$2"
$cc ixsalio.c -o "$3/libixsalio.so"
$cc royale.c -o "$3/libroyale.so"
$cc empty.c -o "$3/libspectre3.so"
$cc empty.c -o "$3/libusb_android.so"
