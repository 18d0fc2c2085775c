/*
 * User summary with id, avatar, int gender and username; used as an item's user_info and
 * raw_user_info.
 */
package com.pelmelio.sylvanas.model;

public class TPUserInfoModel extends TPBaseModel {
	
	// ********** variables **********
	public String id = "";
	public String avatar = "";
	public int gender = 0;
	public String username = "";
	
	// ********** init **********
	public TPUserInfoModel() {
		
	}
}
