/*
 * Agent task lifecycle: register, handle tasks, report update readiness and unregister, with
 * failures raised as checked fault exceptions.
 */
package com.ibm.appscan.saas.common;

public  interface TasksHandler {

	void handleTask() throws InvalidKeyException,
			InvalidTaskIdException, BadRequestException;

	void unregisterAgent() throws InvalidKeyException,
			BadRequestException ;

	boolean isReadyToUpdate();
	void registerAgent() throws InvalidKeyException, BadRequestException;
}
