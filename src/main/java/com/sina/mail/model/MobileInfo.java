/*
 * Stores one device info record as getter and setter pairs that keep whatever they are given:
 * user, device ids, network and phone types, build fields, MAC, location, carrier, system and
 * software versions, channel, creation time and an upload marker. Every field but id is a String,
 * so values such as lat and lng are never parsed or range-checked here.
 */
package com.sina.mail.model;

/**
 * Device info, kept in t_mobile_info until it is uploaded.
 */
public class MobileInfo {

	/**
	 * id is an int and stays 0 until setId is called.
	 */
	private int id;
	private String userid;
	/**
	 * imei and imsi are stored as given, with no format check, and stay null when unset.
	 */
	private String imei;
	private String imsi;
	private String networktype;
	private String phonetype;
	private String release;
	private String display;
	private String brand;
	private String board;
	private String device;
	/**
	 * mac is kept as text with no normalisation.
	 */
	private String mac;
	private String lat;
	private String lng;
	private String sp;
	private String sysversion;
	private String softversion;
	private String channel;
	/**
	 * createtime is text, in whatever form the caller passes.
	 */
	private String createtime;
	/**
	 * "false" until the info is uploaded.
	 */
	private String upload = "false";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getNetworktype() {
		return networktype;
	}

	public void setNetworktype(String networktype) {
		this.networktype = networktype;
	}

	public String getPhonetype() {
		return phonetype;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getSysversion() {
		return sysversion;
	}

	public void setSysversion(String sysversion) {
		this.sysversion = sysversion;
	}

	public String getSoftversion() {
		return softversion;
	}

	public void setSoftversion(String softversion) {
		this.softversion = softversion;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpload() {
		return upload;
	}

	/**
	 * Any string is accepted, so the marker is compared as text; only its starting value is fixed
	 * by the field initializer.
	 */
	public void setUpload(String upload) {
		this.upload = upload;
	}
}
