#!/usr/bin/env bash
# Starts the stand-in servers (StubServer.java, data in places.tsv) on 127.0.0.1:80 and :443
# (root binds them) and writes what a JVM needs to reach them into stubs/run/: a hosts file
# (-Djdk.net.hosts.file) and a trust store for their self-signed certificate.
# Stop them with: kill $(cat stubs/run/pid)
set -euo pipefail
cd "$(dirname "$0")"
hosts="api.poiserver.example api.poi-service.example api.yelp.com nominatim.openstreetmap.org api.mapbox.com graphhopper.com"
mkdir -p run
if [ -f run/pid ] && kill -0 "$(cat run/pid)" 2>/dev/null; then
    kill "$(cat run/pid)" && sleep 1
fi
rm -f run/stub.p12 run/stub.crt run/truststore.jks
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${san%,}" -storetype PKCS12 -keystore run/stub.p12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore run/stub.p12 -storepass changeit -file run/stub.crt >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file run/stub.crt -keystore run/truststore.jks \
    -storepass changeit >/dev/null 2>&1
printf '127.0.0.1 %s\n' $hosts > run/hosts
nohup java StubServer.java places.tsv run/stub.p12 changeit > run/server.log 2>&1 &
echo $! > run/pid
for i in $(seq 1 60); do
    grep -q "stub server:" run/server.log && exit 0
    sleep 0.5
done
cat run/server.log
exit 1
