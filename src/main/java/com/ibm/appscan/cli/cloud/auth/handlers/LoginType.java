/*
 * Enumerates the three login kinds, one being federated ASoC.
 */
package com.ibm.appscan.cli.cloud.auth.handlers;

public enum LoginType {
	Bluemix,
	ASoC,
	ASoC_Federated;
}
