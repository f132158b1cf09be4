package com.valmefen.moodo.bean;

/**
 * A server reply: its status, its message and its "data" (first the JSON text, then the bean or
 * list of beans made from it).
 */
public class ResponseBean {

	private String status, info;
	private Object object;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
