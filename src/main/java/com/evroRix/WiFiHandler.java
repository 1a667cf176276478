/*
 * Abstract contract each device handler fills in for starting and stopping video, sending control
 * data, taking photos and recording; the format code passed to the constructor stays in a public
 * field for callers to read.
 */
package com.evroRix;

/**
 * Base of the per-device handlers. controlDataFormat picks the packing used by
 * ControlDataFormatUtil.
 */
public abstract class WiFiHandler {
	
	public int controlDataFormat;
	
	public WiFiHandler(int controlDataFormat) {
		this.controlDataFormat = controlDataFormat;
	}

	public abstract boolean startVideo(Object object);

	public abstract void stopVideo(Object object);

	public abstract void initSendControlData(Object object);

	public abstract void sendControlData(byte[] data);

	public abstract boolean takePhoto(Object object, String imagePath);

	public abstract void startRecord(Object object);

	public abstract void stopRecord(Object object);
}
