/*
 * Describes one image by pixel height and width, name and url; numbers default to 0 and strings to
 * empty.
 */
package com.pelmelio.sylvanas.model;

public class TPImgModel extends TPBaseModel {
	
	// ********** variables **********
	public int height = 0;
	public int width = 0;
	public String name = "";
	public String url = "";
	
	// ********** init **********
	public TPImgModel() {	
	}
}
