package com.elrivik.callback;

import java.util.ArrayList;

/**
 * The addresses of the devices known to the main screen.
 */
public interface ClientCallback {

	int indexOfClient(String address);

	void addClient(String address);

	ArrayList getClients();

	void clearClients();
}
