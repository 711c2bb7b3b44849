/*
 * Hosts the contact screen: paged contact tabs under a custom toolbar, plus upkeep of a companion
 * app, GridConnect, when the enable_grid flag is on. onCreate binds the views and then builds the
 * toolbar and pager. onResume fetches a JSON manifest, compares its version with the installed
 * GridConnect version stored in Remember, and re-provisions or re-sends a login when needed. The
 * manifest result kept in mUpdate enables installDig, which downloads and launches the installer;
 * the installer's return ends the process. currentTabPosition, tracked by the tab listener,
 * decides which activation errors are toasted.
 */
package com.garderio.voiceping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.garderio.voiceping.adapter.ContactPagerAdapter;
import com.garderio.voiceping.grid.GridIntentFactory;
import com.garderio.voiceping.grid.GridUtils;
import com.garderio.voiceping.grid.event.GridActivationEvent;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.network.JobManager;
import com.garderio.voiceping.views.SlidingTabLayout;
import com.garderio.voiceping.vp.S3Processor;
import com.tumblr.remember.Remember;

import java.io.File;

public class ContactActivity extends BaseActivity {
    private static final String TAG = ContactActivity.class.getSimpleName();

    @InjectView(R.id.act_contact_vp_content) ViewPager mVPContent;
    @InjectView(R.id.act_contact_sliding_tab_layout)SlidingTabLayout mSlidingTabLayout;
    @InjectView(R.id.toolbar) Toolbar mToolbar;
    @InjectView(R.id.toolbar_title) TextView mToolbarTitleTv;

    /**
     * Pager index compared against currentTabPosition in onEventMainThread; activation errors
     * appear only while this page is selected.
     */
    private static final int GRID_TAB_PAGE = 2;

    private ContactPagerAdapter mContactPagerAdapter;
    /**
     * Last manifest result from checkGridConnectUpdate; stays null until a check succeeds, and
     * installDig does nothing while it is null.
     */
    private Update mUpdate;
    /**
     * Updated only by the tab strip listener, which is attached only when the tab strip is shown.
     */
    private int currentTabPosition;

    /**
     * Request code for the installer started by installDig, matched in onActivityResult.
     */
    public static final int INSTALL_DIG_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Must follow setContentView so the views exist, and precede initToolbar and initContent,
        // which use them.
        ButterKnife.inject(this);

        initToolbar();
        initContent();

        currentTabPosition = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the grid feature off, neither the version check nor provisioning runs, so mUpdate
        // stays null and installDig stays inert.
        if (!VoiceOverApplication.getBooleanResource(R.bool.enable_grid)) {
            return;
        }

        // Only starts the manifest fetch; its result arrives later through the listener,
        // independent of the provisioning step below.
        checkGridConnectUpdate();

