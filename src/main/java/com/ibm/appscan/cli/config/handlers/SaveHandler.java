/*
 * Saves, relocates and renames whichever scan the ScanManager singleton holds as active. Each
 * method fetches the active scan at call time and returns whether the operation succeeded. save
 * and saveAs only warn when no scan is open, while renameTo and canSave simply return false.
 * Status messages go through one progress adapter built with the handler.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.ITransformable;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.io.IOException;

public class SaveHandler {
	private ScanManager m_manager = ScanManager.getInstance();
	/**
	 * Built from the scan that is active when this handler is constructed; a later change of
	 * active scan does not rebuild it.
	 */
	private IProgress m_progress = new ProgressAdapter(m_manager.getActiveScan());

	public boolean save() {
		
		boolean saveSuccess = false;
		
		IScan currentScan = m_manager.getActiveScan();
		
		if (currentScan == null) {
			m_progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
		} else {
			try {
				// Saves to the scan's current location. An IOException is reported twice, once
				// with its detail and once as a plain not-saved error, and false is returned.
				currentScan.save(m_progress);
				saveSuccess = true;
			} catch (IOException e) {
				m_progress.setStatus(new Message(e));
				m_progress.setStatus(new Message(Message.ERROR, Messages.SCAN_NOT_SAVED));
			}
		
			if(saveSuccess){
				CommonCLICore.getLogManager().log(new Message(Message.INFO, Messages.SCAN_SAVED));
			}
		}
		
		return saveSuccess;
	}

	public boolean saveAs(String path) {
		
		boolean saveSuccess = false;
		
		IScan currentScan = m_manager.getActiveScan();
		
		if (currentScan == null) {
			m_progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
		}else {
			File file = new File(path);
			
			SaveLocation location = new SaveLocation(file);
		
			// A transformed scan is not saved in place. Its data are copied into a fresh scan at
			// the new location, which is then loaded through Configurator. The fresh scan becomes
			// active even when the copy fails.
			if(currentScan.getState() == ITransformable.State.TRANSFORMED){
				IScan newScan = ScanModelFactory.newScan();
				newScan.setSaveLocation(location);
				try {
					currentScan.saveTo(newScan, m_progress);
					Configurator.load(newScan, m_progress);
					saveSuccess = true;
				} catch (IOException e) {
					m_progress.setStatus(new Message(e));
				}
				m_manager.setActiveScan(newScan);
			}else{
				// Otherwise the same scan takes the new location and is saved there, so later
				// save() calls write to this path.
				currentScan.setSaveLocation(location);
				try{
					currentScan.save(m_progress);
					saveSuccess = true;
				}catch(IOException e){
					m_progress.setStatus(new Message(e));
				}
			}
			
			if(saveSuccess){
				CommonCLICore.getLogManager().log(new Message(Message.INFO, Messages.SCAN_SAVED));
			}
			
		}
		
		return saveSuccess;
	}
	
	public boolean renameTo(String dest){
		File destFile = new File(dest);
		
		IScan currentScan = m_manager.getActiveScan();
		boolean success = false;
		
		if (currentScan != null && currentScan.getSaveLocation() != null) {
			File sourceFile = currentScan.getSaveLocation().getFile();
			// The scan is closed before its file is renamed, then given the new path and made
			// active again. It takes the new location even when the rename fails, and the result
			// reports only the rename.
			m_manager.closeActiveScan(null);
			
			// Rename scan file to destination, reset save location
			success = sourceFile.renameTo(destFile);
			SaveLocation saveLocation = new SaveLocation(destFile);
			currentScan.setSaveLocation(saveLocation);
			m_manager.closeActiveScan(null);
			m_manager.setActiveScan(currentScan);
		}
			
		return success;
	}
	
	/**
	 * True under the same condition renameTo needs: an active scan that has a save location.
	 */
	public boolean canSave(){
		IScan currentScan = m_manager.getActiveScan();
		return currentScan != null && currentScan.getSaveLocation() != null;
	}

}
