/*
 * Tests the network layer against a loopback server socket. The tests cover UTF-8 sending, lines
 * rebuilt across separate reads, closing, and connecting when nothing listens.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The network layer against a server socket on this machine
 */
public class Client_network_layerTest {

	@Test
	public void sendsAndReceivesWholeLines() throws Exception{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())){
			Client_network_layer net = new Client_network_layer();
			net.init("localhost", server.getLocalPort());
			try (Socket peer = server.accept()){
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
				// send_line adds no line end, so the caller supplies the line end, and é goes out
				// as two UTF-8 bytes.
				net.send_line("héllo\n");
				assertEquals("héllo", reader.readLine());

				OutputStream toClient = peer.getOutputStream();
				toClient.write("par".getBytes(StandardCharsets.UTF_8));
				toClient.flush();
				// The pause lets "par" arrive, so get_line keeps the partial line in pending and
				// returns false without blocking.
				Thread.sleep(200);
				StringBuffer buf = new StringBuffer();
				assertFalse(net.get_line(buf));
				// The first line is completed from the kept "par" and this chunk, and the byte
				// after its line end stays pending.
				toClient.write("tiél\nsecond\n".getBytes(StandardCharsets.UTF_8));
				toClient.flush();
				waitForLine(net, buf);
				assertEquals("partiél\n", buf.toString());
				buf.setLength(0);
				// The first line is already taken, so this call returns "second\n" from the kept
				// bytes or from bytes that have just arrived.
				assertTrue(net.get_line(buf));
				assertEquals("second\n", buf.toString());

				net.shutdown();
				// After shutdown the peer reads end of stream.
				assertEquals(-1, peer.getInputStream().read());
			}
		}
	}

	@Test(expected = IOException.class)
	public void initThrowsWhenNobodyListens() throws Exception{
		int port;
		// Closing the server frees the port, so nothing listens there and the Socket constructor
		// in init throws.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())){
			port = server.getLocalPort();
		}
		new Client_network_layer().init("localhost", port);
	}

	private static void waitForLine(Client_network_layer net, StringBuffer buf) throws Exception{
		// Tries up to 50 times at 100 ms and does not assert anything itself; the equality check
		// that follows catches a timeout.
		for (int i = 0; i < 50 && !net.get_line(buf); i++){
			Thread.sleep(100);
		}
	}
}
