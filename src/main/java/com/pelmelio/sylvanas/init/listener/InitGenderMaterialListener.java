/*
 * Callback for a gender code, such as the one SharedPreferencesUtils stores from the splash page.
 */
package com.pelmelio.sylvanas.init.listener;

/** 按性别("0"女, 其他男)切换页面素材 */
public interface InitGenderMaterialListener {

	void initGenderMaterial(String gender);
}
