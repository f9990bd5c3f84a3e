/*
 * Holds a scan's targets, save location, per-target custom info and listeners, and drives saving,
 * state changes and disposal. The state is derived from the two location fields rather than
 * stored: a scan is NEW, becomes CONFIGURED once it has a location and targets, and is TRANSFORMED
 * when the current location is cleared but a previous one is kept. Adding, removing or modifying
 * targets marks the scan dirty and notifies change listeners. internalSave disposes any previous
 * location, writes through VisitingWriter, then deletes the working directories of removed
 * targets. Error listeners hear only when a target's error count reaches one or falls to zero.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanModelVisitable;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ITransformable;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.event.IScanChangedListener;
import com.ibm.appscan.common.model.event.IScanErrorListener;
import com.ibm.appscan.common.model.event.ScanChangedEvent;
import com.ibm.appscan.common.model.event.ScanErrorEvent;
import com.ibm.appscan.common.model.utils.VisitingWriter;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.common.utils.PresetUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLStreamException;

/**
 * The default implementation of {@link IScan}
 *
 */
public final class Scan implements IScan, IErrorObserver {

	/**
	 * CopyOnWriteArrayList lets a listener add or remove listeners during a notification loop
	 * without a ConcurrentModificationException.
	 */
	private List<IScanChangedListener> m_changeListeners = new CopyOnWriteArrayList<IScanChangedListener>();
	private List<IScanErrorListener> m_errorListeners = new CopyOnWriteArrayList<IScanErrorListener>();
	
	private List<IScanTarget> m_targets = new ArrayList<IScanTarget>();
	/**
	 * Working-directory names of removed targets, deleted from the work location on the next save.
	 */
	private List<String> m_toDelete = new ArrayList<String>();
	
	boolean m_incomplete = false;
	private boolean m_dirty = false;
	/**
	 * Set when the location changes or is cleared; it is the old location for a pending save-as,
	 * or the one to restore when the scan is untransformed.
	 */
	private SaveLocation m_prevLocation = null;
	private SaveLocation m_location = null;
	/**
	 * Null until first needed, and reset to null by close so the next lookup reads from disk
	 * again.
	 */
	private Map<String, CustomTargetInfo> m_customTargetInfos = null;
	private ScanLogManager m_logManager = new ScanLogManager(this);
	
	@Override
	public void addScanChangedListener(IScanChangedListener listener) {
		m_changeListeners.add(listener);
	}
	
	@Override
	public void removeScanChangedListener(IScanChangedListener listener) {
		m_changeListeners.remove(listener);
	}
	
	@Override
	public void addScanErrorListener(IScanErrorListener listener) {
		m_errorListeners.add(listener);
	}

	@Override
	public void removeScanErrorListener(IScanErrorListener listener) {
		m_errorListeners.remove(listener);
	}

	@Override
	public ScanTarget newScanTarget(ScanTargetStrategy strategy) {
		return new ScanTarget(this, strategy);
	}
	
	/**
	 * Returns true if the scan contains the target.
	 */
	boolean contains(final IScanTarget query) {
		// A one-element array, because the anonymous visitor can only capture effectively final
		// locals.
		final boolean [] found = new boolean[1];
		accept(new ScanModelVisitor(){
			@Override
			public void visit(IScanTarget target) {
				// accept walks nested targets as well, so a match anywhere in the tree counts.
				if (target.equals(query))
					found[0] = true;
			}
		});
		return found[0];
	}
	
	@Override
	public synchronized boolean addScanTarget(IScanTarget target) {
		if (target.getParent() != null || contains(target))
			return false;
			
		// mark this scan dirty
		m_dirty = true;
		
		m_targets.add(target);
		
		ScanChangedEvent event = new ScanChangedEvent(this, target);
		for (IScanChangedListener listener : m_changeListeners){
			listener.scanTargetAdded(event);
		}

		// If the scan was transformed, this restores the previous location, which makes it
		// CONFIGURED again.
		setTransformed(false);
		
		return true;
	}

	@Override
	public synchronized boolean removeScanTarget(IScanTarget target) {
		if (getState() == ITransformable.State.TRANSFORMED)
			return false;
			
		if (m_targets.remove(target)){
			// mark this scan dirty and add to list of working directories to delete on save 
			m_dirty = true;
			// The directory is only deleted by the next save.
			m_toDelete.add(target.getWorkingDirectoryName());
			
			// clean up custom target info
			getCustomTargetInfos().remove(target.getPath());
			
			ScanChangedEvent event = new ScanChangedEvent(this, target);
			for (IScanChangedListener listener : m_changeListeners)
				listener.scanTargetRemoved(event);
			
			return true;
		}
		return false;
	}
	
