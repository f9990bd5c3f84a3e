package com.ibm.appscan.internal.cli.config;

import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.ProgressTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Progress tracker for IRGen import operation. Tracks the status messages from IRGen, and updates 
 * the progress of the supplied parent progress tracker.
 *
 */
public class IRGenProgressTracker extends ProgressTracker implements IProgress {
	private static final Pattern m_pattern = Pattern.compile("\\([0-9]+%\\)"); //$NON-NLS-1$
	private IProgress m_parent;
	
	public IRGenProgressTracker(IProgress parentProgress, IScan scan) {
		// Built with 100 units, so each completed unit is one percent and updateProgress can step
		// units up to IRGen's figure.
		super(100);
		m_parent = parentProgress;
	}

	
	@Override
	public void setStatus(Message status) {
		// Check if status is from IRGen
		if (status.getText().startsWith(Messages.PROCESSED))
			updateProgress(status.getText());
		
		// Every status, whether or not it carried a percentage, is forwarded to the parent.
		m_parent.setStatus(status);
	}
	
	public void resetStatus()
	{
		
	}
	
	public boolean isCanceled()
	{
		return false;
	}
	
	private void updateProgress(String message) {
		// Extract the percentage from the message
		Matcher matcher = m_pattern.matcher(message);
		if (matcher.find()) {
			String percentComplete = matcher.group();
			
			try {
				// The match includes the parentheses and percent sign; "(45%)" has length 5, so
				// substring(1, 3) gives "45".
				int percent = Integer.parseInt(percentComplete.substring(1, percentComplete.length()-2));
				if (percent == 100) {
					// Complete this and the parent
					setComplete();
					// Completing the parent also stops its periodic status thread.
					if (m_parent instanceof SastServicesProgressTracker)
						((SastServicesProgressTracker)m_parent).setComplete();
				} else {
					// Complete the necessary number of units to bring percent complete to what IRGen reported
					while (getPercentComplete() < percent)
						unitCompleted();
				}
			} catch (NumberFormatException e) {return;}
		}
	}
}
