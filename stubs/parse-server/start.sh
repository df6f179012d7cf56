#!/usr/bin/env bash
# Local Parse Server for the app: PostgreSQL cluster + parse-server (index.js) on 127.0.0.1.
#   start.sh [start]  installs what is missing, starts both, waits until /parse/health answers and
#                     the seed is in; returns at once when already running.
#   start.sh stop     stops the server and the cluster.
#   start.sh status   exit 0 when the server answers.
# Environment (defaults): PARSE_STATE_DIR (/tmp/propertyforce-parse), PARSE_PORT (1337),
# PARSE_PG_PORT (54329), PARSE_MASTER_KEY (see index.js).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${PARSE_STATE_DIR:-/tmp/propertyforce-parse}
PORT=${PARSE_PORT:-1337}
PG_PORT=${PARSE_PG_PORT:-54329}
PGDATA=$STATE/pg
PGRUN=$STATE/pg-run
PIDFILE=$STATE/parse-server.pid
READY=$STATE/parse-server.ready
LOG=$STATE/parse-server.log
HEALTH=http://127.0.0.1:$PORT/parse/health
export PARSE_PORT=$PORT PARSE_DATA_DIR=$STATE PARSE_READY_FILE=$READY
export PARSE_DATABASE_URI=${PARSE_DATABASE_URI:-postgres://parse:parse@127.0.0.1:$PG_PORT/propertyforce}
export DEBIAN_FRONTEND=noninteractive

pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n1; }
server_pid() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null && cat "$PIDFILE"; }
healthy() { curl -fsS -m 3 "$HEALTH" 2>/dev/null | grep -q '"ok"'; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
# One start or stop at a time (worktrees share the state folder and the ports).
lock() { mkdir -p "$STATE"; exec 9>"$STATE/start.lock"; flock 9; }

apt_install() {
  [ "$(id -u)" = 0 ] || { echo "start.sh: need $* (run as root to install)" >&2; exit 1; }
  apt-get update -q && apt-get install -y -q "$@"
}

install_missing() {
  local need=()
  command -v curl >/dev/null || need+=(curl)
  if ! command -v node >/dev/null || [ "$(node -p 'process.versions.node.split(".")[0]')" -lt 18 ]; then
    need+=(nodejs)
  fi
  command -v npm >/dev/null || need+=(npm)
  [ -n "$(pg_bin)" ] && [ -x "$(pg_bin)/initdb" ] || need+=(postgresql)
  if [ ${#need[@]} -gt 0 ]; then apt_install "${need[@]}"; fi
  if [ "$(id -u)" = 0 ] && ! id postgres >/dev/null 2>&1; then
    useradd --system --no-create-home postgres
  fi
}

start_postgres() {
  local bin; bin=$(pg_bin)
  mkdir -p "$STATE"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA" "$PGRUN"
    [ "$(id -u)" = 0 ] && chown postgres "$PGDATA" "$PGRUN"
    chmod 700 "$PGDATA" "$PGRUN"
    as_pg "$bin/initdb" -D "$PGDATA" -U postgres -E UTF8 --no-locale \
      --auth-local=trust --auth-host=scram-sha-256 >"$STATE/initdb.log"
  fi
  if ! as_pg "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" -D "$PGDATA" -l "$PGRUN/postgres.log" -w -t 60 \
      -o "-p $PG_PORT -k $PGRUN -c listen_addresses=127.0.0.1" start >/dev/null 9>&-
  fi
  local psql=("$bin/psql" -h "$PGRUN" -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qtA)
  if [ "$("${psql[@]}" -c "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" != 1 ]; then
    "${psql[@]}" -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
  fi
  if [ "$("${psql[@]}" -c "SELECT 1 FROM pg_database WHERE datname = 'propertyforce'")" != 1 ]; then
    "${psql[@]}" -c "CREATE DATABASE propertyforce OWNER parse"
  fi
}

start() {
  lock
  if server_pid >/dev/null && [ -f "$READY" ] && healthy; then
    echo "parse-server already running on $HEALTH (pid $(cat "$PIDFILE"))"
    return 0
  fi
  install_missing
  start_postgres
  cd "$HERE"
  if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
    npm ci --no-audit --no-fund >"$STATE/npm-ci.log" 2>&1 || { tail -n 30 "$STATE/npm-ci.log" >&2; exit 1; }
  fi
  if ! server_pid >/dev/null; then
    rm -f "$READY"
    setsid nohup node index.js >>"$LOG" 2>&1 </dev/null 9>&- &
    echo $! >"$PIDFILE"
  fi
  for _ in $(seq 1 120); do
    if [ -f "$READY" ] && healthy; then
      echo "parse-server running on $HEALTH (pid $(cat "$PIDFILE"), log $LOG)"
      return 0
    fi
    server_pid >/dev/null || break
    sleep 1
  done
  echo "parse-server did not come up; last lines of $LOG:" >&2
  tail -n 30 "$LOG" >&2
  exit 1
}

stop() {
  lock
  local pid
  if pid=$(server_pid); then
    kill "$pid"
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  fi
  rm -f "$PIDFILE" "$READY"
  local bin; bin=$(pg_bin)
  if [ -n "$bin" ] && [ -f "$PGDATA/PG_VERSION" ]; then
    as_pg "$bin/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null 2>&1 || true
  fi
  echo "parse-server stopped"
}

case "${1:-start}" in
  start) start ;;
  stop) stop ;;
  status) healthy ;;
  *) echo "usage: $0 [start|stop|status]" >&2; exit 2 ;;
esac
