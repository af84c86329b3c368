#!/usr/bin/env bash
# Installs (when missing) and starts the hosts the tests and programs need on this machine:
# PostgreSQL 15 + PostGIS 3 and Redis, from Debian's packages, all on localhost.
set -e
need=""
command -v pg_ctlcluster >/dev/null && ls /usr/share/postgresql/15/extension/postgis.control >/dev/null 2>&1 || need="$need postgresql postgresql-15-postgis-3"
command -v redis-server >/dev/null || need="$need redis-server"
command -v tesseract >/dev/null && ls /usr/share/tesseract-ocr/5/tessdata/eng.traineddata >/dev/null 2>&1 || need="$need tesseract-ocr tesseract-ocr-eng"
if [ -n "$need" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq $need >/dev/null
fi
pg_lsclusters -h | grep -q online || pg_ctlcluster 15 main start
for i in $(seq 1 30); do pg_isready -q -h localhost && break; sleep 1; done
# the user and databases the programs and tests use
su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='atlas'\"" | grep -q 1 ||
  su postgres -c "psql -qc \"create role atlas login superuser password 'atlas'\""
for db in atlas atlas_map atlas_uis atlas_sso; do
  su postgres -c "psql -qtAc \"select 1 from pg_database where datname='$db'\"" | grep -q 1 ||
    su postgres -c "createdb -O atlas $db"
  su postgres -c "psql -q -d $db -c 'create extension if not exists postgis'"
done
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 >/dev/null
