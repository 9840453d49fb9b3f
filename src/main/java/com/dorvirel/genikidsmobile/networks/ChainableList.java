/*
 * Queues Chainable steps and starts them in insertion order, giving each the same continuation.
 */
package com.dorvirel.genikidsmobile.networks;

import java.util.LinkedList;
import java.util.Queue;

public class ChainableList {
	private AsyncContinuable continuable = null;
	private Queue<Chainable> list = null;
	
	public ChainableList(AsyncContinuable cont) {
		continuable = cont;
		list = new LinkedList<Chainable>();
	}
	
	public void add ( Chainable chain) {
		list.add(chain);
	}
	
	/**
	 * Starts and removes only the head step; does nothing when the queue is empty.
	 */
	public void execute () {
		if(!list.isEmpty()) {
			Chainable chain = list.poll();
			chain.runWith(continuable);
		}
	}
	
}
