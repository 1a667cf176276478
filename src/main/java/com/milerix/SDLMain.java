package com.milerix;

/**
 * Runs the native app's main loop on its own thread.
 */
class SDLMain implements Runnable {
	@Override
	public void run() {
		gxSelectUFOActivity.nativeInit(gxSelectUFOActivity.mSingleton);
	}
}
