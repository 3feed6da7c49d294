// Stand-in transport for the app's https URLs: with java.protocol.handler.pkgs=com.calvolia.stubs.net,
// java.net.URL uses this handler for https, which opens a plain http connection to the same URL, so that it
// goes through the JVM's http proxy (http.proxyHost/http.proxyPort) to the stand-in backend. It uses only
// JDK classes: java.net.URL loads it with the system class loader.
package com.calvolia.stubs.net.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Where the https URL gives no port, getPort() is -1, so the plain connection goes to port
        // 80, not the 443 that the JDK's https handler uses.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
