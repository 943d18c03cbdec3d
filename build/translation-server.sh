#!/usr/bin/env bash
# Starts or stops Debian's Apertium APY translation server on loopback (port 2737, English<->Spanish),
# the local stand-in for the online translation service that the tests and the start script use.
# Usage: build/translation-server.sh start|stop
set -euo pipefail
port=2737
pidfile=${TMPDIR:-/tmp}/camera-translator-apy.pid
case "${1:-}" in
    start)
        if curl -sf "http://127.0.0.1:$port/listPairs" > /dev/null; then exit 0; fi
        apertium-apy -p "$port" /usr/share/apertium/modes > "${TMPDIR:-/tmp}/camera-translator-apy.log" 2>&1 &
        echo $! > "$pidfile"
        for _ in $(seq 1 60); do
            if curl -sf "http://127.0.0.1:$port/listPairs" > /dev/null; then exit 0; fi
            sleep 1
        done
        echo "apertium-apy did not answer on port $port" >&2
        exit 1
        ;;
    stop)
        if [ -f "$pidfile" ]; then
            kill "$(cat "$pidfile")" 2> /dev/null || true
            rm -f "$pidfile"
        fi
        ;;
    *)
        echo "usage: $0 start|stop" >&2
        exit 2
        ;;
esac
