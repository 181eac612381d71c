/*
 * Opens a socket to one node, writes each command as a RESP array of bulk strings, flushes it and
 * reads back one reply, decoded into a String, Long, Exception, List or null. Requests and replies
 * share the same buffered streams in order, so each call must consume its whole reply before the
 * next is sent; I/O failures surface as ConnectionFailureException.
 */
package com.jd.jim.cli.driver;

import com.jd.jim.cli.driver.exception.ConnectionFailureException;
import com.jd.jim.cli.driver.spi.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Connection to one node over a plain socket, speaking the node's protocol (RESP)
 */
public class SocketConnection implements Connection {
	private final Socket socket = new Socket();
	private final InputStream in;
	private final OutputStream out;

	/** Opens a connection to the node */
	public SocketConnection(InetSocketAddress node) {
		try {
			socket.connect(node);
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			// Closes the socket before rethrowing, so a failed constructor leaves nothing open.
			close();
			throw new ConnectionFailureException("Could not connect to " + node, e);
		}
	}

	public String ping() {
		return String.valueOf(execute(new CommandData("PING")));
	}

	public Object execute(CommandData commandData) {
		try {
			byte[][] args = commandData.getCommandArgs();
			// The array count covers the name plus the arguments; GET with one key writes *2 and
			// then two bulk strings.
			out.write(("*" + (args.length + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
			writeBulk(commandData.getCommandName().getBytes(StandardCharsets.UTF_8));
			for (byte[] arg : args) {
				writeBulk(arg);
			}
			out.flush();
			return readReply();
		} catch (IOException e) {
			throw new ConnectionFailureException("Command " + commandData.getCommandName() + " failed on " + socket.getRemoteSocketAddress(), e);
		}
	}

	/** Closes the socket */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			throw new ConnectionFailureException("Could not close the connection", e);
		}
	}

	private void writeBulk(byte[] data) throws IOException {
		// The prefix is the byte count, so multi-byte text still frames right: héllo is sent as
		// $6.
		out.write(("$" + data.length + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write('\r');
		out.write('\n');
	}

	private Object readReply() throws IOException {
		int type = in.read();
		String line = readLine();
		switch (type) {
			case '+':
				return line;
			case '-':
				// Error replies are returned, not thrown, so the connection stays usable after
				// them.
				return new Exception(line);
			case ':':
				return Long.valueOf(line);
			case '$': {
				int length = Integer.parseInt(line);
				// A length of -1 marks a null bulk string, as GET on a missing key gives.
				if (length < 0) {
					return null;
				}
				// Reads the payload and its trailing CRLF together; the two CRLF bytes are dropped
				// below.
				byte[] data = in.readNBytes(length + 2);
				if (data.length < length + 2) {
					throw new EOFException();
				}
				return new String(data, 0, length, StandardCharsets.UTF_8);
			}
			case '*': {
				int count = Integer.parseInt(line);
				// A count of -1 marks a null array, as from a timed-out BLPOP.
				if (count < 0) {
					return null;
				}
				List<Object> items = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					items.add(readReply());
				}
				return items;
			}
			default:
				throw new IOException("Unexpected reply type: " + type);
		}
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\r') {
			if (c < 0) {
				throw new EOFException();
			}
			line.write(c);
		}
		in.read();
		return line.toString(StandardCharsets.UTF_8);
	}
}
