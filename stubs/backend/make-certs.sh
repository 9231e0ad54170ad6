#!/usr/bin/env bash
# Makes the certificate material for the backend replacement (stubs/backend), which stands in for the app's
# servers api.backend.example, api.service.example, ws.streaming.example, api.app.example, push-gateway.example
# (and Google's www.googleapis.com, oauth2.googleapis.com) on 127.0.0.1.
# Usage: make-certs.sh OUTDIR [IP]  -> OUTDIR/server.p12 (key pair), OUTDIR/server.crt (PEM), OUTDIR/truststore.p12,
# OUTDIR/hosts (for -Djdk.net.hosts.file). Passwords: changeit. Files that already exist are kept.
set -euo pipefail
out="${1:?usage: make-certs.sh OUTDIR [IP]}"
ip="${2:-127.0.0.1}"
mkdir -p "$out"
names="api.backend.example api.service.example ws.streaming.example api.app.example push-gateway.example www.googleapis.com oauth2.googleapis.com localhost"

if [ ! -f "$out/server.p12" ]; then
  san=""
  for n in $names; do san="${san}dns:$n,"; done
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=braritia backend replacement" -ext "SAN=${san}ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$out/server.crt" ]; then
  keytool -exportcert -rfc -alias server -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -file "$out/server.crt"
fi
if [ ! -f "$out/truststore.p12" ]; then
  keytool -importcert -noprompt -alias braritia-backend -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit
fi
if [ ! -f "$out/hosts" ]; then
  for n in $names; do echo "$ip $n"; done > "$out/hosts"
fi
