/*
 * Uploads and downloads files through Amazon S3 using one lazily created instance. The constructor
 * starts a background handler thread, then builds the S3 client, then wraps that client in a
 * TransferUtility. setUpS3Client chooses between a custom endpoint with basic credentials and
 * path-style access, or AWS with Cognito credentials, and records the choice in a flag that later
 * selects the bucket. Each upload posts a delayed message holding its transfer id, and the handler
 * thread cancels that transfer if the message is not removed within 30 seconds.
 */
package com.garderio.voiceping.vp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.LoginCredentialsHelper;

import java.io.File;

public class S3Processor {

    public static final String AWS_IMG_BUCKET = "voiceping-img-msg-production";
    public static final String AWS_GRIDCONNECT_BUCKET = "voiceping-grid-connect";
    public static final String INTRANET_IMG_BUCKET = "voiceping-img-msg-staging";
    private static final String TAG = S3Processor.class.getSimpleName();
    private static S3Processor mInstance;
    private static final String COGNITO_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Each upload gets 30 seconds to reach a terminal state or report an error before it is
     * cancelled.
     */
    private static final long TIMEOUT_IN_MILLIS = 30000L;
    private static final int WHAT_STOP_UPLOADING = 1;
    private Context mContext;
    private AmazonS3 mAmazonS3;
    private TransferUtility mTransferUtility;
    private Handler mTimeoutHandler;
    private HandlerThread mTimeoutHandlerThread;
    /**
     * True only while the client points at the custom endpoint; both transfer methods then use
     * INTRANET_IMG_BUCKET.
     */
    private boolean mIsUsingCustomS3Endpoint;

    public static S3Processor getInstance() {
        if (mInstance == null){
            mInstance = new S3Processor();
        }
        return mInstance;
    }

    /**
     * The client must exist before setUpTransferUtility, because the utility is built from
     * mAmazonS3.
     */
    private S3Processor() {
        mContext = VoiceOverApplication.getInstance().getApplicationContext();
        initHandler();
        setUpS3Client();
        setUpTransferUtility();
    }

