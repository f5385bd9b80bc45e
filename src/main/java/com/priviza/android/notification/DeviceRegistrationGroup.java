/*
 * Passes one registration to several registers in the order given. An exception from any register
 * stops the ones after it and reaches the caller.
 */
package com.priviza.android.notification;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceRegistrationGroup implements DeviceRegister {
	
	private final List<DeviceRegister> deviceRegisters = new ArrayList<>();

	public DeviceRegistrationGroup(DeviceRegister... registers) {
		deviceRegisters.addAll(Arrays.asList(registers));
	}

	@Override
	public void registerDevice(Context context, String token) {
		for(DeviceRegister reg: deviceRegisters) {
			reg.registerDevice(context, token);
		}
	}
}
