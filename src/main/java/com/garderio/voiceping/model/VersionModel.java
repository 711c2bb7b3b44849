/*
 * Holds one version record read from JSON (build, version, distribution, download link, platform)
 * and rates the running app's version against it. compareVersion first requires the record's
 * distribution to match the app's. It then requires both version strings to have three
 * dot-separated parts and compares them part by part as integers.
 */
package com.garderio.voiceping.model;

import com.google.gson.annotations.SerializedName;
import com.garderio.voiceping.Utils;

public class VersionModel {


    /**
     * Negative codes say why no comparison was made, and positive codes are outcomes; OLDER and
     * NEWER describe the running app relative to the server record.
     */
    public static final int SERVER_INVAID = -1;
    public static final int CURRENT_INVALID = -2;
    public static final int DISTRIBUTION_INVALID = -3;
    public static final int OLDER = 1;
    public static final int EQUAL = 2;
    public static final int NEWER = 3;




    private String build;
    private String version;
    private String distribution;

    /**
     * Gson fills this field from the JSON key download_url.
     */
    @SerializedName("download_url")
    private String downloadUrl;

    private String platform;

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }








    public static int compareVersion(VersionModel versionModel){

        int result = NEWER;
        String distributiontype = Utils.getDistributionType();
        // Only the app's side is lowercased, so a server distribution with any upper-case letter
        // never matches, and a null one fails here too.
        if(!distributiontype.toLowerCase().equals(versionModel.getDistribution())){
            result =  DISTRIBUTION_INVALID;
        } else {

            String[] currentVersion = Utils.getVersionName().split("\\.");
            if (currentVersion.length != 3) {
                result = CURRENT_INVALID;
            } else {

                String[] serverVersion = versionModel.getVersion().split("\\.");
                if (serverVersion.length != 3) {
                    result = SERVER_INVAID;
                } else {

                    // Identical strings return EQUAL before any part is parsed.
                    if (Utils.getVersionName().equals(versionModel.getVersion())) {
                        result = EQUAL;
                    } else {

                        int current = 0;
                        int server = 0;
                        // Stops at the first part that differs: app 1.4.0 against server 1.10.2
                        // stops at 4 vs 10 and gives OLDER, while app 2.0.0 against server 1.9.9
                        // stops at 2 vs 1 and keeps NEWER.
                        for (int index = 0; index < currentVersion.length; index++) {
                            // A part that is not an integer makes that side's version invalid.
                            try {
                                current = Integer.parseInt(currentVersion[index]);
                            } catch (NumberFormatException e) {
                                return CURRENT_INVALID;
                            }
                            try {
                                server = Integer.parseInt(serverVersion[index]);
                            } catch (NumberFormatException e) {
                                return SERVER_INVAID;
                            }
                            if (current != server) {
                                break;
                            }
                        }
                        // If no part differs, as with 1.02.3 against 1.2.3, current equals server
                        // and the result is OLDER.
                        if (current <= server) {
                            result = OLDER;
                        }
                    }
                }
            }
        }
        return result;



    }
}
