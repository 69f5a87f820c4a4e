/*
 * Mutable holder for a person, organisation and device user part plus a systemFlag string. It has
 * plain getters and setters and does no validation, so any part may be null.
 */
package com.ralvalor.pki.ra.service.manager.baseuser.bean;

public class UserInfo {
	private PersonUser personUser;
	private OrganUser organUser;
	private DeviceUser deviceUser;
	private String	systemFlag;

	public PersonUser getPersonUser() {
		return personUser;
	}

	public void setPersonUser(PersonUser personUser) {
		this.personUser = personUser;
	}

	public OrganUser getOrganUser() {
		return organUser;
	}

	public void setOrganUser(OrganUser organUser) {
		this.organUser = organUser;
	}

	public DeviceUser getDeviceUser() {
		return deviceUser;
	}

	public void setDeviceUser(DeviceUser deviceUser) {
		this.deviceUser = deviceUser;
	}

	/**
	 * Concatenates all four fields through their own toString; a null part prints as the text null
	 * instead of throwing.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"personUser=" + personUser +
				", organUser=" + organUser +
				", deviceUser=" + deviceUser +
				", systemFlag=" + systemFlag +
				'}';
	}

	public String getSystemFlag() {
		return systemFlag;
	}

	public void setSystemFlag(String systemFlag) {
		this.systemFlag = systemFlag;
	}
}