        // Re-provision after an hour, or when not provisioned / not signed in and GridConnect is installed
        if ((System.currentTimeMillis() - UserDataHelper.getGridProvisioningLastTimestamp()) > DateUtils.HOUR_IN_MILLIS
                || (!GridUtils.isGridProvisioned() || !UserDataHelper.isGridSignedIn()) && GridUtils.isGridConnectInstalled()) {
            // Because && binds tighter than ||, the outer branch runs when more than an hour has
            // passed since the last provisioning timestamp, installed or not, or else only when
            // GridConnect is installed. Inside, a provisioned but signed-out device gets a login
            // broadcast with the stored credentials. An unprovisioned device queues activation. A
            // provisioned, signed-in device does nothing.
            if (GridUtils.isGridProvisioned()) {
                if (!UserDataHelper.isGridSignedIn()) {
                    VoiceOverApplication.getContext().sendBroadcast(GridIntentFactory.getLoginIntent(UserDataHelper.getGridUsername(), UserDataHelper.getGridPassword(), UserDataHelper.getGridBuid()));
                }
            } else {
                JobManager.getInstance().gridActivation();
            }
        }
    }

    @Override
    protected boolean hasBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected boolean isConnectService() {
        return true;
    }

    private void initToolbar() {
        // Set first so the getSupportActionBar calls below configure this toolbar; its own title
        // is hidden and mToolbarTitleTv shows the text instead.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Colour read from Remember under the key equal to the contact string, falling back to the
        // theme colour when nothing is stored.
        mToolbar.setBackgroundColor(Remember.getInt(getString(R.string.contact),
                getResources().getColor(R.color.appThemeColor)));
        mToolbarTitleTv.setText(getString(R.string.contact));
        mToolbarTitleTv.setTextColor(getResources().getColor(R.color.white));
    }

    public void installDig() {
        // mUpdate only gates whether the download runs; the file itself comes from a fixed bucket
        // and key, not from the manifest URL.
        if (mUpdate != null) {
            // Not cancelable, so the spinner stays up until the transfer completes or reports an
            // error.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setMessage("Downloading");
            dialog.show();

            // The app's own folder, which other apps cannot write, so the installer gets the
            // package as it was downloaded.
            File path = getCacheDir();
            // A fixed name, so every download targets the same file.
            final File file = new File(path, "gridconnect.apk");

            S3Processor.getInstance().downloadFromS3(file, "example-grid-connect", "gridconnect.apk", new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only the COMPLETED state starts the installer; progress is not shown because
                    // onProgressChanged is empty.
                    if (state == TransferState.COMPLETED) {
                        // Install APK
                        dialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setData(FileProvider.getUriForFile(VoiceOverApplication.getContext(), "com.garderio.voiceping.fileprovider", file));
                        } else {
                            // Older installers open the file by its path; they may read it, not write it.
                            file.setReadable(true, false);
                            intent.setData(Uri.fromFile(file));
                        }
                        // The result returns to onActivityResult under INSTALL_DIG_REQUEST.
                        startActivityForResult(intent, INSTALL_DIG_REQUEST);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    // Dismissed first so the non-cancelable spinner does not stay over the screen
                    // after a failed download.
                    dialog.dismiss();
                    Log.e(TAG, "Failed to download file.", ex);
                    Toast.makeText(ContactActivity.this, "An error has occurred", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void checkGridConnectUpdate() {
        try {
            // Stored only while GridConnect is installed; otherwise the previously stored code, if
            // any, is what the comparison below uses.
            if (GridUtils.isGridConnectInstalled()) {
                Remember.putInt("gridconnect_current_version_code",
                        getPackageManager()
                                .getPackageInfo("com.smartwalkie.idenptt", 0).versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            VPLog.getInstance().logDefault(TAG, "GridConnect package not found");
        }

        AppUpdaterUtils appUpdaterUtils = new AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.JSON)
                // a setting, so another server can be used; the default is the given address
                .setUpdateJSON(Remember.getString("gridconnect_manifest_url", getString(R.string.gridconnect_manifest_url)))
                .withListener(new AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        // Kept for installDig whether or not an update is available.
                        mUpdate = update;

                        int latestVersionCode = update.getLatestVersionCode();
                        // 21 is the fallback when no code was ever stored, the same value
                        // getCurrentGridConnectVersionCode returns. Example: stored 25 with a
                        // manifest of 27 sets gridconnect_require_update to true; a manifest of 25
                        // or lower sets it to false.
                        int currentVersionCode = Remember.getInt("gridconnect_current_version_code", 21);

                        Log.d(TAG, "current: " + currentVersionCode);
                        Log.d(TAG, "latest: " + latestVersionCode);

                        if (latestVersionCode > currentVersionCode) {
                            Remember.putBoolean("gridconnect_require_update", true);
                        } else {
                            Remember.putBoolean("gridconnect_require_update", false);
                        }

                        // Stored under gridconnect_file_url; installDig does not read it and
                        // downloads from S3 instead.
                        Remember.putString("gridconnect_file_url", update.getUrlToDownload().toString());
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                        // On failure, mUpdate and the stored flags keep their previous values.
                        Utils.showToast(VoiceOverApplication.getContext(),"Sorry! We couldn't check if GRIDConnect has a latest version");
                    }
                });
        appUpdaterUtils.start();
    }

    private void initContent() {
        mContactPagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());
        mVPContent.setAdapter(mContactPagerAdapter);

        // When the tab strip is hidden, no page listener is attached, so currentTabPosition stays
        // 0 and onEventMainThread never shows errors.
        if (!getResources().getBoolean(R.bool.show_contact_tab)) {
            mSlidingTabLayout.setVisibility(View.GONE);
        } else {
            mSlidingTabLayout.setCustomTabView(R.layout.layout_tab_contact, R.id.layout_tab_contact_tv);
            mSlidingTabLayout.setSelectedIndicatorColors(this.getResources().getColor(R.color.appThemeColor));
            mSlidingTabLayout.setViewPager(mVPContent);
            mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentTabPosition = position;
                    LogUtils.LOGV(TAG, "Page changed to:"+position);
                }
            });
        }

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, so extras without it open the first page;
            // a value of 2 opens the page at GRID_TAB_PAGE.
            int tabFragmentPosition = args.getInt("extra_grid_tab_fragment");
            mVPContent.setCurrentItem(tabFragmentPosition);
        }
    }

    /**
     * Returns the installed GridConnect version code. If GridConnect is not installed or the
     * lookup fails, it returns 21, the same fallback the manifest comparison uses.
     */
    private int getCurrentGridConnectVersionCode() {
        if (GridUtils.isGridConnectInstalled()) {
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo("com.smartwalkie.idenptt", 0);
                return pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return 21;
    }

    /**
     * Drops the event unless the page at GRID_TAB_PAGE is selected and the message is non-null and
     * non-empty.
     */
    public void onEventMainThread(GridActivationEvent event) {
        if (currentTabPosition == GRID_TAB_PAGE
                && event.getErrorMessage() != null && !event.getErrorMessage().isEmpty()) {
            Utils.showToast(this, event.getErrorMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VPLog.getInstance().logDefault(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);

        // Runs for any result code, so the process ends whether the install finished or was
        // cancelled; other request codes are only logged.
        if (requestCode == INSTALL_DIG_REQUEST) {
            // Kill the process after returning from the GridConnect installer
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
