#!/bin/sh
# Stand-in for the broadcaster's web servers (www.rai.it, www.rai.tv), which can't be reached here:
# serves the files of stubs/www on 127.0.0.1 port 80 (404 for a missing file) with Python's
# http.server. Port 80 needs root. The program finds it through the hosts file stubs/hosts.
cd "$(dirname "$0")/www" && exec python3 -m http.server 80 --bind 127.0.0.1
