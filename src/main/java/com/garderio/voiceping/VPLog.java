/*
 * Writes timestamped event lines to a daily text log file in the app's external files directory,
 * and removes the file from seven days earlier each time a new day's file is created. Callers use
 * the singleton: each entry is formatted by createLogContent and written by appendLog. Several
 * entry points go through logDefault, which also tags the event with a commit-hash string resource
 * and echoes the entry to logcat. logMessage chooses a log format from an incoming message's type,
 * and writeDBToSD copies the app's SQLite database to external storage and reports the result in a
 * toast.
 */
package com.garderio.voiceping;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.Message;
import com.garderio.voiceping.vp.constant.ConnectionState;
import com.garderio.voiceping.vp.constant.MessageType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Instance methods keep no per-instance state; the log path and date formatter are static and
 * shared by all callers.
 */
public class VPLog {

    /**
     * Passed as the isConnect argument of logConnectionState to choose between the "Connect" and
     * "Disconnect" entry forms.
     */
    public final static boolean IS_CONNECTED = true;

    public final static String LOG_FILE_NAME = "VoiceOverLogFile";
    public final static boolean IS_DISCONNECTED = false;
    private static VPLog mInstance;
    private static String logFilePath;
    /**
     * Gates only logMessage; the other logging methods write regardless of this flag.
     */
    private static final Boolean FLAG_CAN_LOG = true;
    public static final String TAG = "VPLog";
    private static final boolean IS_START_TALKING = true;
    private static final boolean IS_STOP_TALKING = !IS_START_TALKING;

    /**
     * Shared by both createLogContent overloads, which synchronize on it. SimpleDateFormat is not
     * thread-safe, and concurrent format calls could corrupt its output. It uses the device time
     * zone and omits the year, unlike the GMT+8 file-name dates.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Lazily creates the single instance; the synchronized modifier keeps concurrent first calls
     * from building two instances.
     */
    public static synchronized VPLog getInstance() {
        if (mInstance == null) {
            mInstance = new VPLog();
        }
        return mInstance;
    }

