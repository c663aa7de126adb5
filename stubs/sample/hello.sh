#!/bin/sh
# Action item of the sample package: leaves a mark that the session ran it.
echo "hello from the sample package" > /tmp/lu/hello.txt
