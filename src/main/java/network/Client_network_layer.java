package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import judge.view.Logger;

/**
 * Client's network layer: a line-based TCP connection to the judge server, in UTF-8
 */
public class Client_network_layer {

	private Socket sock;
	private InputStream in;
	private OutputStream out;
	private ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private Logger log;

	/**
	 * Opens the connection
	 * 
	 * @param host server's host name
	 * @param port server's port
	 * @throws IOException when the connection cannot be opened
	 */
	public void init(String host, int port) throws IOException{
		sock = new Socket(host, port);
		in = sock.getInputStream();
		out = sock.getOutputStream();
		pending.reset();
		report("Connected to " + host + " on port " + port);
	}

	/**
	 * Sends text as given
	 * 
	 * @param text the text, with its line end
	 * @throws IOException when the text cannot be sent
	 */
	public void send_line(String text) throws IOException{
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
		report("Sent: " + text.trim());
	}

	/**
	 * Takes one whole received line, if there is one, without waiting for more data
	 * 
	 * @param buf gets the line with its line end
	 * @return true when a line was appended to buf
	 * @throws IOException when reading fails
	 */
	public boolean get_line(StringBuffer buf) throws IOException{
		byte[] chunk = new byte[in.available()];
		if (chunk.length > 0){
			pending.write(chunk, 0, in.read(chunk));
		}
		byte[] data = pending.toByteArray();
		for (int i = 0; i < data.length; i++){
			if (data[i] == '\n'){
				String line = new String(data, 0, i + 1, StandardCharsets.UTF_8);
				pending.reset();
				pending.write(data, i + 1, data.length - i - 1);
				buf.append(line);
				report("Received: " + line.trim());
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the connection
	 * 
	 * @throws IOException when closing fails
	 */
	public void shutdown() throws IOException{
		sock.close();
		report("Connection closed.");
	}

	/**
	 * Reports from now on what the layer does
	 * 
	 * @param log where the reports go
	 */
	public void set_verbose(Logger log){
		this.log = log;
	}

	private void report(String msg){
		if (log != null){
			log.addMessage(msg);
		}
	}
}
