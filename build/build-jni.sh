#!/usr/bin/env bash
# process-classes step: builds target/native/libklgverovio-lib.so (the renderer stand-in in stubs/jni) for this machine.
set -euo pipefail
BASE=${BASEDIR:?}; T=${TARGET:?}; JH=${JAVA_HOME:?}
mkdir -p "$T/native"
ls "$BASE"/stubs/jni/*.c >/dev/null 2>&1 || { echo "build-jni: no sources yet"; exit 0; }
gcc -shared -fPIC -O2 -Wall \
  -I"$JH/include" -I"$JH/include/linux" -I"$T/jni-headers" \
  "$BASE"/stubs/jni/*.c -o "$T/native/libklgverovio-lib.so"
echo "build-jni: $T/native/libklgverovio-lib.so for $(uname -m)"
