#!/usr/bin/env bash
# OpenLDAP's slapd for the directory import tests (they start their own slapd in a temp folder).
set -euo pipefail
command -v slapd >/dev/null || [ -x /usr/sbin/slapd ] || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq slapd ldap-utils; }
