#!/bin/bash
# Starts (or stops) the project's MariaDB on 127.0.0.1:17002 with its data under target/mariadb,
# then loads the schema files src/main/resources/sql/*.sql in name order.
# usage: scripts/db.sh start|stop|load
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
DIR=$ROOT/target/mariadb
PORT=17002
SOCK=$DIR/mysqld.sock
client() {
  if [ -S "$SOCK" ]; then mariadb --protocol=socket -S "$SOCK" -uroot "$@"
  else mariadb --protocol=tcp -h127.0.0.1 -P$PORT -udbuser -p'<password>' "$@"; fi
}

install() {
  if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
  fi
}

load() {
  [ -S "$SOCK" ] && client -e "CREATE DATABASE IF NOT EXISTS testdb DEFAULT CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'dbuser'@'%' IDENTIFIED BY '<password>';
    CREATE USER IF NOT EXISTS 'dbuser'@'localhost' IDENTIFIED BY '<password>';
    GRANT ALL ON *.* TO 'dbuser'@'%'; GRANT ALL ON *.* TO 'dbuser'@'localhost';"
  for f in "$ROOT"/src/main/resources/sql/*.sql; do
    [ -f "$f" ] || continue
    client testdb < "$f" || { echo "db.sh: loading $f failed" >&2; exit 1; }
  done
}

start() {
  install
  mkdir -p "$DIR"
  if client -e 'select 1' >/dev/null 2>&1; then echo "MariaDB already running on port $PORT"; load; return; fi
  if [ ! -d "$DIR/data/mysql" ]; then
    mariadb-install-db --user=root --datadir="$DIR/data" --auth-root-authentication-method=socket >"$DIR/install.log" 2>&1
  fi
  mariadbd --no-defaults --user=root --datadir="$DIR/data" --socket="$SOCK" --port=$PORT --bind-address=127.0.0.1 \
    --pid-file="$DIR/mysqld.pid" --log-error="$DIR/error.log" --character-set-server=utf8mb4 \
    --lower-case-table-names=1 --log-bin-trust-function-creators=1 >/dev/null 2>&1 &
  for i in $(seq 1 60); do client -e 'select 1' >/dev/null 2>&1 && break; sleep 0.5; done
  client -e 'select 1' >/dev/null || { echo "MariaDB did not start, see $DIR/error.log" >&2; exit 1; }
  load
  echo "MariaDB running on 127.0.0.1:$PORT"
}

stop() {
  client -e 'shutdown' 2>/dev/null || true
}

case "$1" in
  start) start ;;
  stop) stop ;;
  load) load ;;
  *) echo "usage: $0 start|stop|load" >&2; exit 2 ;;
esac
