/*
 * Maps one shipment trace entry, accepting both lower- and upper-camel keys for the station text
 * and its time.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * One trace entry of a shipment.
 */
public class LogisticsStatus {

	@SerializedName(value = "acceptStation", alternate = {"AcceptStation"})
	private String acceptStation;
	/**
	 * The time is kept as the raw string from the response; nothing here parses it.
	 */
	@SerializedName(value = "acceptTime", alternate = {"AcceptTime"})
	private String acceptTime;

	public LogisticsStatus() {
	}

	public String getAcceptStation() {
		return acceptStation;
	}

	public void setAcceptStation(String acceptStation) {
		this.acceptStation = acceptStation;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

}
