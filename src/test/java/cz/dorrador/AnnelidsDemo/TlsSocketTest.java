/*
 * Runs TlsSocket against a TLS echo server on the loopback address, with a self-signed certificate
 * for localhost made by keytool and installed as the default SSLContext. The server takes two
 * connections. The first connects by IP address and must fail the handshake's name check; the
 * second, by name, must write, read back an echo sent in two pieces, see the end of stream and
 * refuse writes once closed.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** TlsSocket against a TLS echo server on this machine, with a certificate made for the test. Plain Java: no Android. */
public class TlsSocketTest
{
	@Test
	public void connectsWritesReadsAndCloses() throws Exception
	{
		// nanoTime keeps the file name apart from other runs.
		File store = new File(System.getProperty("java.io.tmpdir"), "tls-" + System.nanoTime() + ".p12");
		// Uses keytool from the running JDK. The SAN entry is the name the handshake checks.
		// Output is discarded and only the exit code is checked.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
			"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store))
		{
			keys.load(in, "secret".toCharArray());
		}
		// The keys are loaded into memory by now, so the file is no longer needed.
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as trust store, so the self-signed certificate is its own trusted
		// root.
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// TlsSocket takes the platform's default TLS settings: here they trust the test's certificate.
		SSLContext.setDefault(context);

		// Port 0 picks a free port, read back with getLocalPort.
		final ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread echo = new Thread(() ->
		{
			// One accept per TlsSocket below. The first handshake fails with an IOException, which
			// is swallowed so the loop moves on to the second.
			for (int i = 0; i < 2; i++)
				try (Socket peer = server.accept())
				{
					byte[] message = new byte[5];
					new DataInputStream(peer.getInputStream()).readFully(message);
					// The echo comes in two pieces, then the server ends the connection.
					peer.getOutputStream().write(message, 0, 2);
					peer.getOutputStream().flush();
					peer.getOutputStream().write(message, 2, 3);
				}
				catch (IOException e)
				{
				}
		});
		echo.start();

		// The certificate is trusted here but names localhost, not this address: the handshake refuses it.
		TlsSocket other = new TlsSocket(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
		assertFalse(other.write("worms".getBytes()));
		other.close();

		TlsSocket socket = new TlsSocket("localhost", server.getLocalPort());
		assertTrue(socket.write("worms".getBytes()));
		byte[] answer = new byte[5];
		assertTrue(socket.read(answer));
		assertArrayEquals("worms".getBytes(), answer);
		// The server closed after the 5 bytes, so a further read reports false.
		assertFalse(socket.read(answer));
		socket.close();
		assertFalse(socket.write("again".getBytes()));
		echo.join(5000);
		server.close();
	}
}
