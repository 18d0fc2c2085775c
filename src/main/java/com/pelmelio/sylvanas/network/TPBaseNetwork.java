/*
 * Abstract base for network helpers: subclasses get results through onResponse, while doGet and
 * doPost do nothing here.
 */
package com.pelmelio.sylvanas.network;

public abstract class TPBaseNetwork {

	// ********** async task **********
	
	public abstract void onResponse(int code, Object providerData);
	
	// ********** http api **********
	
	public void doGet() {
		
	}
	
	public void doPost() {
		
	}
}
