/*
 * Socket factory for Apache HttpClient that creates TLS sockets from its own SSLContext. That
 * context is built with the platform's default trust managers and no client keys. The truststore
 * given to the constructor goes only to the base class. The layered createSocket wraps an existing
 * connection and applies the base class hostname verifier before returning it.
 */
package kr.branotor.cc3mom.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultTrustSSLSocketFactory extends SSLSocketFactory {  
    
	/**
	 * Field initializers run after super and before the constructor body, so a
	 * NoSuchAlgorithmException here surfaces through the constructor's throws clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");  
  
    public DefaultTrustSSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {    
        super(truststore);  
  
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());  
        // A null keystore makes the factory load the platform default trust store.
        tmf.init((KeyStore) null);  
  
        sslContext.init(null, tmf.getTrustManagers(), null);  
    }  
  
    @Override  
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {  
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);  
        // Checked against the host as the base factory does.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;  
    }  
  
    @Override  
    public Socket createSocket() {  
        try {
			return sslContext.getSocketFactory().createSocket();
		} catch (IOException e) {
			// sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
			// IOException itself propagates unchanged.
			throw sneakyThrow(e);
		}   
    }  

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and goes unchecked at run time, and T is inferred as
        // RuntimeException at the call site, so the checked exception escapes undeclared.
        throw (T) thrown;
    }
}
