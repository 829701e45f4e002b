#!/bin/bash
# Starts one program by name: Main, MainBackup, MainBackup1, MainBackup2 or MD5Sign, after the
# stand-ins it needs (stubs/). Extra arguments go to the program. Run ./setup.sh once first.
set -euo pipefail
cd "$(dirname "$0")"
name=${1:?usage: ./start.sh Main|MainBackup|MainBackup1|MainBackup2|MD5Sign [args]}
shift
case $name in
	Main|MainBackup|MainBackup1|MainBackup2) main=com.pelrolor.cbqueue.$name ;;
	MD5Sign) main=com.pelrolor.cbqueue.utils.MD5Sign ;;
	*) echo "unknown program: $name" >&2; exit 2 ;;
esac
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:target/test-classes:$(cat target/classpath.txt)
java_opts="-Djavax.net.ssl.trustStore=stubs/stub.jks -Djavax.net.ssl.trustStorePassword=changeit"

stubs=()
case $name in
	Main) stubs=(stubs.OperatorStub) ;;
	MainBackup2) stubs=(stubs.WiPayApp) ;;
esac
mariadb -uroot wipaydb < stubs/seed.sql
pids=()
for s in "${stubs[@]}"; do
	java $java_opts -cp "$cp" "$s" &
	pids+=($!)
done
trap '[ ${#pids[@]} -gt 0 ] && kill "${pids[@]}" 2>/dev/null' EXIT
[ ${#pids[@]} -gt 0 ] && sleep 2
java $java_opts -cp "$cp" "$main" "$@"
