/*
 * Keeps one process-wide queue whose fixed pool of four threads runs each queued HTTPOperation as
 * a Runnable; further operations wait until a thread is free.
 */
package org.UN.PD.MobileApp.operation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.UN.PD.MobileApp.network.HTTPOperation;

/**
 * Shared queue running the HTTP operations on a pool of worker threads.
 */
public class OperationQueue {

	private static OperationQueue sharedQueue;

	private ExecutorService multiExecutor = Executors.newFixedThreadPool(4);

	/**
	 * Synchronized so that concurrent first calls create only one queue.
	 */
	public static synchronized OperationQueue sharedQueue() {
		if (sharedQueue == null) {
			sharedQueue = new OperationQueue();
		}
		return sharedQueue;
	}

	public void addOperationToMultiExecutor(HTTPOperation operation) {
		multiExecutor.execute(operation);
	}
}
