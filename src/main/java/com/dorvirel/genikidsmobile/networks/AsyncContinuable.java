/*
 * Callback receiving a boolean outcome, given to each Chainable it runs.
 */
package com.dorvirel.genikidsmobile.networks;

public interface AsyncContinuable {
	void uploadResult(boolean result);
}
