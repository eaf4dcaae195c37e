/*
 * Six string fields with getters. Only weekDay, startTime and endTime have setters, so workStatus,
 * selected and unselected can only be filled by field-level means such as reflection-based JSON
 * parsing.
 */
package com.dalrerel.suporairclear.model;

/**
 * 工作模式, 用户扩展属性 work_model 的 JSON 形式
 */
public class WorkMode {
	private String workStatus;
	private String weekDay;
	private String startTime;
	private String endTime;
	private String selected;
	private String unselected;

	public String getWorkStatus() {
		return workStatus;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSelected() {
		return selected;
	}

	public String getUnselected() {
		return unselected;
	}
}
