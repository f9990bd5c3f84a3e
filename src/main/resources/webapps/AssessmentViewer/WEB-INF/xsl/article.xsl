<?xml version="1.0" encoding="UTF-8"?>
<!-- The article page of ArticleServlet: root/dictionary/item[@id] (labels) and root/article. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:variable name="dict" select="/root/dictionary"/>

	<xsl:template match="/root">
		<xsl:apply-templates select="article"/>
	</xsl:template>

	<xsl:template match="article">
		<html>
			<head>
				<meta charset="UTF-8"/>
				<title><xsl:value-of select="name"/></title>
				<style>
					body { font-family: sans-serif; font-size: 14px; max-width: 50em; }
					h2 { font-size: 16px; margin-top: 1.5em; }
				</style>
			</head>
			<body>
				<h1><xsl:value-of select="name"/></h1>
				<h2><xsl:value-of select="$dict/item[@id='description']"/></h2>
				<div><xsl:copy-of select="testDescriptionMixed/node()"/></div>
				<xsl:if test="testTechnicalDescriptionMixed">
					<h2><xsl:value-of select="$dict/item[@id='mitigation']"/></h2>
					<div><xsl:copy-of select="testTechnicalDescriptionMixed/node()"/></div>
				</xsl:if>
				<xsl:if test="securityRisks/securityRisk">
					<h2><xsl:value-of select="$dict/item[@id='securityRisks']"/></h2>
					<ul><xsl:for-each select="securityRisks/securityRisk"><li><xsl:value-of select="."/></li></xsl:for-each></ul>
				</xsl:if>
				<xsl:if test="xfid/link | owasp/ref">
					<h2><xsl:value-of select="$dict/item[@id='references']"/></h2>
					<ul>
						<xsl:for-each select="xfid/link">
							<li><xsl:value-of select="$dict/item[@id='xforce']"/>: <a href="{@target}"><xsl:value-of select="."/></a></li>
						</xsl:for-each>
						<xsl:for-each select="owasp/ref">
							<li><xsl:value-of select="$dict/item[@id='owasp']"/>: <xsl:value-of select="."/></li>
						</xsl:for-each>
					</ul>
				</xsl:if>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
