<?xml version="1.0" encoding="UTF-8"?>
<!-- The trace page of TraceServlet: call-trace/call-invocation (nested) with context and highlight. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/call-trace">
		<html>
			<head>
				<meta charset="UTF-8"/>
				<title>Trace</title>
				<style>
					body { font-family: sans-serif; font-size: 14px; }
					ul { list-style: none; padding-left: 1.5em; border-left: 1px solid #ccc; }
					.sig { font-family: monospace; font-weight: bold; }
					.file { color: #555; margin-left: 1em; }
					.type { color: #777; font-size: 12px; margin-left: 1em; }
					.fix { background: #ffe08a; padding: 0 4px; margin-left: 1em; }
					pre { background: #f4f4f4; padding: 4px; margin: 2px 0; }
					b { color: #b00; }
				</style>
			</head>
			<body>
				<h1>Trace</h1>
				<ul><xsl:apply-templates select="call-invocation"/></ul>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="call-invocation">
		<li>
			<span class="sig"><xsl:value-of select="@signature"/></span>
			<xsl:if test="@filename"><span class="file"><xsl:value-of select="@filename"/></span></xsl:if>
			<xsl:if test="@type"><span class="type"><xsl:value-of select="@type"/></span></xsl:if>
			<xsl:if test="@fix"><span class="fix">fix group</span></xsl:if>
			<xsl:if test="@alternate"><span class="fix">alternate fix</span></xsl:if>
			<xsl:apply-templates select="context"/>
			<xsl:if test="call-invocation"><ul><xsl:apply-templates select="call-invocation"/></ul></xsl:if>
		</li>
	</xsl:template>

	<xsl:template match="context"><pre><xsl:apply-templates/></pre></xsl:template>

	<xsl:template match="highlight"><b><xsl:apply-templates/></b></xsl:template>
</xsl:stylesheet>
