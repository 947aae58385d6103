#!/bin/bash
# Starts the services, the IMAP server (GreenMail: IMAPS 3993, SMTP 3025, account USUARIO/SENHA) and Tomcat 9
# with both parts on http://localhost:8080 (/agualastro and /remote). Maven options pass through,
# e.g. -Dadministrador=admin:outra. Ctrl-C stops Tomcat.
set -e
cd "$(dirname "$0")"
./servicos.sh
mvn -q -B install -DskipTests
mvn -q -B dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
pgrep -f greenmail-standalone >/dev/null || java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imaps -Dgreenmail.users=USUARIO:SENHA@localhost -Dgreenmail.api.port=3080 \
	-Dgreenmail.hostname=127.0.0.1 -jar target/greenmail-standalone-1.6.15.jar > target/greenmail.log 2>&1 &
exec mvn -B -pl 002_remote cargo:run "$@"
