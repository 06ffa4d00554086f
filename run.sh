#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in servers from stubs/ on this machine (login
# and game server), then
# MicroEmulator with GameMIDlet. The emulator reaches the login stand-in through the JVM's HTTP
# proxy setting; the login stand-in hands out the game server's address (127.0.0.1).
#   LOGIN_PORT (default 8880), GAME_PORT (default 9009): the stand-ins' ports.
#   SERVER_CODE (default 1): the game server code the login stand-in hands out with a quick
#   login; a channel code (60976, 61075, 61104, ...) gives the prepaid card's channel pages.
#   Without a DISPLAY the emulator runs under Xvfb (xvfb-run).
set -euo pipefail
cd "$(dirname "$0")"
LOGIN_PORT=${LOGIN_PORT:-8880}
GAME_PORT=${GAME_PORT:-9009}
SERVER_CODE=${SERVER_CODE:-1}

mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

java -cp target/test-classes stub.LoginServer "$LOGIN_PORT" 127.0.0.1 "$GAME_PORT" "$SERVER_CODE" &
PIDS=$!
java -cp target/test-classes stub.GameServer "$GAME_PORT" &
PIDS="$PIDS $!"
trap 'kill $PIDS 2>/dev/null' EXIT

EMU=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$LOGIN_PORT" -cp "$CP"
     org.microemu.app.Main --usesystemclassloader --resizableDevice 240 320 GameMIDlet)
if [ -z "${DISPLAY:-}" ]; then
  xvfb-run -a -s "-screen 0 640x480x24" "${EMU[@]}"
else
  "${EMU[@]}"
fi
