/*
 * Plain record of one monitored API call: the user, the API name and method type, begin and end
 * timestamps kept as text, the time used, the data volume and a result text. Fields start at zero
 * or null and are filled either by the all-argument constructor or by the setters, and toString
 * lists every field.
 */
package com.sina.mail.model;

/**
 * Log实体类
 * 
 */
public class MonitorLog {
	/**
	 * Zero until set; the no-argument constructor leaves every field at these defaults.
	 */
	private long id = 0;
	private String userid = null;
	private String apiname = null;
	private String begints = null;
	private String endts = null;
	private String methodType = null;
	private int usetime = 0;
	private int datavol = 0;
	private String result = null;

	public MonitorLog() {

	}

	/**
	 * Parameters are assigned by name, so callers must pass begints, endts and methodType in the
	 * declared order even though the body assigns methodType before endts.
	 */
	public MonitorLog(long id, String userid, String apiname, String begints,
			String endts, String methodType, int usetime,
			int datavol, String result) {
		super();
		this.id = id;
		this.userid = userid;
		this.apiname = apiname;
		this.begints = begints;
		this.methodType= methodType;
		this.endts = endts;
		this.usetime = usetime;
		this.datavol = datavol;
		this.result = result;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getApiname() {
		return apiname;
	}

	public void setApiname(String apiname) {
		this.apiname = apiname;
	}

	public String getBegints() {
		return begints;
	}

	public void setBegints(String begints) {
		this.begints = begints;
	}

	public String  getEndts() {
		return endts;
	}

	public void setEndts(String endts) {
		this.endts = endts;
	}

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public int getUsetime() {
		return usetime;
	}

	public void setUsetime(int usetime) {
		this.usetime = usetime;
	}

	public int getDatavol() {
		return datavol;
	}

	public void setDatavol(int datavol) {
		this.datavol = datavol;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "MonitorLog [id=" + id + ", userid=" + userid + ", apiname="
				+ apiname + ", begints=" + begints + ", endts=" + endts
				+ ", methodType=" + methodType + ", usetime=" + usetime + ", datavol="
				+ datavol + ", result=" + result + "]";
	}

}