    /**
     * handleMessage runs on the background thread, so a timeout cancel never waits on the caller's
     * thread.
     */
    private void initHandler() {
        mTimeoutHandlerThread = new HandlerThread("S3TimeoutHandlerThread");
        mTimeoutHandlerThread.start();
        mTimeoutHandler = new Handler(mTimeoutHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_STOP_UPLOADING:
                        LogUtils.LOGI("ImageMsg", "S3Processor upload timeout");
                        // msg.obj holds the Integer set by uploadToS3, and the cast unboxes it to
                        // the id that cancel expects.
                        int transferId = (int) msg.obj;
                        mTransferUtility.cancel(transferId);
                        break;
                }
            }
        };
    }

    /**
     * The TransferUtility keeps the client it was built with, so after calling this again,
     * setUpTransferUtility must also be called for transfers to use the new client.
     */
    public void setUpS3Client() {

        mAmazonS3 = null;

        VPLog.getInstance().logDefault(TAG, "login info: S3: " + LoginCredentialsHelper.Companion.getCustomS3());

        // Any non-empty custom S3 value switches to that endpoint, and an empty one falls back to
        // AWS.
        if (LoginCredentialsHelper.Companion.getCustomS3().length() > 0){

            BasicAWSCredentials credentials = new BasicAWSCredentials("YOUR_ACCESS_KEY","YOUR_SECRET_KEY");
            ClientConfiguration clientConfig = new ClientConfiguration();
            mAmazonS3 = new AmazonS3Client(credentials, clientConfig);
            mAmazonS3.setEndpoint(LoginCredentialsHelper.Companion.getCustomS3());

            S3ClientOptions clientOptions = new S3ClientOptions();
            // Path-style access puts the bucket name in the URL path instead of the host name.
            clientOptions.setPathStyleAccess(true);

            mAmazonS3.setS3ClientOptions(clientOptions);
            mIsUsingCustomS3Endpoint = true;

            VPLog.getInstance().logDefault(TAG,"using custom s3");

        } else {
            // The identity pool region, AP_NORTHEAST_1, is set separately from the bucket region
            // set below.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    mContext,
                    COGNITO_ID,
                    Regions.AP_NORTHEAST_1
            );

            mAmazonS3 = new AmazonS3Client(credentialsProvider);

            // Set the region of your S3 bucket
            mAmazonS3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));

            mAmazonS3.setS3ClientOptions(new S3ClientOptions());
            mIsUsingCustomS3Endpoint = false;

            VPLog.getInstance().logDefault(TAG,"using aws");
        }
    }

    public void setUpTransferUtility() {
        mTransferUtility = new TransferUtility(mAmazonS3, mContext);
    }

    /**
     * The instance stays alive after this call, and a later upload starts a fresh handler thread
     * through initHandler.
     */
    public void onDestroy(){

        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeMessages(WHAT_STOP_UPLOADING);
            mTimeoutHandler = null;
        }

        if (mTimeoutHandlerThread != null){
            mTimeoutHandlerThread.quit();
            mTimeoutHandlerThread = null;
        }

    }

    public void uploadToS3(File fileToUpload, String awsFilePath, @NonNull final TransferListener listener) {

        String bucketName = AWS_IMG_BUCKET;
        if (mIsUsingCustomS3Endpoint){
            bucketName = INTRANET_IMG_BUCKET;
        } else {
            bucketName = AWS_IMG_BUCKET;
        }

        // The transfer is queued before the timeout is posted, because the message needs the
        // observer's id.
        final TransferObserver transferObserver = mTransferUtility.upload(bucketName, awsFilePath, fileToUpload);
        Message message = Message.obtain();
        message.what = WHAT_STOP_UPLOADING;
        final Integer transferId = transferObserver.getId();
        message.obj = transferId;
        // The handler can be null after onDestroy, so it is recreated here.
        if (mTimeoutHandler == null) {
            initHandler();
        }
        mTimeoutHandler.sendMessageDelayed(message, TIMEOUT_IN_MILLIS);
        // A local copy keeps the listener removing messages from the handler it posted to, even if
        // onDestroy later nulls the field.
        final Handler timeoutHandler = mTimeoutHandler;

        transferObserver.setTransferListener(new TransferListener(){
            @Override
            public void onStateChanged(int id, TransferState state) {
                // A timeout cancel also arrives here as CANCELED, after its message has already
                // been delivered.
                if (state == TransferState.COMPLETED || state == TransferState.CANCELED || state == TransferState.FAILED) {
                    LogUtils.LOGI("ImageMsg", "S3Processor upload stop handler at state: " + state);
                    // removeMessages compares obj by identity, and transferId is the same Integer
                    // object stored in message.obj, so only this upload's timeout is removed.
                    timeoutHandler.removeMessages(WHAT_STOP_UPLOADING, transferId);
                }
                listener.onStateChanged(id, state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                LogUtils.LOGI("ImageMsg", "S3Processor upload stop handler at error");
                //no need to send another error message if an error occured already
                timeoutHandler.removeMessages(WHAT_STOP_UPLOADING, transferId);
                listener.onError(id, ex);
            }
        });
    }

    /**
     * No timeout is applied to downloads, and on the custom endpoint the bucket argument is
     * replaced by INTRANET_IMG_BUCKET.
     */
    public void downloadFromS3(File fileToDownload, String bucket, String s3FilePath, @NonNull TransferListener listener) {

        String bucketName = bucket;
        if (mIsUsingCustomS3Endpoint){
            bucketName = INTRANET_IMG_BUCKET;
        }

        TransferObserver transferObserver = mTransferUtility.download(bucketName, s3FilePath, fileToDownload);
        transferObserver.setTransferListener(listener);
    }

}
