/*
 * Jackson-mapped holder for a key and its expiry, from JSON Key and ExpiresAt.
 */
package com.ibm.appscan.saas.external.agentservice.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PresenceKey {
    @JsonProperty("Key") public String key;
    @JsonProperty("ExpiresAt")public Date expiresAt;
}