	@Override
	public Collection<IScanTarget> getScanTargets() {
		return Collections.unmodifiableList(m_targets);
	}
	
	@Override
	public boolean isEmpty() {
		return m_targets.isEmpty();
	}
	
	@Override
	public boolean isIncomplete() {
		return m_incomplete;
	}
	
	@Override
	public boolean isDirty() {
		return m_dirty;
	}
	
	@Override
	public void markAsClean(){
		m_dirty = false;
	}
	
	private void internalSetSaveLocation(SaveLocation loc){
		// if this is a save-as operation, store previous location until save is complete
		if (m_prevLocation == null && m_location != null && !m_location.equals(loc)) 
			m_prevLocation = m_location;
		
		m_location = loc;
	}
	
	@Override
	public void setSaveLocation(SaveLocation loc){
		if (loc == null || getState() == ITransformable.State.TRANSFORMED) // check for null and transformed
			return;
		
		internalSetSaveLocation(loc);
	}
	
	@Override
	public SaveLocation getSaveLocation(){
		// While transformed, the previous location is reported.
		return m_location == null ? m_prevLocation : m_location;
	}

	private synchronized void internalSave(SaveLocation target, boolean isSaveOperation, IProgress progress) throws java.io.IOException {
		if (target == null)
			throw new IOException(Messages.getMessage("no.save.location")); //$NON-NLS-1$

		// clean up resources from an old save location if necessary
		if (m_prevLocation != null) dispose(m_prevLocation, (isSaveOperation ? target : null), progress);

		// write to target location
		VisitingWriter writer = new VisitingWriter(this, target, new ConfiguredScanWriter(getCustomTargetInfos()));
		// The writer gets the custom target infos, so committed build-info edits are written too.
		writer.write(progress);
				
		// reset flag
		m_dirty = false;
		
		// remove working directories marked for deletion
		File dir = target.getWorkLocation();
		try {
			for (String name : m_toDelete){
				File workingDir = new File(dir, name);
				if (workingDir.exists())
					DirectoryUtil.delete(new File(dir, name));
			}
		} finally {
			// The list is cleared even if a deletion throws, so failed deletions are not retried.
			m_toDelete.clear();
		}
	}

	@Override
	public void save(IProgress progress) throws java.io.IOException {
		internalSave(m_location, true, progress);
		// dispose closes the log manager when a previous location existed, so it is reinitialised
		// here.
		m_logManager.init();
	}
	
	@Override
	public void saveTo(IScan scan, IProgress progress) throws java.io.IOException {
		// Only a NEW scan can receive the copy; its save location is used, and this scan's own
		// location is left unchanged.
		if (scan.getState() != ITransformable.State.NEW)
			throw new IOException(Messages.getMessage("err.saveto")); //$NON-NLS-1$
			
		internalSave(scan.getSaveLocation(), false, progress);
	}

	@Override
	public ILogManager getLogManager() {
		return m_logManager;
	}
	
	/**
	 * Call this to notify any {@link IScanChangedListener}s that a target has been modified.
	 */
	void fireScanTargetModified(IScanTarget target){
		m_dirty = true;
		
		ScanChangedEvent event = new ScanChangedEvent(this, target);
		for (IScanChangedListener l : m_changeListeners){
			l.scanTargetModified(event);
		}
	}
	
	private void fireScanStateChanged(){
		ScanChangedEvent event = new ScanChangedEvent(this, null);
		for (IScanChangedListener l : m_changeListeners){
			l.scanStateChanged(event);
		}
	}
	
	@Override
	public void setTransformed(boolean flag){
		// Transforming clears the location, which moves it into m_prevLocation and makes getState
		// report TRANSFORMED; then every target is marked. Untransforming restores the previous
		// location.
		if (getState() == ITransformable.State.CONFIGURED && flag){
			internalSetSaveLocation(null);
			accept(new ScanModelVisitor(){
				@Override
				public void visit(IScanTarget target) {
					target.setTransformed(true);
				}
			});
			fireScanStateChanged();
			
		} else if (getState() == ITransformable.State.TRANSFORMED && !flag){
			m_location = m_prevLocation;
			m_prevLocation = null;
			fireScanStateChanged();
		}
	}
	
