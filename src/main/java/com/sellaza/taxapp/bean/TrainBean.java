/*
 * Holds one training video entry as plain fields with pass-through accessors; strings start null,
 * selectFlag false and both ints 0 until set.
 */
package com.sellaza.taxapp.bean;

import java.io.Serializable;

public class TrainBean implements Serializable{
	/**
	 * A fixed ID keeps earlier serialized entries readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private String trainIconUrl;
	private String trainType;
	private String trainVideoLabel;
    private boolean selectFlag;
    /**
     * An int rather than a boolean, so any value is stored as given; nothing here restricts it to
     * particular states.
     */
    private int download_pause;
    private int videoSize;
	public String getTrainIconUrl() {
		return trainIconUrl;
	}
	public void setTrainIconUrl(String trainIconUrl) {
		this.trainIconUrl = trainIconUrl;
	}
	public String getTrainType() {
		return trainType;
	}
	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}
	public String getTrainVideoLabel() {
		return trainVideoLabel;
	}
	public void setTrainVideoLabel(String trainVideoLabel) {
		this.trainVideoLabel = trainVideoLabel;
	}
	public boolean isSelectFlag() {
		return selectFlag;
	}
	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
	public int getDownload_pause() {
		return download_pause;
	}
	public void setDownload_pause(int download_pause) {
		this.download_pause = download_pause;
	}
	public int getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}
	





}
