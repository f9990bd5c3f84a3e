<?xml version="1.0" encoding="UTF-8"?>
<Builder name="Default Tomcat JSP Compiler" type="com.ibm.appscan.internal.discovery.tomcat.compilers.TomcatJSPCompilerDefinition">
	<Property name="version" value="default"/>
</Builder>
