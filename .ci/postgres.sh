#!/usr/bin/env bash
# PostgreSQL for the database log source test (xmlLogfilesDbTest starts its own cluster).
set -euo pipefail
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
