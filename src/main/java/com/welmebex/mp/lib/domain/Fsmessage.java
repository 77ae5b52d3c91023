/*
 * A plain holder of eleven string fields that are set and read only through its getters and
 * setters, with no validation and no defaults beyond null. toString renders every field except
 * clientKey.
 */
package com.welmebex.mp.lib.domain;

public class Fsmessage { 
	
	private String status;
	private String statusDesc;
	private String mid;
	private String fraudService;
	private String dataModel;
	private String preauthService;
	private String cbpService;
	private String sign;
	private String serviceoption;
	private String upmpbank;
	/**
	 * clientKey is the one field that toString leaves out, so its value never appears in that
	 * text.
	 */
	private String clientKey;
	public String getServiceoption() {
		return serviceoption;
	}
	public void setServiceoption(String serviceoption) {
		this.serviceoption = serviceoption;
	}
	public String getUpmpbank() {
		return upmpbank;
	}
	public void setUpmpbank(String upmpbank) {
		this.upmpbank = upmpbank;
	}
	public String getClientKey() {
		return clientKey;
	}
	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getFraudService() {
		return fraudService;
	}
	public void setFraudService(String fraudService) {
		this.fraudService = fraudService;
	}
	public String getDataModel() {
		return dataModel;
	}
	public void setDataModel(String dataModel) {
		this.dataModel = dataModel;
	}
	public String getPreauthService() {
		return preauthService;
	}
	public void setPreauthService(String preauthService) {
		this.preauthService = preauthService;
	}
	public String getCbpService() {
		return cbpService;
	}
	public void setCbpService(String cbpService) {
		this.cbpService = cbpService;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * Lists the fields in declaration order and stops before clientKey; a null field prints as the
	 * text null.
	 */
	@Override
	public String toString() {
		return "Fsmessage [status=" + status + ", statusDesc=" + statusDesc
				+ ", mid=" + mid + ", fraudService=" + fraudService
				+ ", dataModel=" + dataModel + ", preauthService="
				+ preauthService + ", cbpService=" + cbpService + ", sign="
				+ sign + ", serviceoption=" + serviceoption + ", upmpbank="
				+ upmpbank + "]";
	}
	
}
