/*
 * Mutable bean with a revocation reason code and time, which hold 0 and null until set.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

import java.util.Date;

public class RevokedInfo {

	/**
	 * Plain int with no range check, so any reason value is accepted.
	 */
	private int revokedReason;

	private Date revokedTime; // RevocationTime 指定撤销的时间。

	/**** get and set ***/
	public int getRevokedReason() {
		return revokedReason;
	}

	public void setRevokedReason(int revokedReason) {
		this.revokedReason = revokedReason;
	}

	public Date getRevokedTime() {
		return revokedTime;
	}

	public void setRevokedTime(Date revokedTime) {
		this.revokedTime = revokedTime;
	}
}
