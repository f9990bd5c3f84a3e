/*
 * Parses a JSON array of two issues into an assessment and checks the fields of each finding.
 * Findings are keyed by source file, so a lost or merged issue shows up as a map size other than
 * 2.
 */
package com.ibm.appscan.assessment;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.common.Language;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONArray;
import org.junit.Test;

/**
 * Reads the cloud service's issues JSON into findings.
 */
public class IssuesParserTest {

	@Test
	public void issues() throws Exception {
		String json = "[{\"Id\":\"a1\",\"IssueType\":\"SqlInjection\",\"Severity\":\"High\",\"Classification\":\"Definitive\","
				+ "\"SourceFile\":\"src/Dao.java\",\"Line\":\"30\",\"Api\":\"java.sql.Statement.executeQuery(java.lang.String):java.sql.ResultSet\","
				+ "\"CallingMethod\":\"Dao.find(java.lang.String):void\",\"Class\":\"Dao\",\"ProjectName\":\"Shop\"},"
				+ "{\"Id\":\"b2\",\"IssueType\":\"CrossSiteScripting\",\"Severity\":\"Medium\",\"Classification\":\"Suspect\","
				+ "\"SourceFile\":\"web/app.js\",\"Line\":\"12\",\"Api\":\"document.write\",\"CallingMethod\":\"show\",\"Class\":\"app\",\"ProjectName\":\"Shop\"}]";
		// The JSON library parses the text first, and the Assessment constructor then takes the
		// resulting JSONArray directly.
		Assessment assessment = new Assessment((JSONArray) JSON.parse(json));

		Map<String, Finding> byFile = new HashMap<String, Finding>();
		for (Finding f : assessment.getFindingList())
			byFile.put(f.getSite().getFile(), f);
		assertEquals(2, byFile.size());
		Finding sql = byFile.get("src/Dao.java");
		// Line arrives as the string "30" and must come out as the int 30.
		assertEquals(30, sql.getSite().getLine());
		assertEquals("High", sql.getData().getSeverity());
		// The test expects the language to follow the file: JAVA for src/Dao.java, and JAVASCRIPT
		// for web/app.js below.
		assertEquals(Language.LANGUAGE.JAVA, sql.getLanguage());
		Finding xss = byFile.get("web/app.js");
		assertEquals(12, xss.getSite().getLine());
		assertEquals(Language.LANGUAGE.JAVASCRIPT, xss.getLanguage());
	}
}
