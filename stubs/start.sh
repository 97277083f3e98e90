#!/bin/bash
# Start command of the program on Linux: builds the jar and the JNI stand-in when missing, makes the
# update server stand-in's certificate for the update host and a trust store holding it when missing,
# starts the update server stand-in on a free loopback port, runs the program with stubs/bin
# (rundll32) first on PATH, and stops the server when the program ends. Arguments are passed on to
# the program.
# I3SC_UPDATES=FOLDER serves another folder than stubs/www (e.g. one whose version file says VERSION=301).
root=$(cd "$(dirname "$0")/.." && pwd)
jar=$root/target/i3sc-3.0.0-jar-with-dependencies.jar

if [ ! -f "$jar" ]; then
	(cd "$root" && { mvn -q -o package -DskipTests || mvn -q package -DskipTests; }) || exit 1
fi
if [ ! -f "$root/stubs/build/libi3sc_trace.so" ]; then
	jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
	mkdir -p "$root/stubs/build"
	gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
		-o "$root/stubs/build/libi3sc_trace.so" "$root/stubs/i3sc_trace.c" || exit 1
fi

keys=$root/stubs/build/update-server.p12
trust=$root/stubs/build/update-trust.p12
pass=stand-in
if [ ! -f "$trust" ]; then
	host=www.contour-app.example
	mkdir -p "$root/stubs/build"
	rm -f "$keys"
	keytool -genkeypair -keystore "$keys" -storepass $pass -alias update -keyalg RSA -validity 3650 \
		-dname "CN=$host" -ext "SAN=dns:$host" 2>/dev/null &&
	keytool -exportcert -keystore "$keys" -storepass $pass -alias update -rfc |
		keytool -importcert -noprompt -keystore "$trust" -storepass $pass -alias update 2>/dev/null || exit 1
fi

portfile=$(mktemp)
java "$root/stubs/UpdateServer.java" 0 "${I3SC_UPDATES:-$root/stubs/www}" "$keys" $pass > "$portfile" &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$portfile"' EXIT
for i in $(seq 100); do
	port=$(head -n 1 "$portfile")
	[ -n "$port" ] || ! kill -0 $server 2>/dev/null && break
	sleep 0.2
done
if [ -z "$port" ]; then
	echo "start.sh: the update server did not start" >&2
	exit 1
fi

PATH="$root/stubs/bin:$PATH" java -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
	-Djavax.net.ssl.trustStore="$trust" -Djavax.net.ssl.trustStorePassword=$pass \
	-Djava.library.path="$root/stubs/build" -jar "$jar" "$@"
