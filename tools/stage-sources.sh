#!/bin/bash
# Copies src/main/java into $TARGET/src-in (hard links), leaving out the files named in
# tools/excluded-sources.txt (one path per line, relative to src/main/java, then "  # why").
# The build compiles only $TARGET/src-in: a file enters the build by leaving the list.
set -euo pipefail
SRC="$BASEDIR/src/main/java"; OUT="$(realpath -m "$TARGET")/src-in"
rm -rf "$OUT"; mkdir -p "$OUT"
(cd "$SRC" && cp -al --parents $(find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' \
  | grep -vxF -f <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' "$BASEDIR/tools/excluded-sources.txt")) "$OUT")
echo "sources: $(find "$OUT" -type f | wc -l) in the build"
