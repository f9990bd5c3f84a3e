/*
 * String constants shared by the IaC collector: its category, type and extension-group names, plus
 * the file names, suffixes and extensions it uses to pick infrastructure and secrets-bearing
 * files. Implementing the interface lets those classes use these names unqualified.
 */
package com.hcl.appscan.discovery.iac;

public interface IaCConstants {
	String CATEGORY_IAC = "category.iac";
	String IAC_COLLECTOR = "IaCCollector";
	String IAC = "Infrastructure-As-Code";
	String IAC_EXTGROUP = "iac";
	String DOCKER_FILE = "DockerFile";
	String DOCKER_COMPOSE = "docker-compose";
	String TF_JSON = "tf.json";
	String PS1 = "ps1";
	String DEFAULT_JSON = "default.json";
	String CONFIG_JSON = "config.json";
	String CREDENTIALS_JSON = "credentials.json";
	/**
	 * Used as a prefix together with DOT_JSON as a suffix, so both "appsettings.json" and
	 * "appsettings.Production.json" match.
	 */
	String APPSETTINGS_DOT = "appsettings.";
	String DOT_JSON = ".json";
    String DOT_ENV = ".env";
    String DOT_ENV_PROD = ".env.prod";
    String DOT_ENV_DEV = ".env.dev";
    String DOT_ENV_PRODUCTION = ".env.production";
    String DOT_ENV_DEVELOPMENT = ".env.development";
    String DOT_ENV_LOCAL = ".env.local";
    String DOT_ENV_UAT = ".env.uat";
    String DOT_NPMRC = "npmrc";
}
