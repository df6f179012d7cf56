#!/usr/bin/env bash
# The start command: runs the app in its host (Robolectric) as its users start it, a fresh
# install opened from the launcher, with the local Parse Server (stubs/parse-server/start.sh)
# running; the driver starts the stand-in web service (stubs/webservice) in-process.
#
#   ./run.sh SCRIPT [MAVEN ARGS...]
#
# SCRIPT holds what the user does, one command a line (see AppDriver: tap, type, pick, drawer,
# menu, back, wait, link, shot FILE.png). After each step the screen is printed: the activity and
# fragment, the visible texts, any dialog or toast. Extra arguments go to Maven (e.g. -o).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
[ $# -ge 1 ] || { echo "usage: $0 SCRIPT [MAVEN ARGS...]" >&2; exit 2; }
SCRIPT=$(realpath "$1")
shift
"$HERE/stubs/parse-server/start.sh"
cd "$HERE"
exec mvn -B -q test -Dtest=AppDriver -Dsurefire.redirect=false -Dsurefire.failIfNoSpecifiedTests=false \
    -Ddriver.script="$SCRIPT" "$@"
