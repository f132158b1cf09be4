/*
 * Carries crop parameters between screens as a Serializable value. It is a plain holder with a
 * getter and setter per field and no checks, so each int stays 0 until its setter runs.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

/**
 * What ClipPictureActivity crops: the source picture, the output size and the aspect ratio.
 */
public class ClipPictureBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String srcPath;
	/**
	 * Nothing here validates these; a caller that leaves aspectX or aspectY at 0 passes that zero
	 * on unchanged.
	 */
	private int outputX, outputY, aspectX, aspectY;

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public int getOutputX() {
		return outputX;
	}

	public void setOutputX(int outputX) {
		this.outputX = outputX;
	}

	public int getOutputY() {
		return outputY;
	}

	public void setOutputY(int outputY) {
		this.outputY = outputY;
	}

	public int getAspectX() {
		return aspectX;
	}

	public void setAspectX(int aspectX) {
		this.aspectX = aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public void setAspectY(int aspectY) {
		this.aspectY = aspectY;
	}
}
