/*
 * Write-only bean with setters for crop width and height, both kept as strings.
 */
package com.pelmelio.sylvanas.common.bean;

/**
 * 图片裁剪尺寸
 */
public class Image {

	private String cropWidth;
	private String cropHeight;

	public void setCropWidth(String cropWidth) {
		this.cropWidth = cropWidth;
	}

	public void setCropHeight(String cropHeight) {
		this.cropHeight = cropHeight;
	}
}
