/*
 * Item detail that TPItemDetailNetwork fills with Gson from the "data" part of the /api/item/info
 * response. Gson matches JSON keys to these field names exactly, so renaming a field stops it from
 * being filled. Gson uses the no-argument constructor, so a key missing from the JSON keeps the
 * default written here, such as "0.00" for the prices. The nested images and user infos are parsed
 * the same way.
 */
package com.pelmelio.sylvanas.model;

public class TPItemDetailModel extends TPBaseModel {
	
	// ********** variables **********
	public String id = "";
	public String album_id = "";
	public TPImgModel[] imgs;
	public String content = "";
	public String discount_price = "0.00";
	public String guide = "";
	public boolean is_discount = false;
	public boolean is_quantity_limit = false;
	public boolean is_self = false;
	public boolean is_sold_out = false;
	public boolean is_user_quantity_limit = false;
	public int like_num = 0;
	public String price = "0.00";
	public int quantity = 0;
	public int quantity_per_user = 0;
	public String raw_user_id = "";
	public String recommend = "";
	public TPUserInfoModel raw_user_info;
	public String title = "";
	public String user_id = "";
	public TPUserInfoModel user_info;
	
	// ********** init **********
	public TPItemDetailModel() {
		
	}
}
