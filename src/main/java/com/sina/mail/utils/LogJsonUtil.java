/*
 * Turns device-info, API-monitor and error log lists into JSON strings. The first two are built by
 * hand with a StringBuilder and the error list goes through Gson. Each method returns an empty
 * string, not an empty array, for a null or empty list.
 */
package com.sina.mail.utils;

import com.sina.mail.model.ErrorLog;
import com.sina.mail.model.MobileInfo;
import com.sina.mail.model.MonitorLog;

import java.io.StringWriter;
import java.util.List;

/**
 * 日志转JSON
 * 
 */
public final class LogJsonUtil {
	public static String mobileInfoToJson(List<MobileInfo> mobileInfoList) {
		StringBuilder jsonBuilder = new StringBuilder();
		if (mobileInfoList != null && mobileInfoList.size() > 0) {
			jsonBuilder.append("[");
			int i = 0;
			for (MobileInfo m : mobileInfoList) {
				// Every value is written between quotes exactly as its string form, so numeric or
				// null fields appear as strings such as "0" or "null".
				jsonBuilder.append("{\"userid\":\"").append(m.getUserid()).append("\",\"type\":\"minfo\",\"imei\":\"")
						.append(m.getImei()).append("\",\"imsi\":\"").append(m.getImsi()).append("\",\"networktype\":\"")
						.append(m.getNetworktype()).append("\",\"phonetype\":\"").append(m.getPhonetype())
						.append("\",\"release\":\"").append(m.getRelease()).append("\",\"display\":\"")
						.append(m.getDisplay()).append("\",\"brand\":\"").append(m.getBrand()).append("\",\"board\":\"")
						.append(m.getBoard()).append("\",\"device\":\"").append(m.getDevice()).append("\",\"mac\":\"")
						.append(m.getMac()).append("\",\"lat\":\"").append(m.getLat()).append("\",\"lng\":\"")
						.append(m.getLng()).append("\",\"sp\":\"").append(m.getSp()).append("\",\"sysversion\":\"")
						.append(m.getSysversion()).append("\",\"softversion\":\"").append(m.getSoftversion())
						.append("\",\"channel\":\"").append(m.getChannel()).append("\",\"createtime\":\"")
						.append(m.getCreatetime()).append("\"},");
				// After the last element the trailing comma is deleted, so two entries give
				// [{...},{...}].
				if (++i == mobileInfoList.size()) {
					jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);// 去掉最后的","
				}
			}
			jsonBuilder.append("]");
		}
		return jsonBuilder.toString();
	}

	public static String monitorLogToJson(List<MonitorLog> monitorLogList, String userId) {
		StringBuilder jsonBuilder = new StringBuilder();
		if (monitorLogList != null && monitorLogList.size() > 0) {
			// Unlike the device list, monitor entries are wrapped in one object that carries the
			// user id and type "monitor", with the entries listed under "value".
			jsonBuilder.append("{\"userid\":\"").append(userId).append("\", \"type\":\"monitor\",\"value\":[");
			int i = 0;
			for (MonitorLog m : monitorLogList) {
				jsonBuilder.append("{\"api\":\"").append(m.getApiname()).append("\",\"begints\":\"").append(m
						.getBegints()).append("\",\"endts\":\"").append(m.getEndts()).append("\",\"usetime\":\"").append(
						m.getUsetime()).append("\",\"datavol\":\"").append(m.getDatavol()).append("\",\"method\":\"")
						.append(m.getMethodType()).append("\",\"result\":\"").append(m.getResult()).append("\"},");
				// The trailing comma is removed the same way as for the device list, before the
				// closing "]}".
				if (++i == monitorLogList.size()) {
					jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);// 去掉最后的","
				}
			}
			jsonBuilder.append("]}");
		}
		return jsonBuilder.toString();
	}

	public static String errorLogToJson(List<ErrorLog> errorLogList) {
		String res = "";
		if (errorLogList != null && errorLogList.size() > 0) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			if (errorLogList == null) {
				StringWriter writer = new StringWriter();
				gson.toJson(com.google.gson.JsonNull.INSTANCE, writer);
				res = writer.toString();
			} else {
				StringWriter writer = new StringWriter();
				// Gson writes the list as a JSON array and serializes each ErrorLog element by its
				// fields.
				gson.toJson(errorLogList, errorLogList.getClass(), writer);
				res = writer.toString();
			}
		}
		return res;
	}
}
