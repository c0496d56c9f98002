package com.zaldatra.manage.bean;

public class UnitInfoBean {
	private String name;

	public String getName() {
		return name;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UnitInfoBean)) {
			return false;
		}
		String other = ((UnitInfoBean) o).name;
		return name == null ? other == null : name.equals(other);
	}
	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
