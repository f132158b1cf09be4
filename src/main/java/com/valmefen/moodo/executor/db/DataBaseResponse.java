package com.valmefen.moodo.executor.db;

/**
 * The outcome of a DataBaseTask: whether it worked, a message and what it read.
 */
public class DataBaseResponse {

	boolean success;
	String info;
	private Object object;

	public Object getObject() {
		return object;
	}

	void setObject(Object object) {
		this.object = object;
	}
}
