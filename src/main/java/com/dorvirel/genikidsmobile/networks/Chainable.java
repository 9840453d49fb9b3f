/*
 * A chain step, started by runWith with the continuation to notify.
 */
package com.dorvirel.genikidsmobile.networks;

public interface Chainable {
	void runWith(AsyncContinuable cont);
	void finishWith();
}
