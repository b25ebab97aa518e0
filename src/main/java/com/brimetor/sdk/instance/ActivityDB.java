package com.brimetor.sdk.instance;

/** Holds the parsed SDK config for the screens of this process. */
public class ActivityDB {
	private static final ActivityDB instance = new ActivityDB();
	private BrimeTorBean configBean;

	public static ActivityDB getInstance() {
		return instance;
	}

	public BrimeTorBean getConfigBean() {
		return configBean;
	}

	public void setConfigBean(BrimeTorBean configBean) {
		this.configBean = configBean;
	}
}
