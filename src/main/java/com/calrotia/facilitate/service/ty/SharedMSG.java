/*
 * Shared integer codes for device presence, selection, connection state and status or message
 * display, kept in one class so senders and receivers use the same values.
 */
package com.calrotia.facilitate.service.ty;

public class SharedMSG {

	/**
	 * All codes are distinct, so a receiver can tell them apart with a single switch on the value.
	 */
	public static final int No_Device=98;
	
	public static final int No_Device_Selected=95;
	
	public static final int Device_Found=97;
	
	public static final int Device_Disconnected=100;
	
	public static final int Device_Ensured=99;
	
	public static final int SHOW_MSG = 31;
	
	public static final int SHOW_STATUS = 32;
	
	
}
