/*
 * Refreshes the public key file rsa.pub in the configuration directory and, when asked, copies it
 * to a chosen folder. Each outcome is reported on the console, and any exception is logged and
 * reported as a save failure.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.CryptoUtils;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.KeyUtil;

import java.io.File;
import java.security.Key;

public class PublicKeyHandler{
	public void getPublicKey(String saveLocation){
		File pubKeyFile = new File(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub"); //$NON-NLS-1$
		
		try{
			// The key is read back only to test that it loads; the copy below is of the file
			// itself. Nothing is copied unless the read returns a key and a save location was
			// given.
			boolean keyIsUpdated = KeyUtil.updatePublicKey();
			
			if(keyIsUpdated){
				Key pubKey = CryptoUtils.readPublicKey(CommonCore.getDirectoryLocator().getConfig() + "rsa.pub"); //$NON-NLS-1$
			
				if(pubKey != null && saveLocation != null){
					// Save a copy of the public key for the user to retrieve later
					File extFile = new File(new File(saveLocation).getAbsolutePath() + File.separator + "rsa.pub");
					IOUtil.copy(pubKeyFile, extFile);

					Message saved = new Message(Message.WARNING, Messages.bind(Messages.PUBLICKEY_SAVE_OK, extFile.getAbsolutePath()));
					CommonCLICore.getIOConsole().println(saved);
				}
				
				Message updated = new Message(Message.WARNING, Messages.bind(Messages.PUBLICKEY_UPDATE_OK, CommonCore.getDirectoryLocator().getConfig() + "rsa.pub")); //$NON-NLS-1$
				CommonCLICore.getIOConsole().println(updated);
			}else{
				Message error = new Message(Message.ERROR, Messages.PUBLICKEY_UPDATE_NOT_OK);
				CommonCLICore.getIOConsole().println(error);
			}
		}catch(Exception e){
			CommonCore.getLogManager().log(new Message(e));
			Message error = new Message(Message.ERROR, Messages.PUBLICKEY_SAVE_NOT_OK);
			CommonCLICore.getIOConsole().println(error);
		}
	}
}
