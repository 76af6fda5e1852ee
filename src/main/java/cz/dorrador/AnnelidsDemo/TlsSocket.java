package cz.dorrador.AnnelidsDemo;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/** Synchronous socket class that includes SSL/TLS */
public final class TlsSocket
{
	public final Socket socket;

	/** Blocking connect */
	public TlsSocket(String host, int port) throws IOException
	{
		// Blocks until connected; TLS settings are the platform defaults.
		socket = SSLSocketFactory.getDefault().createSocket(host, port);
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

	/** Tries to read into incoming buffer and returns false on failure */
	public boolean read(byte [] incoming)
	{
		try
		{
			socket.getInputStream().read(incoming);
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
