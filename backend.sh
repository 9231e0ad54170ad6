#!/usr/bin/env bash
# Runs the backend replacement (stubs/backend) on its own, on 127.0.0.1:443, until stopped.
set -e
cd "$(dirname "$0")"
bash build/setup.sh
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Dbraritia.backend.keystore=target/stubs/server.p12 \
  -cp "target/test-classes:$(cat target/classpath.txt)" braritia.backend.BackendServer "$@"
