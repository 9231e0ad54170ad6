#!/usr/bin/env bash
# Installs what the build, the tests and the start need beside Java 17 and Maven (Debian packages).
set -e
need=""
for p in aapt android-framework-res python3; do
  dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
