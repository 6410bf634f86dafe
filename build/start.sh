#!/usr/bin/env bash
# The start command: builds the app, then runs it under Robolectric against the backend stand-in
# (see src/test/java/start/AppStart.java). Screens go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" start.AppStart
