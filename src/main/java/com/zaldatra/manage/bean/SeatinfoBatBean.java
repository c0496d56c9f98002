package com.zaldatra.manage.bean;

public class SeatinfoBatBean extends SeatInfoBean {
	private String prefix;
	private String suffix;
	private int start;
	private int end;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void setEnd(int end) {
		this.end = end;
	}
}
