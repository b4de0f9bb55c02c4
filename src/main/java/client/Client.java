package client;

import client.view.ClientView;

import network.Client_network_layer;

/**
 * Starts the test client: its window over a new network layer
 */
public class Client {

	/**
	 * Creates the network layer and the window that uses it
	 * 
	 * @param args not used
	 */
	public static void main(String[] args){
		new ClientView(new Client_network_layer());
	}
}
