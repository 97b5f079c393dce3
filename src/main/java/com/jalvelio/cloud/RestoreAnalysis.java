/*
 * Holds the outcome of a restore as a record that Jackson maps to and from JSON. Each field binds
 * to a capitalised JSON property through @JsonProperty, and every scalar except Duration is marked
 * required. Callers fill and read the fields through plain getters and setters; only the info list
 * has extra logic.
 */
package com.jalvelio.cloud;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RestoreAnalysis implements Analysis {

	@JsonProperty(value = "AnalysisType", required = true)
	private int analysisType;

	@JsonProperty(value = "RestoreType", required = true)
	private int restoreType;
	@JsonProperty(value = "Message", required = true)
	private String message = "";
	/**
	 * Duration is the only scalar property marked optional, so when it is absent the field keeps
	 * its default of 0.
	 */
	@JsonProperty(value = "Duration", required = false)
	private long restoreDuration;
	@JsonProperty(value = "RestoredSize", required = true)
	private long restoredSize;
	@JsonProperty(value = "RestoredCount", required = true)
	private long restoredCount;
	@JsonProperty(value = "BytesPerSecond", required = true)
	private long bytesPerSecond;

	/**
	 * Left null when the JSON has no AnalysisInfo property; getInfoList creates the list on first
	 * use instead.
	 */
	@JsonProperty("AnalysisInfo")
	private List<AnalysisInfo> infoList;

	public int getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(int analysisType) {
		this.analysisType = analysisType;
	}

	public int getRestoreType() {
		return restoreType;
	}

	public void setRestoreType(int restoreType) {
		this.restoreType = restoreType;
	}

	public long getRestoreDuration() {
		return restoreDuration;
	}

	public void setRestoreDuration(long restoreDuration) {
		this.restoreDuration = restoreDuration;
	}

	public long getRestoredSize() {
		return restoredSize;
	}

	public void setRestoredSize(long restoredSize) {
		this.restoredSize = restoredSize;
	}

	public long getRestoredCount() {
		return restoredCount;
	}

	public void setRestoredCount(int restoredCount) {
		this.restoredCount = restoredCount;
	}

	public long getBytesPerSecond() {
		return bytesPerSecond;
	}

	public void setBytesPerSecond(long bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Never returns null: when no list was deserialized, it creates an empty one and stores it, so
	 * entries that callers add to the returned list stay in this object.
	 */
	public List<AnalysisInfo> getInfoList() {
		if(infoList == null) {
			infoList = new ArrayList<>();
		}
		return infoList;
	}

}
