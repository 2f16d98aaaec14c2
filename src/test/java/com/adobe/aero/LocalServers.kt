package com.adobe.aero

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Protocol
import okhttp3.mockwebserver.MockWebServer

/** Stand-in servers on this machine for the hosts the app names (see src/test/resources/hosts). */
object LocalServers {
    /** An HTTPS server on port 443 of localhost, with the certificate the tests' JVM trusts. */
    fun https(): MockWebServer {
        // The same password opens the keystore and its private key; both come from the file named
        // by the test.tls.keystore property, which must be set.
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("test.tls.keystore")).inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val context = SSLContext.getInstance("TLS")
        context.init(keys.keyManagers, null, null)
        return MockWebServer().apply {
            useHttps(context.socketFactory, false)
            // Only HTTP/1.1 is offered, so no HTTP/2 is negotiated.
            protocols = listOf(Protocol.HTTP_1_1)
            // Port 443 because the app's https links carry no port of their own.
            start(InetAddress.getByName("localhost"), 443)
        }
    }

    /** A plain HTTP server on a free port of localhost. */
    fun http(): MockWebServer = MockWebServer().apply { start(InetAddress.getByName("localhost"), 0) }
}
