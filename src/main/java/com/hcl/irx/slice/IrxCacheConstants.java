/*
 * Shared names and numbers for the slicer caches: version numbers mixed into cache keys, system
 * property names that relocate, limit or clear a cache, the digest algorithm name, fixed directory
 * and file names under the cache root, and setting name strings. The interface holds only
 * constants, and classes pick them up by implementing it, as IrxCache does.
 */
package com.hcl.irx.slice;

public interface IrxCacheConstants {
	/**
	 * Hashed into every minor-cache key as four bytes, so raising it makes all existing entries
	 * unreachable without deleting them.
	 */
	public static final int IRX_MINOR_CACHE_VERSION = 3;
	public static final int IRX_RESULT_CACHE_VERSION = 3;

	/**
	 * System property naming a root directory, used only when that path already exists; otherwise
	 * the user.home property supplies the root.
	 */
	public static final String IRX_MINOR_CACHE_HOME = "IRX_MINOR_CACHE_HOME";
	public static final String IRX_MINOR_CACHE_CLEAR_ALL = "IRX_MINOR_CACHE_CLEAR_ALL";
	public static final String IRX_MINOR_CACHE_MAX_COUNT = "IRX_MINOR_CACHE_MAX_COUNT";
	public static final String IRX_MINOR_CACHE_SPACE = "IRX_MINOR_CACHE_SPACE";
	public static final String IRX_CACHE_AZURE_URL = "IRX_CACHE_AZURE_URL";
	public static final String IRX_MINOR_CACHE_NEXUS_URL = "IRX_MINOR_CACHE_NEXUS_URL";
	public static final String IRX_MINOR_CACHE_NEXUS_USERNAME = "IRX_MINOR_CACHE_NEXUS_USERNAME";
	public static final String IRX_MINOR_CACHE_NEXUS_PASSWORD = "IRX_MINOR_CACHE_NEXUS_PASSWORD";
	public static final String IRX_MINOR_CACHE_NEXUS_REPO = "IRX_MINOR_CACHE_NEXUS_REPO";

	public static final String IRX_MINOR_CACHE_NEXUS_DEFAULT_REPO = "ExampleRepo";
	
	public static final String CONTENT_TYPE = "Content-Type";

	public static final String IRX_RESULT_CACHE_HOME = "IRX_RESULT_CACHE_HOME";
	public static final String IRX_RESULT_CACHE_SPACE = "IRX_RESULT_CACHE_SPACE";
	public static final String IRX_RESULT_CACHE_MAX_COUNT = "IRX_RESULT_CACHE_MAX_COUNT";
	public static final String IRX_RESULT_CACHE_CLEAR_ALL = "IRX_RESULT_CACHE_CLEAR_ALL";

	/**
	 * Passed to MessageDigest.getInstance for both the cache key and each classpath jar's hash,
	 * giving 32-byte digests.
	 */
	public static final String CRYPTO_ALGORITHM = "SHA-256";
	public static final String USER_HOME = "user.home";
	/**
	 * Together with IRX_CACHE, forms the cache directory <root>/.appscan/irx_cache.
	 */
	public static final String DOT_APPSCAN = ".appscan";
	public static final String DOT_TARGET_INFO = ".targetinfo";
	public static final String IRX_CACHE = "irx_cache";
	public static final String IRX_RESULT_CACHE = "irx_result_cache";
	/**
	 * Matched as a path suffix against each file in the settings directory while a key is being
	 * built.
	 */
	public static final String APSETTINGS = "apsettings";
	
	public static final String CAN_WAFL_GEN_SETTING = "can_wafl_gen";
	public static final String DEEP_FIELD_TRACKING_SETTING = "deep_field_tracking";
	public static final String AUTOMATIC_CALLBACK_SETTING = "automatic_callback_markup";
	public static final String AUTOMATIC_PROPAGATOR_MARKUP_SETTING = "automatic_propagator_markup";
	public static final String PRUNE_IF_TAINTED_SETTING = "prune_if_tainted";
	public static final String LOG_SOURCES_FOR_ROOT_SETTING = "log_sources_for_root";
	public static final String NO_INLINE_VALIDATION_SETTING = "no_inline_validation";
	public static final String SUPPRESS_PROC_REST_ERROR_SETTING = "suppress_processing_restricted_errors";
	public static final String ACCUMULATE_TAINT_IN_FIELDS_SETTING = "accumulate_taint_in_fields";
	public static final String SHOW_TAINT_PROPAGATORS_SETTING = "show_taint_propagators";
	public static final String REACHABLE_SINGLE_STD_OVERRIDE_SETTING = "reachable_single_std_override";
	public static final String PROCESS_SECURITY_ANNOTATIONS_SETTING = "process_security_annotations";
	public static final String VALIDATION_FLOW_AWARE_SETTING = "validation_flow_aware";
	public static final String PROTOTYPICAL_TRACES_SETTING = "prototypical_traces";
	public static final String IPVA_PRUNE_SIZE_SETTING = "ipva_prune_size";
	public static final String IPVA_MAX_PRUNE_SIZE_SETTING = "ipva_max_prune_size";
	public static final String ADJUST_PRUNE_SIZE_THRESHOLD_SETTING = "adjust_prune_size_threshold";
	public static final String VIRTUAL_CALL_TARGET_COUNT_SETTING = "virtual_call_target_count";
	public static final String VIRTUAL_CALL_AUTO_CALLBACK_THRESHOLD_SETTING = "virtual_call_auto_callback_threshold";
	public static final String CMA_COMPUTE_LIMIT_SETTING = "cma_compute_limit";	
	public static final String IPVA_TIME_LIMIT_SETTING = "ipva_time_limit";
}
