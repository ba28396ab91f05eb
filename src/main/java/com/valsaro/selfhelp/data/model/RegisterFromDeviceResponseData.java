/*
 * Response holder tagged REGISTER_FROM_DEVICE that carries one flag for whether registration
 * succeeded. The flag is false until setRegistrationSuccessful is called.
 */
package com.valsaro.selfhelp.data.model;

import com.valsaro.selfhelp.data.DataObject;

public class RegisterFromDeviceResponseData extends DataObject {
	private boolean registrationSuccessful;
	
	public RegisterFromDeviceResponseData() {
		super(DataObjectType.REGISTER_FROM_DEVICE);
	}
	
	public boolean registrationSuccessful() {
		return registrationSuccessful;
	}
	
	public void setRegistrationSuccessful(final boolean aFlag) {
		registrationSuccessful = aFlag;
	}
}
