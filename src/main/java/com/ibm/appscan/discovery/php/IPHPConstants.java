package com.ibm.appscan.discovery.php;

/**
 * Constants shared by the PHP discovery classes, which implement this interface to use the names
 * unqualified.
 */
public interface IPHPConstants {

	/**
	 * Scan type PHP.
	 */
	public static final String PHP = "php"; //$NON-NLS-1$

	/**
	 * Collector category PHP.
	 */
	public static final String CATEGORY_PHP = "category.php"; //$NON-NLS-1$

	/**
	 * It indicates a Zend Framework application.
	 */
	public static final String BOOTSTRAP_PHP = "application/Bootstrap.php"; //$NON-NLS-1$

	/**
	 * It usually indicates a ZF-MVC application.
	 */
	public static final String PUBLIC_INDEX_PHP = "public/index.php"; //$NON-NLS-1$
	
	/**
	 * Another candidate besides 'public/index.php' to indicate a Zend Framework apllication.
	 */
	public static final String PUBLIC_HTML_INDEX_PHP = "public_html/index.php"; //$NON-NLS-1$
	
	/**
     * It usually indicates a Yii application.
     */
    public static final String YII_INDEX_PHP = "frontend/www/index.php"; //$NON-NLS-1$
    
    /**
     * The collector lowercases file names before matching this suffix, but the strategy factory's
     * directory test matches it case-sensitively.
     */
    public static final String PHP_EXTENSION = ".php"; //$NON-NLS-1$
	/**
	 * Collector extension PHP3.
	 */
	public static final String PHP3_EXTENSION = ".php3"; //$NON-NLS-1$

	/**
	 * Collector extension PHP4.
	 */
	public static final String PHP4_EXTENSION = ".php4"; //$NON-NLS-1$

	/**
	 * Collector extension PHP5.
	 */
	public static final String PHP5_EXTENSION = ".php5"; //$NON-NLS-1$

	/**
	 * Collector extension PHP6.
	 */
	public static final String PHP6_EXTENSION = ".php6"; //$NON-NLS-1$

	/**
	 * Collector extension PHP7.
	 */
	public static final String PHP7_EXTENSION = ".php7"; //$NON-NLS-1$

	/**
	 * Collector extension PHTM.
	 */
	public static final String PHTM_EXTENSION = ".phtm"; //$NON-NLS-1$

	public static final String PHPS_EXTENSION = ".phps"; //$NON-NLS-1$
	
	/**
	 * Collector extension INC.
	 */
	public static final String INC_EXTENSION = ".inc"; //$NON-NLS-1$
}
