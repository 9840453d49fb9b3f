/*
 * Starts a chain of two placeholder background tasks as soon as a ChainedTasks is constructed.
 * Each ChainTask stores the continuation handed to runWith, does nothing in the background, and on
 * completion calls uploadResult(true) on that continuation, which calls chList.execute() again.
 */
package com.dorvirel.genikidsmobile;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvirel.genikidsmobile.networks.AsyncContinuable;
import com.dorvirel.genikidsmobile.networks.Chainable;
import com.dorvirel.genikidsmobile.networks.ChainableList;

public class ChainedTasks implements AsyncContinuable{
	private ChainableList chList = null;
	public ChainedTasks() {
		super();
		chList = new ChainableList(this);

		chList.add(new ChainTask());
		chList.add(new ChainTask());

		// Execution begins inside the constructor, so both tasks must already be in chList;
		// creating an instance is enough to start the chain.
		chList.execute();
	}
	@Override
	public void uploadResult(boolean result) {

		// Reached from each finished task's finishWith, so every completed task triggers another
		// chList.execute().
		chList.execute();
	}
	private class ChainTask extends AsyncTask<Void, Void, Void> implements Chainable {
		private AsyncContinuable continableOb = null;
		private Context con = null;
		public ChainTask() {
			super();
		}
		public void setArgs(Context con){
			this.con = con;
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			finishWith();
		}

		@Override
		public void runWith(AsyncContinuable continableOb) {
			// The continuation has to be stored before execute(), because onPostExecute leads to
			// finishWith, which calls it.
			this.continableOb = continableOb;
			execute();
		}

		@Override
		public void finishWith() {
			cancel(true);
			continableOb.uploadResult(true);
		}

	}
}
