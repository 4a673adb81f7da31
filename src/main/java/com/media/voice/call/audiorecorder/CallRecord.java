/*
 * Holds one row of the calls table as DatabaseHandler.getCallHistory builds it; being
 * Serializable, it can travel whole as the "callRecord" intent extra.
 */
package com.media.voice.call.audiorecorder;

import java.io.Serializable;

/**
 * One recorded call of the call history, handed to PlayerActivity in its intent.
 */
public class CallRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so code in this package can read or change these fields without going
	 * through the getters.
	 */
	int id;
	String name, number, callTime, recordPath, photoUri;

	/**
	 * callTime is a string of epoch milliseconds; photoUri is "NA" when the contact has no photo.
	 */
	public CallRecord(int id, String name, String number, String callTime,
			String recordPath, String photoUri) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.callTime = callTime;
		this.recordPath = recordPath;
		this.photoUri = photoUri;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getCallTime() {
		return callTime;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
