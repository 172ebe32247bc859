#!/bin/bash
# Rebuilds samples/music/ (short mono MP3 tones with ID3v2 tags) with Debian's lame.
# Run from the project base dir: bash samples/make-music.sh   (needs lame and perl)
set -euo pipefail
cd "$(dirname "$0")"
rm -rf music && mkdir -p music/Alpha/Live music/Beta
# mk <file> <freq Hz> <seconds> <artist> <album> <track> <title> [cover]
mk() {
  local n; n=$(perl -e "print int($3*22050)")
  perl -e "for \$i (0..$n-1){print pack('s<',int(8000*sin(2*3.14159265*$2*\$i/22050)))}" > /tmp/tone.$$.raw
  local cover=(); [ -n "${8:-}" ] && cover=(--ti "$8")
  lame --quiet -r -s 22.05 --bitwidth 16 --signed --little-endian -m m -b 32 --id3v2-only \
    --ta "$4" --tl "$5" --tn "$6" --tt "$7" "${cover[@]}" /tmp/tone.$$.raw "$1"
  rm -f /tmp/tone.$$.raw
}
mk "music/Alpha/01 Morning.mp3"  440 2.0 "Ada Lane" "First Light" 1 "Morning" cover.png
mk "music/Alpha/02 Noon.mp3"     523 2.4 "Ada Lane" "First Light" 2 "Noon"    cover.png
mk "music/Alpha/Live/01 Encore.mp3" 587 2.2 "Ada Lane" "Live Set" 1 "Encore"
mk "music/Beta/01 Dusk.mp3"      330 2.6 "Ben Ray" "Night Drive" 1 "Dusk"
mk "music/Beta/02 Midnight.mp3"  262 3.0 "Ben Ray" "Night Drive" 2 "Midnight"
mk "music/Beta/03 Dawn.mp3"      392 2.8 "Ben Ray" "Night Drive" 3 "Dawn"
