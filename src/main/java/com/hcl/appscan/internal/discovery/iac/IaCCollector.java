/*
 * Decides which files under the crawl root become Infrastructure-As-Code scan targets, then hands
 * the accepted files to an IaCStrategy. Message resource files are rejected first. Files that may
 * hold secrets are collected only if secrets scanning or secrets-only mode is on. Terraform JSON,
 * Dockerfile and docker-compose names are always collected, and any other file falls back to the
 * base class check against the "iac" extension group.
 */
package com.hcl.appscan.internal.discovery.iac;

import com.hcl.appscan.discovery.iac.IaCConstants;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.dir.BaseCustomCollector;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class IaCCollector extends BaseCustomCollector implements IaCConstants {
    
	/**
	 * Case-insensitive and matched by find, so both "messages.yml" and "Messages_en.properties"
	 * are rejected before any other rule runs.
	 */
	private Pattern message_file_pattern = Pattern.compile("(?i)messages.*\\.(yaml|yml|properties)$"); //$NON-NLS-1$
	/**
	 * Entries are lowercased so that lookups with the lowercased file name ignore case; only exact
	 * whole names match.
	 */
	private final Set<String> m_secretsFiles = new HashSet<String>(Arrays.asList(DEFAULT_JSON.toLowerCase(), CONFIG_JSON.toLowerCase(), CREDENTIALS_JSON.toLowerCase(), 
																		DOT_ENV.toLowerCase(), DOT_ENV_DEV.toLowerCase(), DOT_ENV_DEVELOPMENT.toLowerCase(), 
																		DOT_ENV_PROD.toLowerCase(), DOT_ENV_PRODUCTION.toLowerCase(), DOT_ENV_LOCAL.toLowerCase(), 
																		DOT_ENV_UAT.toLowerCase())); 
	private final Set<String> m_secretsExtensions = new HashSet<String>(Arrays.asList(PS1.toLowerCase(), DOT_NPMRC.toLowerCase()));
    
	public IaCCollector(File crawlRoot, Set<StringPattern> includes, Set<StringPattern> excludes) {
    	super(crawlRoot, includes, excludes);
    }
    
	@Override
    public String getType(){
		return IAC_COLLECTOR;
    }

    @Override
	protected String getFileExtensionSetName() {
        return IAC_EXTGROUP;
    }

    @Override
    protected ScanTargetStrategy getScanTargetStrategy(ScanTargetStrategy parentStrategy) {
		// The parent strategy is ignored; the new strategy is built from the crawl root and the
		// files this collector gathered.
		return new IaCStrategy(getCrawlRoot(), getScanFiles());
	}

    @Override
	protected boolean acceptFile(File file){
		if (message_file_pattern.matcher(file.getName()).find()){
                return false;
            }
        String fileName = file.getName().toLowerCase();
        String extension = FileUtil.getFileExtension(file).toLowerCase();
        // Secrets-bearing files are only collected when secrets scanning is on
        if( m_secretsFiles.contains(fileName) || m_secretsExtensions.contains(extension) || isAppsettingsFile(file)){
            // Returning here means secrets-bearing files never reach the base extension check,
            // even if their extension is in the group.
            return  SystemUtil.isSecretsScanningEnabled() || SystemUtil.isSecretsOnly();
        }
        else if(file.getName().toLowerCase().endsWith(TF_JSON) || file.getName().equalsIgnoreCase(DOCKER_FILE) || 
            file.getName().equalsIgnoreCase(DOCKER_COMPOSE)){
                return true;
            }
        return super.acceptFile(file);
    }
    private boolean isAppsettingsFile(File file){
        return file.getName().toLowerCase().startsWith(APPSETTINGS_DOT) && file.getName().toLowerCase().endsWith(DOT_JSON);
    }
}
