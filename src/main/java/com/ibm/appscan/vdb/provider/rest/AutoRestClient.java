/*
 * Markup REST client for the auto endpoints, supplying auto/list and auto/vdb as path roots to its
 * base class.
 */
package com.ibm.appscan.vdb.provider.rest;

import com.ibm.appscan.common.Language;

public class AutoRestClient extends BaseMarkupRestClient
{
	protected AutoRestClient(Language.LANGUAGE lang, String host, String port,
			boolean secure)
	{
		super(lang, host, port, secure);
	}

	@Override
	protected String getListBase()
	{
		return "auto/list";
	}

	@Override
	protected String getVdbBase()
	{
		return "auto/vdb";
	}
}
