#!/usr/bin/env bash
# Starts the hosts that Back end's tests and start need on this machine: MariaDB (Debian's
# mariadb-server, installed when missing) with the user and databases that sync.properties names,
# and the real Solr in SolrCloud mode through the launcher in stubs/solr. Running it twice does no
# harm. "bash stubs/hosts.sh stop" stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
run=stubs/solr/target

setting() {
	sed -n "s/^$1=//p" sync.properties
}

database() {
	local url
	url=$(setting "$1")
	url=${url##*/}
	echo "${url%%\?*}"
}

if [ "${1:-}" = stop ]; then
	[ -f $run/solr.pid ] && kill "$(cat $run/solr.pid)" 2>/dev/null || true
	rm -f $run/solr.pid
	service mariadb stop >/dev/null 2>&1 || true
	exit 0
fi

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	service mariadb start
fi

user=$(setting primary_user)
password=$(setting primary_password)
scc=$(database primary_connection)
five9=$(database f9_primaryConnection)
mariadb <<SQL
CREATE USER IF NOT EXISTS '$user'@'%' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON *.* TO '$user'@'%';
GRANT ALL PRIVILEGES ON *.* TO '$user'@'localhost';
CREATE DATABASE IF NOT EXISTS \`$scc\`;
CREATE DATABASE IF NOT EXISTS \`$five9\`;
SQL
mariadb "$scc" < src/main/sql/scc.sql
mariadb "$five9" < src/main/sql/five9.sql
echo "hosts: MariaDB ready with databases $scc and $five9"

if [ -f $run/solr.pid ] && kill -0 "$(cat $run/solr.pid)" 2>/dev/null; then
	echo "hosts: Solr already running"
	exit 0
fi
mvn -q -B -f stubs/solr/pom.xml compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
: > $run/solr.log
java -cp "$run/classes:$(cat $run/classpath.txt)" solr.SolrLauncher src/main/solr/conf "$(setting solr_configName)" \
	>> $run/solr.log 2>&1 &
echo $! > $run/solr.pid
for _ in $(seq 1 120); do
	if grep -q "SOLR READY" $run/solr.log; then
		echo "hosts: $(grep "SOLR READY" $run/solr.log)"
		exit 0
	fi
	if ! kill -0 "$(cat $run/solr.pid)" 2>/dev/null; then
		break
	fi
	sleep 1
done
cat $run/solr.log
echo "hosts: Solr did not start"
exit 1
