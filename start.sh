#!/usr/bin/env bash
# Builds every part in the build and starts the stand-in host with all of them loaded;
# standard input is the player's hands (type "help").
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}"
mvn -q -B -DskipTests package
mvn -q -B -pl stubs dependency:build-classpath -Dmdep.outputFile="$PWD/target/classpath.txt"
CP="$(ls -d "$PWD"/0*/target/classes | tr '\n' ':')$PWD/stubs/target/stubs-1.0.jar:$(cat target/classpath.txt)"
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -javaagent:../stubs/target/stubs-1.0.jar -cp "$CP" standin.launcher.Launcher
