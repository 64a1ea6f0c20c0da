#!/usr/bin/env bash
# Stand-in for the shop's server, for running and testing the app here: makes the TLS key and
# certificate the local shop server serves, for every host name in stubs/server/hosts. The same
# PKCS12 file is the client's trust store (-Djavax.net.ssl.trustStore). Run from the project root.
set -euo pipefail
store=${1:-target}/shop-tls/shop.p12
[ -f "$store" ] && exit 0
mkdir -p "$(dirname "$store")"
san=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", sep, $2; sep = "," }' stubs/server/hosts)
keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$store" -storepass changeit -keypass changeit
