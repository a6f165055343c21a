#!/bin/sh
# self-signed certificate for the stand-in servers' host names (stubs/) and a hosts file mapping them to 127.0.0.1
set -e
d=target/https; mkdir -p $d
[ -f $d/server.p12 ] || keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=config.service.example -ext SAN=dns:config.service.example,dns:share.example,dns:user.login-service.example \
  -keystore $d/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
printf '127.0.0.1 config.service.example share.example user.login-service.example localhost\n' > $d/hosts
