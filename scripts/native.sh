#!/usr/bin/env bash
# Builds the voice-change JNI libraries into <build dir>/native (argument 1, default target; run with -Djava.library.path=<build dir>/native):
#   libsoundstretch.so  src/main/jni/soundstretch.cpp, linked against Debian's SoundTouch
#                       (apt-get install g++ libsoundtouch-dev)
#   libsoundtouch.so    the SoundTouch library itself under the name the app loads
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
if [ -z "$JAVA_HOME" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p $t/native
g++ -std=c++11 -O2 -Wall -shared -fPIC \
  -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -I/usr/include/soundtouch \
  -o $t/native/libsoundstretch.so src/main/jni/soundstretch.cpp -lSoundTouch
soundtouch=$(readlink -f "$(g++ -print-file-name=libSoundTouch.so)")
[ -f "$soundtouch" ] || { echo "libSoundTouch.so not found (apt-get install libsoundtouch-dev)" >&2; exit 1; }
ln -sf "$soundtouch" $t/native/libsoundtouch.so
