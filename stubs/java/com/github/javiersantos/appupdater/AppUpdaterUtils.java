// Stand-in for AppUpdater's AppUpdaterUtils: reads the update JSON in the background and reports it.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AppUpdaterUtils {
    private final Context context;
    private UpdateFrom updateFrom;
    private String updateJson;
    private UpdateListener listener;

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils setUpdateJSON(String url) {
        this.updateJson = url;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try (InputStream in = new URL(updateJson).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    return new Update(json.getInt("latestVersionCode"), new URL(json.getString("url")));
                } catch (IOException e) {
                    return AppUpdaterError.NETWORK_NOT_AVAILABLE;
                } catch (JSONException e) {
                    return AppUpdaterError.JSON_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Update) {
                    Update update = (Update) result;
                    listener.onSuccess(update, update.getLatestVersionCode() > installedVersionCode());
                } else {
                    listener.onFailed((AppUpdaterError) result);
                }
            }
        }.execute();
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
