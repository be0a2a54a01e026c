#!/bin/sh
# Made once: the stand-in's TLS key (server.jks) and the trust store the test JVM uses (truststore.jks).
# The certificate's SubjectAltNames are the hosts in ./hosts. Password of both stores: changeit.
cd "$(dirname "$0")" && rm -f server.jks truststore.jks server.cer
SAN=$(awk '!/^#/ && NF==2 {printf "%sdns:%s", s, $2; s=","}' hosts),ip:127.0.0.1
keytool -genkeypair -keystore server.jks -storepass changeit -keypass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=bank.example, O=Stand-in" -ext "SAN=$SAN"
keytool -exportcert -keystore server.jks -storepass changeit -alias server -file server.cer
keytool -importcert -noprompt -keystore truststore.jks -storepass changeit -alias server -file server.cer
rm -f server.cer
