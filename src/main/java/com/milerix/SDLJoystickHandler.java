package com.milerix;

import android.view.MotionEvent;

/**
 * Joystick handler for devices without game controller support: it handles nothing.
 */
class SDLJoystickHandler {

	public boolean handleMotionEvent(MotionEvent event) {
		return false;
	}

	public void pollInputDevices() {
	}
}
