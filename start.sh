#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins up; see README.md.
# Usage: ./start.sh [Screen] [type:<view id>=<text>] [click:<view id>] [wait:<seconds>] ...
set -e
cd "$(dirname "$0")"
bash build/setup.sh
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=target/stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dbraritia.backend.keystore=target/stubs/server.p12 \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" braritia.start.Start "$@"
