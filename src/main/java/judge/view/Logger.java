package judge.view;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Log panel: a read-only, scrolling list of messages, one a line
 */
public class Logger extends JScrollPane {

	private JTextArea text;

	/**
	 * Constructs an empty log panel
	 */
	public Logger(){
		text = new JTextArea(20, 20);
		text.setEditable(false);
		setViewportView(text);
	}

	/**
	 * Appends a message as a line and scrolls to it
	 * 
	 * @param msg the message
	 */
	public void addMessage(String msg){
		text.append(msg + "\n");
		text.setCaretPosition(text.getDocument().getLength());
	}
}
