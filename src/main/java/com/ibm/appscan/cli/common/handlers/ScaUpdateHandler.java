/*
 * Fetches and unpacks the SCA command-line package. It reuses the inherited update machinery but
 * swaps in its own download URL, target folder, archive base name and message key.
 * downloadLatestSCACli pulls the archive through the inherited getClientUtil and extracts it next
 * to itself. Unlike the base flow, the extracted tree stays where it lands: nothing is renamed and
 * no architecture check runs.
 */
package com.ibm.appscan.cli.common.handlers;

import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.ArchiveUtilSymlinks;
import com.ibm.appscan.common.utils.SCAVersionUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;

public class ScaUpdateHandler extends UpdateHandler {
	private static final String SCA_CLI = "SCACli";

	@Override
	protected String getDownloadURL() {
		return SCAVersionUtil.getSCAUtilityDownloadURL();		
	}

	@Override
	protected File getDownloadDir() {
		return new File(CommonCore.getDirectoryLocator().getSCACli());
	}

	@Override
	protected String getClientFileName() {
		return SCA_CLI;
	}

	@Override
	protected String getDownloadingMessageKey() {
		return "command.update.downloading.sca";
	}	
	
	public void downloadLatestSCACli() throws AppScanException {
		File downloadDir = getDownloadDir();
		CommonCore.getLogManager().log(new Message(Message.INFO, Messages.getMessage("command.update.downloading.sca")));		

		if (!downloadDir.isDirectory())
			downloadDir.mkdirs();

		// Any earlier SCACli.zip is deleted first, so the isFile check after the download can only
		// pass if this fetch wrote the file.
		File clientZip = new File(downloadDir, getClientFileName() + ".zip");
		if (clientZip.isFile())
			clientZip.delete();
		
		try {
			getClientUtil(clientZip);

			if (!clientZip.isFile())
				throw new AppScanException(Messages.getMessage("command.update.download.error", ""));

			CommonCore.getLogManager().log(new Message(Message.INFO, Messages.getMessage("command.update.extracting")));		
			if (SystemUtil.isMac()) {
				// Extraction targets the archive's own folder, so the package unpacks inside the
				// SCA download directory beside SCACli.zip.
				ArchiveUtilSymlinks.unzip(clientZip, clientZip.getParentFile(), true);
			} else {
				ArchiveUtil.unzip(clientZip, clientZip.getParentFile(), true, new String[0]);
			}
		}  catch (IOException | OutOfMemoryError e) {
			throw new AppScanException(Messages.getMessage("command.update.download.error", e.getLocalizedMessage()));
		}	
	}
	
}
