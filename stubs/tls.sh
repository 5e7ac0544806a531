#!/bin/bash
# Stand-in TLS for the signage server of stubs/: a self-signed certificate for every name in stubs/hosts,
# the server's key store (target/stubs/server.p12) and the app JVM's trust store (target/stubs/trust.p12).
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/stubs; P=changeit
[ -f $D/trust.p12 ] && exit 0
mkdir -p $D
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=signage.example \
  -ext "SAN=$(awk '{print "dns:" $2}' stubs/hosts | paste -sd,)" -keystore $D/server.p12 -storetype PKCS12 -storepass $P
keytool -exportcert -alias standin -keystore $D/server.p12 -storepass $P -file $D/standin.cer
keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/trust.p12 -storetype PKCS12 -storepass $P
