/*
 * Swing window for a line-based test client: the user enters a host and port, connects through the
 * network layer, sends typed lines and sees received lines. The constructor queues the UI build on
 * the event dispatch thread, so components, actions and the timer stay null until run executes and
 * uiIsReady reports true. Connecting starts a 500 ms timer whose ticks come back to
 * actionPerformed, which polls the network layer for a line. The Connect, Disconnect and Send
 * actions enable and disable one another, so Connect is active only while disconnected and the
 * other two only while connected.
 */
package client.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import judge.view.Logger;

import network.Client_network_layer;

/**
 * 
 * GUI class for the client network program
 */
public class ClientView extends JFrame implements Runnable, ActionListener{
	
	/**
	 * Created in createMenus and reused by the toolbar; each action changes the others' enabled
	 * state.
	 */
	private OpenAction openAction;
	private Action closeAction;
	private Action sendAction;

	private Logger log;
	
	private JPanel mainPanel;
	
	private JTextField host;
	private JTextField port;
	private JTextField txText;
	
	private JTextArea rxText;
	
	private JPanel statusPanel;
	private JTextField statusText;
	
	private Client_network_layer net;
	/**
	 * Volatile because the event dispatch thread sets it while another thread may read it through
	 * uiIsReady.
	 */
	private volatile boolean uiReady = false;
	/**
	 * Polling timer, created stopped; started by a successful connect and stopped by disconnect.
	 */
	private Timer tmr;
	
	
	  /**
	   * Default window width
	   */
	  private static final int WIDTH = 600;
	  
	  /** 
	   * Default window height
	   */
	  private static final int  HEIGHT = 600;

	/**
	 * Constructs a ClientView object with a network layer object 
	 * 
	 * @param net_in network connection suported by client's network layer
	 */
	public ClientView(Client_network_layer net_in){
		net = net_in;
		// The frame is built later on the event dispatch thread, not in this constructor.
		SwingUtilities.invokeLater(this);
	}
	
	/**
	 *  Initializes GUI to its initial state
	 */
	public void createAndShowGUI(){
	    this.setTitle("6806 Rally Test Client");
	    this.setSize(WIDTH, HEIGHT);
	    log = new Logger();
	    Container pane = this.getContentPane();
	    
	    createStatusPanel();
	    pane.add(statusPanel, BorderLayout.SOUTH);
	    pane.add(log, BorderLayout.EAST);
	    
	    // The menus must be built before the toolbar, because createToolBar reuses the Connect and
	    // Disconnect actions that createMenus creates.
	    this.setJMenuBar(createMenus());
	    pane.add(createToolBar(), BorderLayout.NORTH);
	    createMainPanel();
	    pane.add(mainPanel, BorderLayout.CENTER);
	    log.addMessage("Start.");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Hands the logger to the network layer.
		net.set_verbose(log);
		// Sends its ticks to this frame's actionPerformed every 500 ms once started.
		tmr = new Timer(500, this);
	    this.setVisible(true);
	    // Set last, so uiIsReady becomes true only after every field is assigned and the frame is
	    // shown.
	    uiReady = true;
  }
	
	/**
	 *  Executes the creation and showing of the client GUI
	 */
	public void run(){
		createAndShowGUI();
	}
	
	 /**
	   * Creates a menu bar.
	   * @return the menu bar
	   */
	  private JMenuBar createMenus()
	  {
		  JMenuBar bar = new JMenuBar();
		  JMenu netMenu = new JMenu("Network");
		  bar.add(netMenu);
		  openAction = new OpenAction();
		  netMenu.add(openAction);
		  closeAction = new CloseAction();
		  netMenu.add(closeAction);
		  // Glue pushes the Help menu to the right edge of the bar.
		  bar.add(Box.createHorizontalGlue());
		  JMenu helpMenu = new JMenu("Help");
		  bar.add(helpMenu);
		  return bar;
	  }
	  
	  private JToolBar createToolBar(){
		  JToolBar tb = new JToolBar();
		  tb.add(openAction);
		  tb.add(closeAction);
		  return tb;
	  }
	  
	  private void createStatusPanel(){
		  statusPanel = new JPanel();
		  JLabel status = new JLabel("Status:");
		  status.setFont(new Font("Default", Font.BOLD, 24));
		  statusPanel.add(status);
		  statusText = new JTextField("Initializing", 20);
		  statusText.setFont(new Font("Default",Font.PLAIN, 24));
		  statusText.setEditable(false);
		  statusPanel.add(statusText);
	  }
	  
