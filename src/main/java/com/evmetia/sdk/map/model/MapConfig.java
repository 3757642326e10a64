/*
 * Holds the four values that configure the map engine: a numeric secret, a configuration file
 * name, a license URL and a version string. The constructor sets all four together, and each stays
 * changeable through its setter without any validation.
 */
package com.evmetia.sdk.map.model;

public class MapConfig {

    private long secret;

    private String configurationFile;

    private String licenseURL;

    private String version;

    public MapConfig(long secret, String configurationFile, String licenseURL, String version) {
        this.secret = secret;
        this.configurationFile = configurationFile;
        this.licenseURL = licenseURL;
        this.version = version;
    }

    public long getSecret() {
        return secret;
    }

    public void setSecret(long secret) {
        this.secret = secret;
    }

    public String getConfigurationFile() {
        return configurationFile;
    }

    public void setConfigurationFile(String configurationFile) {
        this.configurationFile = configurationFile;
    }

    public String getLicenseURL() {
        return licenseURL;
    }

    public void setLicenseURL(String licenseURL) {
        this.licenseURL = licenseURL;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
