#!/usr/bin/env bash
# The start: builds if needed, starts the stub back end, launches the launcher activity under
# Robolectric, follows the activities the app starts and writes each screen it reached (PNG and
# visible texts) to target/start/. Usage: bash tools/start.sh [extra mvn arguments, e.g. -o]
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test.sh -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false "$@"
echo
echo "Screens written to $(pwd)/target/start:"
cat target/start/log.txt