	  private void createMainPanel(){
		  GridBagLayout layout   = new GridBagLayout();
		  mainPanel  = new JPanel(layout);
		  // One constraints object is reused; setConstraints copies its current values, so each
		  // setting carries over to later components until changed, e.g. weightx 4.0 set for
		  // txText is reset to 0 for the button.
		  GridBagConstraints constraints = new GridBagConstraints();
		  
		  JLabel hostLabel = new JLabel("Host:");
		  constraints.fill = GridBagConstraints.HORIZONTAL;
		  constraints.gridwidth = 1;
		  constraints.anchor = GridBagConstraints.EAST;
		  layout.setConstraints(hostLabel, constraints);
		  mainPanel.add(hostLabel);
		  
		  host = new JTextField("localhost", 20);
		  // REMAINDER ends the row, so each label and its field form one row.
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  layout.setConstraints(host, constraints);
		  mainPanel.add(host);
		  
		  
		  JLabel portLabel = new JLabel("Port:");
		  constraints.gridwidth = 1;
		  layout.setConstraints(portLabel, constraints);
		  mainPanel.add(portLabel);
		  
		  port = new JTextField("23400", 6);
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  layout.setConstraints(port, constraints);
		  mainPanel.add(port);
		  
		  JLabel transLabel = new JLabel("Transmit:");
		  constraints.anchor = GridBagConstraints.WEST;
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  layout.setConstraints(transLabel,constraints);
		  mainPanel.add(transLabel);

		  
		  // Spans two columns with weight 4, so the text field takes the width the button does not
		  // need.
		  txText = new JTextField(50);
		  constraints.weightx = 4.0;
		  constraints.gridwidth = 2;
		  layout.setConstraints(txText,constraints);
		  mainPanel.add(txText);
		  
		  sendAction = new SendAction();
		  JButton sndButton = new JButton(sendAction);
		  constraints.anchor = GridBagConstraints.EAST;
		  // With fill NONE and weight 0 the button keeps its preferred size at the row end.
		  constraints.fill = GridBagConstraints.NONE;
		  constraints.weightx = 0;
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  layout.setConstraints(sndButton,constraints);
		  mainPanel.add(sndButton);
		  
		  JLabel recvLabel = new JLabel("Received:");
		  constraints.anchor = GridBagConstraints.WEST;
		  constraints.fill = GridBagConstraints.HORIZONTAL;
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  layout.setConstraints(recvLabel, constraints);
		  mainPanel.add(recvLabel);
		  
		  rxText = new JTextArea(10,10);
		  constraints.fill = GridBagConstraints.BOTH;
		  constraints.weightx = 5;
		  // The only nonzero weighty, so this area takes all extra height when the window is
		  // resized.
		  constraints.weighty = 1;
		  constraints.gridwidth = GridBagConstraints.REMAINDER;
		  constraints.gridheight = GridBagConstraints.REMAINDER;
		  layout.setConstraints(rxText,constraints);
		  rxText.setEditable(false);
		  mainPanel.add(rxText);
	  }
	  
	  public boolean uiIsReady(){
		  return uiReady;
	  }

	  public Logger getLogger(){
	  	return log;
  }
	  
  public void actionPerformed(ActionEvent e){
    Object src = e.getSource();
    // Only timer ticks are handled; events from other sources are ignored.
    if (src == tmr){
      StringBuffer buf = new StringBuffer();
      try{
        // Text is appended only when get_line returns true; the caret then moves to the end of the
        // text.
        if (net.get_line(buf)){
          rxText.append(buf.toString());
          rxText.setCaretPosition(rxText.getDocument().getLength());
        }
      }catch(Exception ex){
        // The timer keeps running after an error, so the next tick polls again.
        log.addMessage("Error receiving: " + ex);
      }
    }
  }

	  
	  private class OpenAction extends AbstractAction{
		  	public OpenAction()
		  	{
		  		super("Connect");
		  	}

		  	public void actionPerformed(ActionEvent e)
		  	{
		  		// Fields are locked before the attempt and unlocked again in the catch if it
		  		// fails.
		  		host.setEditable(false);
		  		port.setEditable(false);
				try{
					String hostName = host.getText();
					// A non-numeric port throws NumberFormatException, which the same handler
					// reports in a dialog.
					int portNu      = Integer.parseInt(port.getText());
					
					log.addMessage("Connecting to " + hostName + " on port " + portNu);
					net.init(hostName, portNu);
			  		// Disables this Connect action itself.
			  		setEnabled(false);
			  		closeAction.setEnabled(true);
			  		sendAction.setEnabled(true);
			  		statusText.setText("Connected.");
			  		// Clears text received in any earlier session.
			  		rxText.setText(null);
			  		tmr.start();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(ClientView.this,
							"Connection failed: " + ex, "Failed Connection",
							JOptionPane.ERROR_MESSAGE);
			  		host.setEditable(true);
			  		port.setEditable(true);
				}
		    	
		    }
	  }
	   private class CloseAction extends AbstractAction
	   {
		    public CloseAction()
		    {
		    	super("Disconnect");
		        // Starts disabled until a connection succeeds.
		        setEnabled(false);
		    }

		    public void actionPerformed(ActionEvent e){
		    	// The timer is stopped first so no tick polls the connection while it shuts down.
		    	tmr.stop();
		    	log.addMessage("Disconnecting network...");
		    	try{
		    		net.shutdown();
		    	}catch(IOException ioe){
		    		log.addMessage("IOException: " + ioe);
		    	}
		        // This reset runs even when shutdown fails, because its IOException is only
		        // logged.
		        setEnabled(false);
		        openAction.setEnabled(true);
		        sendAction.setEnabled(false);
		  		host.setEditable(true);
		  		port.setEditable(true);
		  		statusText.setText("Disconnected.");
		    	
		    }
		}
	    private class SendAction extends AbstractAction
	    {
	    	public SendAction(){
	    		super("Send");
	    		// Starts disabled until a connection succeeds.
	    		setEnabled(false);
	    	}
	    	public void actionPerformed(ActionEvent e){
	    		String toSend = txText.getText();
	    		try{
	    			// A newline ends each sent line; the field is cleared only on success, so the
	    			// text remains after a failed send.
	    			net.send_line(toSend+"\n");
	    			txText.setText("");
	    		}catch(Exception ex){
					JOptionPane.showMessageDialog(ClientView.this,
							"Send failed: " + ex, "Transmit error",
							JOptionPane.ERROR_MESSAGE);
	    		}
	    	}
	    }
	
}
