#!/bin/bash
# Runs the command given (as root) on a host named ubuntu, the only host where SCL subscribes to MQTT.
exec unshare --uts --mount bash -c 'hostname ubuntu
cp /etc/hosts /tmp/hosts.ubuntu && echo "127.0.0.1 ubuntu" >> /tmp/hosts.ubuntu && mount --bind /tmp/hosts.ubuntu /etc/hosts
exec "$@"' ubuntu "$@"
