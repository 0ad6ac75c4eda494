#!/bin/bash
# Builds the jar, lays out a product install under target/install and starts Tomcat 6 on it in the
# foreground; Ctrl-C stops it. catalina.base (and catalina.home) is target/install/tomcat.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/classpath.txt
INSTALL=$PWD/target/install
BASE=$INSTALL/tomcat
mkdir -p $BASE/logs $BASE/webapps $INSTALL/bin $INSTALL/etc/guifoundation/antstartup $INSTALL/etc/guifoundation/antonce
cp -r src/main/tomcat/conf $BASE/
cp -r stubs/webapps/. $BASE/webapps/
cp stubs/bin/ngf_api $INSTALL/bin/
mvn -B -q -f stubs/webservice-pom.xml dependency:copy-dependencies -DoutputDirectory=$BASE/webapps/webservice/WEB-INF/lib
CP=target/ncgf-tomcat-1.0-SNAPSHOT.jar:$(cat target/classpath.txt)
javac --release 8 -nowarn -d target/stubs -cp $CP $(find stubs -name '*.java')
exec java -cp $CP:target/stubs -Dcatalina.base=$BASE -Dcatalina.home=$BASE \
    -Djava.security.auth.login.config=stubs/jaas.config org.apache.catalina.startup.Catalina start
