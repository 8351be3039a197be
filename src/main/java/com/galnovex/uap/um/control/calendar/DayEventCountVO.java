/*
 * A plain mutable holder for one day's event summary in the month calendar. Every field is a
 * String that stays null until set, and the setters do no checking.
 */
package com.galnovex.uap.um.control.calendar;

/**
 * 月历中某一天的事件概况：日期、是否有事件、是否有过期事件（"Y"表示有）、提示信息和背景色。
 */
public class DayEventCountVO {
	private String day;
	private String ishaveevents;
	private String ishaveexpired;
	private String message;
	private String backcolor;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIshaveevents() {
		return ishaveevents;
	}

	public void setIshaveevents(String ishaveevents) {
		this.ishaveevents = ishaveevents;
	}

	public String getIshaveexpired() {
		return ishaveexpired;
	}

	public void setIshaveexpired(String ishaveexpired) {
		this.ishaveexpired = ishaveexpired;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBackcolor() {
		return backcolor;
	}

	public void setBackcolor(String backcolor) {
		this.backcolor = backcolor;
	}
}
