/*
 * Read-only holder of an entry's Chinese name, image path and module string, exposed through
 * getters only.
 */
package com.calrotia.facilitate.entity;

public class EnterItem {
	private String chineseName;
	private String imgPath;
	private String module;

	public String getChineseName() {
		return chineseName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getModule() {
		return module;
	}
}
