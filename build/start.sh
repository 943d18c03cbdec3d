#!/usr/bin/env bash
# Starts the app under Robolectric as Android's launcher does, with the local translation server up,
# and prints what the home screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/translation-server.sh start
mvn -q -B test -Dtest=AppLaunchTest -Dsurefire.failIfNoSpecifiedTests=false
