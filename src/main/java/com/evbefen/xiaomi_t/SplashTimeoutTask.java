/*
 * Splash timer body: clears timeoutPending, then ends the splash on state 1, shows the error on
 * state 2, and leaves state 0 to the profile callback.
 */
package com.evbefen.xiaomi_t;

class SplashTimeoutTask implements Runnable {
	final SplashActivity.SplashFragment fragment;

	SplashTimeoutTask(SplashActivity.SplashFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.timeoutPending = false;
		if( fragment.sessionState == 1 ){
			fragment.endSplash();
		}
		else if( fragment.sessionState == 2 ){
			fragment.showNetDataError();
		}
	}
}
