package com.ibm.appscan.internal.discovery.ws;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;

import java.io.File;

public class WSStrategyFactory implements IStrategyFactory {
		
	@Override
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
		// No per-file strategy is created; the target comes only from loadUniqueTarget.
		return null;
	}
	
	@Override
	public boolean isBuildOutput() {
		return false;
	}
	
	@Override
	public void loadUniqueTarget(IScan scan) {
		// setScan runs first so files from an earlier scan are not carried into this one.
		WSScanTarget.instance .setScan(scan);
		// The listener adds the dependencies of the targets found in this scan to the shared target.
		scan.addScanChangedListener(new WSScanChangedListener());
		scan.addScanTarget(WSScanTarget.instance);
	}
	
}
