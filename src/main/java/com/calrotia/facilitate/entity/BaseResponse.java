/*
 * Response base: an untyped data field plus an empty Meta holder.
 */
package com.calrotia.facilitate.entity;

public class BaseResponse {
	public Object data;
	public Meta meta;

	public static class Meta {

	}
	

}
