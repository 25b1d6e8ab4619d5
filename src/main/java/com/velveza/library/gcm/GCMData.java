/*
 * Plain holder pairing a host id with a registration id, one entry of the list GCMFuns keeps.
 */
package com.velveza.library.gcm;

public class GCMData {
	private String hostId;
	private String regId;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
}
