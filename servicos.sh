#!/bin/bash
# Installs when missing and starts PostgreSQL 15 and the MQTT broker (mosquitto) on localhost, and makes
# the databases agualastro and remote (user postgres, password postgres).
set -e
if ! command -v pg_ctlcluster >/dev/null || ! command -v mosquitto >/dev/null; then
	apt-get update
	apt-get install -y postgresql mosquitto
fi
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
pgrep -x mosquitto >/dev/null || mosquitto -d
su postgres -c "psql -qc \"ALTER USER postgres PASSWORD 'postgres'\""
for banco in agualastro remote; do
	su postgres -c "psql -lqt" | cut -d'|' -f1 | grep -qw $banco || su postgres -c "createdb $banco"
done
