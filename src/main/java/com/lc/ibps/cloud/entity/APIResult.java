/*
 * Carries a call result as a state code, message and cause. toString renders the object through
 * JacksonUtil.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果
 *
 */
public class APIResult<T> {

	private int state;

	private String message;

	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		// Logging or concatenating the object prints its JSON form rather than the default
		// identity string.
		return JacksonUtil.toJsonString(this);
	}
}
