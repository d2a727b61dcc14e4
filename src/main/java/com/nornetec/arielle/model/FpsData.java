/*
 * Immutable frame-rate sample holding fps, scene time and a bdpLogged flag; the default
 * constructor gives false and zeros.
 */
package com.nornetec.arielle.model;

public class FpsData {
	private final boolean bdpLogged;
	private final float fps;
	private final float sceneTime;

	public FpsData() {
		this(false, 0, 0);
	}

	/**
	 * Scene time is passed before fps here.
	 */
	public FpsData(boolean bdpLogged, float sceneTime, float fps) {
		this.bdpLogged = bdpLogged;
		this.sceneTime = sceneTime;
		this.fps = fps;
	}

	public boolean isBdpLogged() {
		return bdpLogged;
	}

	public float getFps() {
		return fps;
	}

	public float getSceneTime() {
		return sceneTime;
	}

	@Override
	public String toString() {
		return "FpsData [fps=" + fps + ", sceneTime=" + sceneTime + "]";
	}

}
