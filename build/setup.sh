#!/usr/bin/env bash
# Installs what the build, the tests and the start need beside Java 17 and Maven (Debian packages;
# rclone is the WebDAV server the WebDAV test and a user of the start run).
set -e
need=""
for p in aapt android-framework-res python3 rclone; do
  dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
