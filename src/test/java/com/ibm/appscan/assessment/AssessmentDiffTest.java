package com.ibm.appscan.assessment;

import static org.junit.Assert.assertEquals;

import com.ibm.appscan.assessment.diff.model.AssessmentDiff;
import com.ibm.appscan.assessment.model.Assessment;
import com.ibm.appscan.assessment.model.Finding;
import com.ibm.appscan.assessment.model.FindingProvider;
import com.ibm.appscan.assessment.model.Site;

import org.junit.Test;

/**
 * Compares two assessments that share one finding.
 */
public class AssessmentDiffTest {

	private static Finding finding(String api, int line) {
		// Every field except the API name and the line is fixed, so findings differ only in these
		// two.
		Site site = new Site("/src/Token.java", line, 1, "Token.next():int", "Token", "return r." + api + "();", "0", "java.util.Random." + api + "():int", "java", null, null, "0");
		return FindingProvider.getFinding(null, "/src/Token.java", site, null, "0", "0", "High", "Low", "Vulnerability.Cryptography.InsecureRandom", "", "false", "Shop");
	}

	@Test
	public void diff() {
		Assessment base = new Assessment();
		base.addFinding(finding("nextInt", 8));
		base.addFinding(finding("nextLong", 9));
		Assessment next = new Assessment();
		next.addFinding(finding("nextLong", 9));
		next.addFinding(finding("nextDouble", 10));

		AssessmentDiff diff = new AssessmentDiff(base, next);
		// The test expects -1 when the two sides differ.
		assertEquals(-1, diff.compare());
		// nextInt is only in base, so it is the one missing finding. nextDouble is only in next,
		// so it is the one new finding. Its signature keeps the :int suffix that the helper
		// builds.
		assertEquals("java.util.Random.nextInt():int", diff.getMissing().iterator().next().getSite().getSignature());
		assertEquals("java.util.Random.nextDouble():int", diff.getNew().iterator().next().getSite().getSignature());
		assertEquals(1, diff.getMatching().size());
	}
}
