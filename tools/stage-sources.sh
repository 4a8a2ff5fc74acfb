#!/bin/bash
# Copies src/main/java and stubs/ into $TARGET/src-in (hard links), leaving out the files named in
# tools/excluded-sources.txt (one path per line, relative to src/main/java or stubs/, then "  # why").
# The build compiles only $TARGET/src-in: a file enters the build by leaving the list.
# Optional env INCLUDE / EXCLUDE: files of paths to force in / out of a private build (mvn -Dinclude=... -Dexclude=...).
set -euo pipefail
OUT="$(realpath -m "$TARGET")/src-in"
rm -rf "$OUT"; mkdir -p "$OUT"
LIST=$(mktemp); trap 'rm -f "$LIST"' EXIT
sed -e 's/[[:space:]]*#.*//' -e '/^$/d' "$BASEDIR/tools/excluded-sources.txt" ${EXCLUDE:+"$EXCLUDE"} \
  | grep -vxF -f <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' ${INCLUDE:-/dev/null}; echo '//') > "$LIST" || true
for dir in src/main/java stubs; do
  [ -d "$BASEDIR/$dir" ] || continue
  (cd "$BASEDIR/$dir" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' \
    | { grep -vxF -f "$LIST" || true; } | xargs -r cp -l --parents -t "$OUT")
done
echo "sources: $(find "$OUT" -type f | wc -l) in the build"