    /**
     * Synchronized, so concurrent callers never interleave within a line. The file is chosen per
     * call, so entries switch to a new file as soon as the GMT+8 date changes.
     */
    private synchronized void appendLog(String msg) {
        SimpleDateFormat daily = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat hourly = new SimpleDateFormat("yyyyMMddHH");
        daily.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        hourly.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String currentDate = daily.format(new Date());
        String currentHourly = hourly.format(new Date());

        try {
            // The name is LOG_FILE_NAME followed by the yyyyMMdd date and ".txt", so each GMT+8
            // calendar day gets its own file.
            File file = new File(VoiceOverApplication.getInstance().getExternalFilesDir(null), LOG_FILE_NAME + currentDate + ".txt");
            if (!file.exists()) {
                // Cleanup runs only when this call creates the file, which is normally the first
                // write of a day. If a day's file already exists, nothing is deleted.
                boolean isNewFileCreated = file.createNewFile();
                if (isNewFileCreated) {
                    //  delete 7 days ago file
                    delete7DaysAgoFile(VoiceOverApplication.getContext(), currentDate);
                }
            }
            // Updated on every successful path resolution, so getLogFilePath reflects the newest
            // day written in this process.
            logFilePath = file.getAbsolutePath();

            long threadId = Thread.currentThread().getId();
            // Append mode keeps earlier lines, and the writer is reopened and closed on every
            // entry. The thread id suffix helps separate entries from concurrent threads.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            try {
                writer.write(msg + " |T:" + threadId + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            LogUtils.LOGV(TAG, "VPLog appendLog exception: " + e.toString() + " with message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Produces "<MM-dd HH:mm:ss.SSS>_<event> <description>". For example, event "Disconnect" with
     * description "timeout" gives the formatted time, then "_Disconnect timeout".
     */
    private String createLogContent(String event, long timeStamp, String description) {
        synchronized (sdf) {
            return sdf.format(new Date(timeStamp)) + "_" + event + " " + description;
        }
    }

    /**
     * Same layout as the String overload, except an underscore rather than a space separates the
     * event from the number.
     */
    private String createLogContent(String event, long timeStamp, int description) {
        synchronized (sdf) {
            return sdf.format(new Date(timeStamp)) + "_" + event + "_" + description;
        }
    }

    /**
     * The timestamp is the moment of logging, not a time carried in the message. The event name is
     * the type's name: talk start and stop record sender and receiver, acknowledgement types
     * record AckIds, Text records the content, and any type without a case writes nothing.
     */
    public void logMessage(Message receivedMessage) {
        if (FLAG_CAN_LOG) {

            String event;
            long timestamp = System.currentTimeMillis();

            event = MessageType.intToMessageType(receivedMessage.messageType).getName();
            switch (MessageType.intToMessageType(receivedMessage.messageType)) {
                case StartTalking:
                    logStartOrStopTalking(event, timestamp, receivedMessage);
                    break;
                case StopTalking:
                    logStartOrStopTalking(event, timestamp, receivedMessage);
                    break;
                case AckStart:
                    logDefault(event, timestamp);
                    break;
                case ACK_START_FAIL:
                    logDefault(event, timestamp);
                    break;
                case DuplicateLogin:
                    logDefault(event, timestamp);
                    break;
                case Update_channel:
                    logDefault(event, timestamp);
                    break;
                case Delete_channel:
                    logDefault(event, timestamp);
                    break;
                case Update_user:
                    logDefault(event, timestamp);
                    break;
                case Delete_user:
                    logDefault(event, timestamp);
                    break;
                case Offline_message:
                    logDefault(event, timestamp, receivedMessage.offlineMessage);
                    break;
                case AckEnd:
                    logDefault(event, timestamp, "AckIds: " + receivedMessage.ackIds);
                    break;
                case delivered_message:
                    logDefault(event, timestamp, "AckIds: " + receivedMessage.ackIds);
                    break;
                case read_message:
                    logDefault(event, timestamp, "AckIds: " + receivedMessage.ackIds);
                    break;
                case Text:
                    logDefault(event, timestamp, receivedMessage.content);
                    break;
                case ack_text:
                    logDefault(event, timestamp, receivedMessage.ackIds);
                    break;

                default:
                    // other message types are not logged
                    break;

            }
        }
    }

    /**
     * A group message uses the channel id and a private message uses the receiver id. Any other
     * channel type keeps -1. For example, sender 5 speaking on group channel 12 gives "5_12_"
     * followed by the channel type. This path skips logDefault, so there is no commit-hash tag and
     * no logcat output.
     */
    private void logStartOrStopTalking(String event, long timestamp, Message receivedMessage) {
        int receiverId = -1;
        if (receivedMessage.channelType == ChannelType.Group_type.getType()) {
            receiverId = receivedMessage.receiveChannelId;
        } else if (receivedMessage.channelType == ChannelType.Private_type.getType()) {
            receiverId = receivedMessage.receiveId;
        }
        String description = receivedMessage.senderUserId + "_" + receiverId + "_" + receivedMessage.channelType;
        String logContent = createLogContent(event, timestamp, description);
        VPLog.getInstance().appendLog(logContent);
    }

    /**
     * A connect entry goes through logDefault and therefore gets the commit hash and a logcat
     * echo. A disconnect entry is written to the file only.
     */
    public void logConnectionState(boolean isConnect, String reason) {
        long timestamp = System.currentTimeMillis();
        if (isConnect) {
            logDefault("Connect", timestamp, reason);
        } else {
            String logContent = createLogContent("Disconnect", timestamp, reason);
            appendLog(logContent);
        }
    }

    /*
    Event example: "MessageName"
    Timestamp: current time in ms
    Description: "UserID: " + UserId
         */
    public void logDefault(String event, long timestamp) {
        // Uses the current user id as the description, for message types that carry no payload
        // worth logging.
        logDefault(event, timestamp, "UserID: " + UserDataHelper.getUserId());
    }

    public void logDefault(String event, long timestamp, String description) {
        // The hash is appended to the event name, so the file entry reads "<time>_<event>_<hash>
        // <description>".
        String gitCommitCode = VoiceOverApplication.getStringResource(R.string.git_commit_hash);
        String logContent = createLogContent(event + "_" + gitCommitCode, timestamp, description);
        appendLog(logContent);

        // When both values are present, the event and hash form the logcat tag. Otherwise a
        // labelled fallback is used so a null event or description still shows up readably.
        if (event != null && description != null) {
            Log.i(event + " " + gitCommitCode, description);
        } else {
            Log.i("event:  " + gitCommitCode + " " + event, "description: " + description);
        }
    }

    /*
    use the current timeStamp.
     */
    public void logDefault(String event, String description) {
        long timestamp = System.currentTimeMillis();
        logDefault(event, timestamp, description);
    }

    /**
     * Stays null until appendLog has run at least once in this process.
     */
    public String getLogFilePath() {
        return logFilePath;
    }

    public void logConnectionChecking(ConnectionState state) {
        String event = "ConnectionState";
        long timestamp = System.currentTimeMillis();
        String description = "" + state;

        String content = createLogContent(event, timestamp, description);
        // The surrounding asterisks make connection-state lines stand out in the file. Like
        // disconnects, they get no commit hash and no logcat echo.
        appendLog("**" + content + "**");
    }

    public void writeDBToSD(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            String DB_PATH;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Derives the databases directory by replacing "files" in the app's files path.
                // Older versions build it from the files directory's parent instead.
                DB_PATH = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
            } else {
                DB_PATH = context.getFilesDir().getParent() + "/databases/";
            }

            if (sd.canWrite()) {
                String currentDBPath = "voiceping.sqlite";
                // Suffixes the name with whole seconds since the epoch, so exports made in
                // different seconds never overwrite each other.
                String backupDBPath = "voiceping" + (System.currentTimeMillis() / 1000) + ".sqlite";
                File currentDB = new File(DB_PATH, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try {
                            // Copies the whole source from position 0. The nested finally blocks
                            // close the destination before the source, even when the transfer
                            // throws.
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }

                    Toast.makeText(context, "DB exported successfully " + backupDB.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } else {
                    // A missing database and unwritable storage both show this same message.
                    Toast.makeText(context, "Couldn't write DB", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "Couldn't write DB", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure is reported through Utils.notifyException and shown to the user with the
            // exception message, instead of being rethrown.
            Utils.notifyException(e, "VPLog writeDBToSD Exception: " + e.toString() + " with message: " + e.getMessage());
            Toast.makeText(context, "Couldn't write DB - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses timeNow as a GMT+8 yyyyMMdd date; on a parse error it falls back to the current time.
     * It then subtracts seven days with Calendar, so month and year boundaries roll over: a day 10
     * gives day 3. Only the file for exactly that day is targeted, so files left over from skipped
     * days are not removed.
     */
    public boolean delete7DaysAgoFile(Context context, String timeNow) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(timeNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertedDate);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        Date sevenDaysAgo = calendar.getTime();
        String sevenDaysAgoFormatted = dateFormat.format(sevenDaysAgo);

        final File dir = context.getExternalFilesDir(null);
        final File toBeDeletedFile = new File(dir, LOG_FILE_NAME + sevenDaysAgoFormatted + ".txt");
        if (toBeDeletedFile.exists()) {
            // Returns true only if the file existed and was deleted.
            return toBeDeletedFile.delete();
        }
        return false;
    }
}
