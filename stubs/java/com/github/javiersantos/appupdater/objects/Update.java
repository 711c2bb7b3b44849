// Stand-in for AppUpdater's Update: the latest version read from the update file.
package com.github.javiersantos.appupdater.objects;

import java.net.URL;

public class Update {
    private final Integer latestVersionCode;
    private final URL urlToDownload;

    public Update(Integer latestVersionCode, URL urlToDownload) {
        this.latestVersionCode = latestVersionCode;
        this.urlToDownload = urlToDownload;
    }

    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public URL getUrlToDownload() {
        return urlToDownload;
    }
}
