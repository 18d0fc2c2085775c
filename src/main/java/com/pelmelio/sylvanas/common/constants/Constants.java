package com.pelmelio.sylvanas.common.constants;

/**
 * 常量
 */
public class Constants {

	// 标签默认颜色
	public static final String[] colors = { "#F06D6D", "#F5A623",
			"#7ED321", "#4A90E2", "#BD6DE0" };
}
