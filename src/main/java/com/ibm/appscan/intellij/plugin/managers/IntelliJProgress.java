package com.ibm.appscan.intellij.plugin.managers;

import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.intellij.notification.Notification;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;

/**
 * Progress sink that shows status text on an IntelliJ progress indicator when one is attached and
 * always writes it to the IDE log.
 */
public class IntelliJProgress implements IProgress
{
   private Notification m_notification;
   private ProgressIndicator m_progress;
   Logger logger = null;

   /**
    * Constructor
    */
   public IntelliJProgress()
   {
	  // Messages are logged under the ApplicationComponent logger category.
	  logger = Logger.getInstance(ApplicationComponent.class);
      m_notification = null;
      m_progress = null;
   }

   /**
    * Updates the status.
    * @param message A <code>Message</code> describing the new status.
    */
   public void setStatus(Message message)
   { 
	  //show progress message
	  if(m_progress != null){
		  // Until setProgressIndicator is called, status is only logged and not shown.
		  m_progress.setText(message.getText());
	  }
	  logger.info(message.getText());	  
   }
   
   /**
    * Updates the status with an error.
    * 
    * @param throwable
    *           A <code>Throwable</code> that describes the error that has occurred.
    */
   public void setStatus(Throwable throwable) {
		   // show progress error message
		if (m_progress != null) {
			m_progress.setText(throwable.getLocalizedMessage());
		}
		// Errors are logged at error level while the indicator shows only the localized message.
		logger.error(throwable);
	}
   
   /**
	 * Updates the status, along with a throwable object.
	 * 
	 * @param message A <code>Message</code> describing the new status.
	 * @param throwable A <code>Throwable</code> that describes the error that has occurred.
	 */
   public void setStatus(Message message, Throwable throwable) {
		// show error progress message
		if (m_progress != null) {
			m_progress.setText(message.getText());
		}
		logger.error(message.getText(), throwable);
   }
	
   /**
    * Passing null detaches the indicator, after which status is only logged.
    */
   public void setProgressIndicator(ProgressIndicator progressIndicator){
	   m_progress = progressIndicator;
   }
}
