/*
 * Keeps a list of joystick-class input devices in step with what the system reports, and passes
 * their axis motion to native code. pollInputDevices adds each device id not yet listed, together
 * with its joystick axis ranges, and announces it; it then drops and announces every listed device
 * the system no longer reports. handleMotionEvent looks up the event's device in that list and
 * scales each stored axis to -1..1 using that axis's range. The axis index sent to native code is
 * the axis's position in the stored list, so it follows the order getMotionRanges gave when the
 * device was added.
 */
package com.milerix;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Game controllers through InputDevice, reported to native code as joysticks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SDLJoystickHandler_API12 extends SDLJoystickHandler {

	/**
	 * One entry per device id; axes keeps only the ranges whose source has the joystick class
	 * bits.
	 */
	class SDLJoystick {
		public int device_id;
		public String name;
		public ArrayList<InputDevice.MotionRange> axes;
	}

	private ArrayList<SDLJoystick> mJoysticks = new ArrayList<SDLJoystick>();

	@Override
	public void pollInputDevices() {
		int[] deviceIds = gxSelectUFOActivity.inputGetInputDeviceIds(InputDevice.SOURCE_CLASS_JOYSTICK);
		// Add devices not seen before
		for (int i = 0; i < deviceIds.length; i++) {
			// A repeated id in deviceIds is added once, because by its second occurrence
			// getJoystick already finds it.
			if (getJoystick(deviceIds[i]) == null) {
				InputDevice device = InputDevice.getDevice(deviceIds[i]);
				SDLJoystick joystick = new SDLJoystick();
				joystick.device_id = deviceIds[i];
				joystick.name = device.getName();
				joystick.axes = new ArrayList<InputDevice.MotionRange>();
				for (InputDevice.MotionRange range : device.getMotionRanges()) {
					if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
						joystick.axes.add(range);
					}
				}
				mJoysticks.add(joystick);
				// The axis count passed here matches the list that handleMotionEvent walks for
				// this device.
				gxSelectUFOActivity.nativeAddJoystick(joystick.device_id, joystick.name, 0, -1, joystick.axes.size(), 0, 0);
			}
		}
		// Remove devices that are gone
		for (int i = mJoysticks.size() - 1; i >= 0; i--) {
			boolean found = false;
			for (int j = 0; j < deviceIds.length; j++) {
				if (deviceIds[j] == mJoysticks.get(i).device_id) {
					found = true;
				}
			}
			if (!found) {
				gxSelectUFOActivity.nativeRemoveJoystick(mJoysticks.get(i).device_id);
				mJoysticks.remove(i);
			}
		}
	}

	private SDLJoystick getJoystick(int device_id) {
		for (SDLJoystick joystick : mJoysticks) {
			if (joystick.device_id == device_id) {
				return joystick;
			}
		}
		return null;
	}

	@Override
	public boolean handleMotionEvent(MotionEvent event) {
		// Non-joystick events return false so the caller can handle them elsewhere; joystick
		// events return true even when they are not moves or come from an unlisted device, so they
		// are consumed.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == 0) {
			return false;
		}
		int actionPointerIndex = event.getActionIndex();
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			SDLJoystick joystick = getJoystick(event.getDeviceId());
			if (joystick != null) {
				for (int i = 0; i < joystick.axes.size(); i++) {
					InputDevice.MotionRange range = joystick.axes.get(i);
					// Scale each axis to -1..1
					float value = (event.getAxisValue(range.getAxis(), actionPointerIndex) - range.getMin()) / range.getRange() * 2.0f - 1.0f;
					gxSelectUFOActivity.onNativeJoy(joystick.device_id, i, value);
				}
			}
		}
		return true;
	}
}