	@Override
	public ITransformable.State getState(){
		// TRANSFORMED is tested first. Example: a location with no targets gives NEW.
		if (m_location == null && m_prevLocation != null)
			return ITransformable.State.TRANSFORMED;
		
		if (m_location != null && !m_targets.isEmpty())
			return ITransformable.State.CONFIGURED;
		
		return ITransformable.State.NEW;
	}
	
	private void readCustomTargetInfo(File dir){
		File file = new File(dir, ".customtargetinfo"); //$NON-NLS-1$
		if (file.exists()){
			CustomTargetInfoReader reader = new CustomTargetInfoReader(file, m_customTargetInfos);
			try {
				reader.read();
			} catch (FileNotFoundException e) {
				m_logManager.log(new Message(e));
			} catch (XMLStreamException e) {
				// A parse error discards partial results; a missing file leaves the map empty.
				m_customTargetInfos.clear();
				m_logManager.log(new Message(e));
			}
		}
	}
	
	private synchronized Map<String, CustomTargetInfo> getCustomTargetInfos(){
		if (m_customTargetInfos == null){
			m_customTargetInfos = new Hashtable<String, CustomTargetInfo>();
			// The previous location is used when transformed.
			if (m_location != null) readCustomTargetInfo(m_location.getWorkLocation());
			else if (m_prevLocation != null) readCustomTargetInfo(m_prevLocation.getWorkLocation());
		}
		return m_customTargetInfos;
	}
	
	@Override
	public CustomTargetInfo getCustomTargetInfo(String targetPath) {
		Map<String, CustomTargetInfo> map = getCustomTargetInfos();
		// Locking the map makes get-or-create atomic, so callers asking for the same path share
		// one object.
		synchronized (map) {
			CustomTargetInfo info = map.get(targetPath);
			if (info == null) {
				info = new CustomTargetInfo();
				map.put(targetPath, info);
			}
			return info;
		}
	}
	
	@Override
	public IScanModelVisitable getParent() {
		return null;
	}
	
	@Override
	public void accept(ScanModelVisitor visitor) {
		// Visit order: the scan, then each top-level target in order, then postVisit.
		visitor.visit(this);
		for (IScanTarget target : m_targets)
			target.accept(visitor);
		visitor.postVisit(this);
	}
	
	@Override
	public void notifyIncrement(IScanTarget target) {
		// Equality with one means only the change from no errors to the first error notifies.
		if (target.getErrorManager().getTotalErrors() == 1) {
			ScanErrorEvent e = new ScanErrorEvent(this, target);
			for (IScanErrorListener l : m_errorListeners) {
				l.errorOccurred(e);
			}
		}
	}

	@Override
	public void notifyDecrement(IScanTarget target, int increment) {
		if (target.getErrorManager().getTotalErrors() == 0) {
			ScanErrorEvent e = new ScanErrorEvent(this, target);
			for (IScanErrorListener l : m_errorListeners) {
				l.errorsCleared(e);
			}
		}
	}
	
	private void dispose(SaveLocation old, SaveLocation newLocation, IProgress progress) throws java.io.IOException {
		// With no new location the model is purged through DisposeVisitor before the old files are
		// handled.
		boolean purge = newLocation == null;	
		
		if (purge)
			accept(new DisposeVisitor(true, progress));
		
		if (old != null){
			m_logManager.close();
			
			File dir = old.getWorkLocation();
			if (dir.exists()){
				PresetUtil.checkPresetHint(dir);
				// The old work directory is packed into the old save file before it is deleted or
				// copied.
				PackageUtil.pack(dir, old.getFile());
				
				if (purge){
					if (SystemUtil.shouldDeleteScanFile()){
						System.clearProperty("DELETE_IRX"); //$NON-NLS-1$
						DirectoryUtil.delete(old.getFile());
					}
					if (SystemUtil.shouldDeleteFiles()){
						DirectoryUtil.delete(dir);
					}
				} else {
					newLocation.copyWorkLocation(old);
				}
			}
		}
		
		// Cleared in every case, ending both a pending save-as and the transformed state.
		m_prevLocation = null;
	}
		
	@Override
	public synchronized void close(IProgress progress) throws java.io.IOException {
		// getSaveLocation returns the previous location while transformed, so whichever location
		// is in use is purged.
		dispose(this.getSaveLocation(), null, progress);
		
		m_changeListeners.clear();
		m_errorListeners.clear();
		m_targets.clear();
		m_toDelete.clear();
		m_dirty = false;
		m_location = null;	
		m_customTargetInfos = null;
	}
}
