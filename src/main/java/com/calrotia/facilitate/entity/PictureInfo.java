/*
 * Holds a list of Picture items in a field named data plus a MetaInfo meta; getPicture and
 * setPicture read and write data.
 */
package com.calrotia.facilitate.entity;

import java.util.List;

public class PictureInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<Picture> data;
	private MetaInfo meta;

	public List<Picture> getPicture() {
		return data;
	}

	public void setPicture(List<Picture> picture) {
		this.data = picture;
	}

	public MetaInfo getMeta() {
		return meta;
	}

	public void setMeta(MetaInfo meta) {
		this.meta = meta;
	}

}
