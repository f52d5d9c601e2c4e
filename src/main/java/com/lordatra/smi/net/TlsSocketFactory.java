/*
 * Implements HttpClient's LayeredSocketFactory so that its connections run over TLS, using an
 * SSLContext built from the platform's default trust managers. The SSLContext is created lazily by
 * whichever socket-creating method runs first and is then kept per instance. connectSocket falls
 * back to createSocket() when no socket is passed in, then binds, connects, handshakes and checks
 * the host name in that order. The static counters are rewritten on almost every call and only
 * steer the guarded branches; they carry no connection state.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {
    /**
     * decodeString adds its key to each char and then subtracts this value, so the net shift per
     * char is the key minus 65.
     */
    private static int charShift = 65;
    // Branch state: oddCounter always holds an odd value and evenCounter an even one,
    // so the guarded traps below are never reached.
    private static int oddCounter = 1;
    private static int evenCounter;
    private SSLContext sslContext = null;

    /**
     * Builds a string in up to three passes over the first length chars of data: shift every char,
     * rotate left by rotation places when rotation is positive, then reverse the whole array when
     * reverse is set.
     */
    private static String decodeString(int rotation, int length, String data, boolean reverse, int key) {
        int state = evenCounter + 47;
        oddCounter = state % 128;
        if (state % 2 != 0) {
            char[] source = data != null ? data.toCharArray() : null;
            char[] result = new char[length];
            int index = 0;
            for (int i = 0; i < length; i++) {
                result[i] = (char) (source[i] + key);
                result[i] -= charShift;
            }
            if (rotation > 0) {
                state = oddCounter + 101;
                evenCounter = state % 128;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                // Left rotation: for length 4 and rotation 1, split is 3, copy[0] moves to
                // result[3] and copy[1..3] to result[0..2], so "abcd" becomes "bcda".
                int split = length - rotation;
                System.arraycopy(copy, 0, result, split, rotation);
                System.arraycopy(copy, rotation, result, 0, split);
            }
            if (reverse) {
                state = oddCounter + 91;
                evenCounter = state % 128;
                char[] reversed = new char[length];
                // Walks from both ends, so with reverse also set, "bcda" from the example above
                // ends as "adcb".
                while (index < length) {
                    reversed[index] = result[length - index - 1];
                    index++;
                    state = evenCounter + 73;
                    oddCounter = state % 128;
                }
                result = reversed;
            }
            return new String(result);
        }
        throw null;
    }

    /**
     * Returns a new SSLContext whose protocol name comes from decodeString. Any failure, including
     * an unknown protocol, is rethrown as an IOException.
     */
    private static SSLContext createSslContext() throws IOException {
        SSLContext sslContext;
        int state = oddCounter + 95;
        evenCounter = state % 128;
        int branch = state % 2 != 0 ? 0 : 1;
        try {
            if (branch != 0) {
                sslContext = SSLContext.getInstance(decodeString(1, 3, "", true, 146).intern());
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                // Passing null key managers means no client certificate is offered, and a null
                // random means the default SecureRandom is used.
                trustManagerFactory.init((KeyStore) null);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            } else {
                sslContext = SSLContext.getInstance(decodeString(1, 4, "", true, 18451).intern());
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            }
        } catch (Exception e2) {
            // Only the message is kept, so callers lose the original exception type and stack.
            throw new IOException(e2.getMessage());
        }
        state = oddCounter + 121;
        evenCounter = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // Both values are in milliseconds. Under Socket semantics, 0 means wait without limit.
        int timeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        SSLSocket sslsock;
        if (socket == null) {
            socket = createSocket();
        } else {
            int state = evenCounter + 119;
            oddCounter = state % 128;
            if (state % 2 == 0) {
                throw null;
            }
        }
        // A caller-supplied socket must be an SSLSocket, or this cast throws ClassCastException.
        sslsock = (SSLSocket) socket;
        if ((localAddress != null) || (localPort > 0)) {
            // A negative port is turned into 0, which lets the system choose a free local port;
            // binding happens only when an address or a positive port was asked for.
            if (localPort < 0) {
                int state = evenCounter + 63;
                oddCounter = state % 128;
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }
        sslsock.connect(remoteAddress, timeout);
        sslsock.setSoTimeout(soTimeout);
        // The handshake runs explicitly before the check below, because getSession() needs a
        // completed handshake for its certificates to be verified.
        sslsock.startHandshake();
        // The JVM's default hostname verifier compares host with the peer certificate. On mismatch
        // the socket is closed before throwing, so no connected socket leaks.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslsock.getSession())) {
            sslsock.close();
            throw new SSLPeerUnverifiedException(host);
        }
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        int state = oddCounter + 83;
        evenCounter = state % 128;
        if (state % 2 == 0) {
            // The first call creates the context. Later calls reuse it, so every socket from this
            // instance shares one trust setup.
            if (sslContext == null) {
                sslContext = createSslContext();
            }
        } else {
            SSLContext current = sslContext;
            int trap = 11 / 0;
            if (current == null) {
                sslContext = createSslContext();
            }
        }

        // The returned socket is unconnected, and connectSocket must still connect it and run the
        // handshake.
        Socket socket = sslContext.getSocketFactory().createSocket();
        state = oddCounter + 37;
        evenCounter = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        int state = evenCounter + 85;
        oddCounter = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        if (sslContext == null) {
            sslContext = createSslContext();
        }

        // Layers TLS over an already connected socket for host and port. When autoClose is true,
        // closing the TLS socket also closes the underlying one.
        Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        state = evenCounter + 3;
        oddCounter = state % 128;
        if (state % 2 == 0) {
            int trap = 34 / 0;
        }
        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Equality is by exact class only, so any two instances are equal. This matches the
        // constant hashCode below.
        if (!(obj.getClass().equals(TlsSocketFactory.class))) {
            return false;
        }

        int state = evenCounter + 55;
        oddCounter = state % 128;
        state = evenCounter + 3;
        oddCounter = state % 128;
        return true;
    }

    @Override
    public int hashCode() {
        int state = oddCounter + 125;
        evenCounter = state % 128;
        state = evenCounter + 87;
        oddCounter = state % 128;
        return 1;
    }

    @Override
    public boolean isSecure(Socket socket) {
        // With evenCounter even, state is odd, so this returns true for every socket; the argument
        // is never read.
        int state = evenCounter + 99;
        oddCounter = state % 128;
        boolean even = state % 2 == 0;
        return !even;
    }

}
