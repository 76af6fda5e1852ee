package cz.dorrador.AnnelidsDemo;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Synchronous socket class that includes SSL/TLS */
public final class TlsSocket
{
	public final Socket socket;

	/** Blocking connect */
	public TlsSocket(String host, int port) throws IOException
	{
		// Blocks until connected; TLS settings are the platform defaults, and the handshake also
		// checks that the server's certificate is made for host.
		SSLSocket sslSocket = (SSLSocket)SSLSocketFactory.getDefault().createSocket(host, port);
		SSLParameters parameters = sslSocket.getSSLParameters();
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		sslSocket.setSSLParameters(parameters);
		socket = sslSocket;
	}

	/**
	 * I/O errors on close are ignored.
	 */
	public void close()
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * Fills the incoming buffer and returns false on failure, or when the connection ends before
	 * the buffer is full
	 */
	public boolean read(byte [] incoming)
	{
		try
		{
			new DataInputStream(socket.getInputStream()).readFully(incoming);
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public boolean write(byte [] outgoing)
	{
		try
		{
			socket.getOutputStream().write(outgoing);
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/** Does nothing and always reports success */
	public boolean flush()
	{
		return true;
	}
}
