/*
 * Runs the program's own entry point, finds the window it opened, and drives it on the Swing event
 * thread against a loopback server socket: connect, send a line, receive a line, disconnect. The
 * window's private fields are read by reflection using their names, so renaming a field in
 * ClientView breaks this test.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import client.view.ClientView;

/**
 * The window, started as the program starts it, against a server socket on this machine
 */
public class ClientTest {

	private ClientView view;

	@Test
	public void startConnectSendReceiveDisconnect() throws Exception{
		// Port 0 lets the system pick a free port, and the socket listens only on loopback with a
		// backlog of one.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())){
			Client.main(new String[0]);
			// main keeps no reference to the window, so it is found among the open frames; if
			// there are several, the last ClientView wins.
			for (Frame frame : Frame.getFrames()){
				if (frame instanceof ClientView){
					view = (ClientView) frame;
				}
			}
			waitFor(() -> view.uiIsReady());
			assertTrue(logText().contains("Start."));

			int portNu = server.getLocalPort();
			SwingUtilities.invokeAndWait(() -> ((JTextField) field("port")).setText("" + portNu));
			click("openAction");
			// openAction already ran to completion under invokeAndWait, so accept only picks up
			// the connection it made.
			try (Socket peer = server.accept()){
				assertEquals("Connected.", text(field("statusText")));
				assertTrue(logText().contains("Connecting to localhost on port " + portNu));

				SwingUtilities.invokeAndWait(() -> ((JTextField) field("txText")).setText("hello"));
				click("sendAction");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
				// readLine returns only when a line end arrives while the socket is open, so this
				// also shows that the window adds one to "hello".
				assertEquals("hello", reader.readLine());
				assertTrue(logText().contains("Sent: hello"));

				OutputStream toClient = peer.getOutputStream();
				toClient.write("from judge\n".getBytes(StandardCharsets.UTF_8));
				toClient.flush();
				// The window shows received text at a later time, so the test polls instead of
				// asserting at once.
				waitFor(() -> text(field("rxText")).contains("from judge\n"));

				click("closeAction");
				assertEquals("Disconnected.", text(field("statusText")));
				assertTrue(((Action) field("openAction")).isEnabled());
			}
		}
	}

	private Object field(String name){
		try{
			Field f = ClientView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(view);
		}catch(ReflectiveOperationException e){
			throw new IllegalStateException(e);
		}
	}

	private void click(String action) throws Exception{
		// The event is null, so any action clicked this way must not use its event.
		SwingUtilities.invokeAndWait(() -> ((Action) field(action)).actionPerformed(null));
	}

	private static String text(Object component){
		return ((JTextComponent) component).getText();
	}

	private String logText(){
		return text(view.getLogger().getViewport().getView());
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then checks once more so a timeout fails
	 * the assertion.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception{
		for (int i = 0; i < 100 && !condition.call(); i++){
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}
}
