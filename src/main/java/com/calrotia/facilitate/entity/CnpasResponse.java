/*
 * Response whose data is a list of Cnaps entries; toString prints that list, or null when it is
 * absent.
 */
package com.calrotia.facilitate.entity;

import java.util.List;

public class CnpasResponse extends BaseResponse {
	/**
	 * Hides BaseResponse.data, so code typed as BaseResponse reads the separate parent field.
	 */
	public List<Cnaps> data;

	@Override
	public String toString() {
		return data == null ? null : data.toString();
	}


	public static class Cnaps {
		public String id;
		public String name;
		public String cnapsNo;

		@Override
		public String toString() {
			return "Cnaps [id=" + id + ", name=" + name + ", cnapsNo="
					+ cnapsNo + "]";
		}

	}
}
