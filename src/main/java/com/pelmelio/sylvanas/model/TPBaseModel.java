/*
 * Empty common supertype for the TP model classes below.
 */
package com.pelmelio.sylvanas.model;

public class TPBaseModel {
	
	public TPBaseModel() {
		
	}
}
