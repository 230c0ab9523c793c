#!/usr/bin/env bash
# Starts the app: the backend stand-in and the app under Robolectric (see StartApp). Native
# graphics, for the screen image, where the machine has them (x86); elsewhere it still prints.
set -euo pipefail
cd "$(dirname "$0")"
graphics=""
[ "$(uname -m)" = "x86_64" ] && graphics="-Drobolectric.graphicsMode=NATIVE"
mvn -B -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:exec -Dexec.executable=java \
    -Dexec.classpathScope=test \
    -Dexec.args="-Drobolectric.usePreinstrumentedJars=false $graphics -cp %classpath org.junit.runner.JUnitCore com.alvatix.jinglingu.StartApp"
