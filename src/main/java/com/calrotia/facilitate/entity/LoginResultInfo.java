/*
 * Plain bean with three string fields: userIdGlobal, sessionIdGlobal and certStatus. Nothing is
 * validated: each setter stores its argument as given, including null, and each getter returns it
 * unchanged.
 */
package com.calrotia.facilitate.entity;

public class LoginResultInfo {
	private String userIdGlobal;
	private String sessionIdGlobal;
	private String certStatus;

	public String getUserIdGlobal() {
		return userIdGlobal;
	}

	public void setUserIdGlobal(String userIdGlobal) {
		this.userIdGlobal = userIdGlobal;
	}

	public String getSessionIdGlobal() {
		return sessionIdGlobal;
	}

	public void setSessionIdGlobal(String sessionIdGlobal) {
		this.sessionIdGlobal = sessionIdGlobal;
	}

	public String getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(String certStatus) {
		this.certStatus = certStatus;
	}

}
