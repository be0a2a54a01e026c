/*
 * Apache SSLSocketFactory subclass whose sockets come from its own SSLContext rather than the
 * parent's. The KeyStore constructor builds a TLS context that uses PinnedTrustManager as its only
 * trust manager. The other constructor adopts a context supplied by the caller. Both createSocket
 * overrides delegate to that context's socket factory.
 */
package com.norletec.application.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory for the Apache Http client that creates its sockets from its own SSLContext.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Initialized before either constructor body runs. The SSLContext constructor replaces it, and
     * getInstance can throw the declared NoSuchAlgorithmException.
     */
    public SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The truststore goes to the parent, but the createSocket overrides here do not consult
        // it.
        super(truststore);
        PinnedTrustManager pinnedTrustManager = new PinnedTrustManager();
        // A null key manager array means no client certificate is offered. A null SecureRandom
        // selects the default source.
        sslContext.init(null, new TrustManager[]{pinnedTrustManager}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, for example one opened through a proxy.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public TlsSocketFactory(SSLContext sslContext) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        // The cast selects the parent's KeyStore constructor overload for the null argument.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }
}
