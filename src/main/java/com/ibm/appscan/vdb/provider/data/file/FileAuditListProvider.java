/*
 * Lists the audit dates on disk for one language by reading each visible subdirectory of that
 * language's audit folder as a date. The string form filters names by date range; the Date form
 * parses those same names again.
 */
package com.ibm.appscan.vdb.provider.data.file;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBConstants;
import com.ibm.appscan.vdb.provider.data.AuditListProvider;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class FileAuditListProvider extends AuditListProvider {

	public FileAuditListProvider(Language.LANGUAGE lang) {
		super(lang);
	}

	@Override
	public ArrayList<Date> getDateAvailableAuditDates(Date fromDate, Date toDate) throws VDBGeneralException {
		ArrayList<Date> dates = new ArrayList<Date>();
		for(String date:getStringAvailableAuditDates(fromDate, toDate)) {
			Date d = null;
			try {
				d = VDBConstants.AUDIT_DATE_FORMAT.parse(date);
			} catch(ParseException e) {
				throw new VDBGeneralException(e);
			}
			dates.add(d);
		}
		return dates;
	}

	@Override
	public ArrayList<String> getStringAvailableAuditDates(Date fromDate, Date toDate) throws VDBGeneralException {
		ArrayList<String> dates = new ArrayList<String>();
		// The VDB location is joined without a separator, so it must already end with one.
		File f = new File(CommonCore.getDirectoryLocator().getVdb() + "audit" + File.separator + getLanguage().toVdbString());
		// A missing audit folder gives an empty list, not an error.
		if(!f.exists())
			return dates;
		for(File dir:f.listFiles()) {
			if(!dir.isDirectory() || FileUtil.isHidden(dir))
				continue;
			String dirName = dir.getName();
			Date date;
			try {
				 date = VDBConstants.AUDIT_DATE_FORMAT.parse(dirName);
				 boolean inRange = true;
				 // Both bounds are inclusive and a null bound is open; for example, a directory
				 // dated exactly fromDate passes through equals().
				 if(fromDate != null && !(date.equals(fromDate) || date.after(fromDate)))
					 inRange = false;
				 if(toDate != null && !(date.equals(toDate) || date.before(toDate)))
					 inRange = false;
				 if(inRange)
					 dates.add(dirName);
			} catch(ParseException e) {
				// Any visible directory whose name does not parse as an audit date stops the whole
				// listing.
				throw new VDBGeneralException(e);
			}
		}
		return dates;
	}
}
