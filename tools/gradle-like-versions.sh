#!/usr/bin/env bash
# Maven picks the NEAREST version of a dependency; Gradle (which androidx is built and tested with) picks the
# HIGHEST. This prints a <dependencyManagement> entry for every groupId:artifactId whose highest requested
# version in `mvn dependency:tree -Dverbose` (counting the "version managed from X" originals) is not the
# one Maven selects now. Add them (or raise the existing pins) and re-run until it prints nothing.
# Usage: tools/gradle-like-versions.sh [project dir]
set -euo pipefail
cd "${1:-.}"
mkdir -p target
mvn -B -q -Dstyle.color=never dependency:tree -Dverbose -DoutputFile=target/verbose-tree.txt >/dev/null
# "<g:a> <type> <version>" for every version anybody asks for ([x] strict versions as x)
{
  grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:(jar|aar):[^: )]+' target/verbose-tree.txt \
    | awk -F: '{print $1":"$2, $3, $4}'
  grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:(jar|aar):[^ ]+ .*version managed from [^ ;)]+' target/verbose-tree.txt \
    | sed -E 's/^([^:]+):([^:]+):(jar|aar):.*version managed from ([^ ;)]+).*/\1:\2 \3 \4/'
} | tr -d '[]' | sort -u > target/requested.txt
while read -r ga; do
  hi=$(awk -v ga="$ga" '$1==ga{print $3}' target/requested.txt | sort -V | tail -n1)
  type=$(awk -v ga="$ga" '$1==ga{print $2}' target/requested.txt | head -n1)
  re=${ga//./\\.}
  sel=$(grep -oE "[-\\] $re:(jar|aar):[^: )]+" target/verbose-tree.txt | head -n1 | awk -F: '{print $4}' | tr -d '[]')
  if [ -n "$sel" ] && [ "$sel" != "$hi" ]; then
    t=""; [ "$type" = aar ] && t="<type>aar</type>"
    echo "<dependency><groupId>${ga%%:*}</groupId><artifactId>${ga#*:}</artifactId><version>$hi</version>$t</dependency> <!-- maven: $sel -->"
  fi
done < <(awk '{print $1}' target/requested.txt | sort -u)
exit 0
