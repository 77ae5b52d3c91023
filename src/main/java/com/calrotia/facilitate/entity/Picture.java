/*
 * Serializable record of an ad name and two image URLs, readable through getters only.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String adname;
	private String imageurl;
	private String imageckurl;

	public String getAdname() {
		return adname;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getImageckurl() {
		return imageckurl;
	}
}
