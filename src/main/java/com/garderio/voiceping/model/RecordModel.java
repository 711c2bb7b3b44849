/*
 * ORMLite-mapped history record for one message, which can be audio, text, image or interactive
 * text. It tracks sender-side and receiver-side progress in separate step fields, and a read flag
 * that the step setters and toMessage update. toMessage turns the record into a Message for
 * playback and reads a Base64 payload from its file when the content is neither text nor
 * "audio/mp4". Image messages are stored as text whose content is IMAGE_MESSAGE_PREFIX followed by
 * an S3 key. Stored filenames may carry a timestamp prefix, which getFilename removes again.
 */
package com.garderio.voiceping.model;

import android.content.Context;
import android.util.Base64;

import com.j256.ormlite.field.DatabaseField;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.TimingLogHelper;
import com.garderio.voiceping.vp.constant.MessageType;

import java.io.File;
import java.io.IOException;

public class RecordModel {

	@DatabaseField(columnName = DB_FIELD_ID, id = true)
	String id;
	@DatabaseField(columnName = DB_FIELD_HASH)
	String hashData;
	@DatabaseField(columnName = DB_FIELD_FROM_USER)
	int fromUser;
	@DatabaseField(columnName = DB_FIELD_TO_USER)
	int toUser;
	@DatabaseField(columnName = DB_FIELD_TYPE)
	int type;
	/**
	 * The column is unique, so two records cannot share a filename.
	 * generateFilenameForImageMessage adds a timestamp prefix for this reason.
	 */
	@DatabaseField(columnName = DB_FIELD_FILENAME, unique = true)
	String filename;
	@DatabaseField(columnName = DB_FIELD_TIMESTAMP)
	long timestamp;
	@DatabaseField(columnName = DB_LAST_UPDATE_TIMESTAMP)
	long lastUpdateTimestamp;
	@DatabaseField(columnName = DB_FIELD_CONTENT)
	String content;
	@DatabaseField(columnName = DB_FORMAT)
	String format;
	@DatabaseField(columnName = DB_FIELD_CONTENT_TYPE)
	int contentType;
	/**
	 * Has no columnName, so ORMLite uses the field name as the column name.
	 */
	@DatabaseField
	long duration;
	@DatabaseField(columnName = DB_SEND_STEP)
	int sendStep;
	@DatabaseField(columnName = DB_RECEIVE_STEP)
	int receiveStep;
	/**
	 * Playback flag kept in memory only.
	 */
	boolean isPlay;
	@DatabaseField(columnName = DB_FIELD_IS_READ)
	boolean isRead;
	@DatabaseField(columnName = DB_IMAGE_DOWNLOAD_STATE)
    int imageState;
	@DatabaseField(columnName = DB_IS_HIDDEN)
	boolean isHidden;

	/**
	 * Not stored. It caches the result of getFile.
	 */
	File file;

	public static final boolean IS_SENDER = true;
	public static final boolean IS_RECEIVER = false;

	public static final String DB_FIELD_ID = "_id";
	public static final String DB_FIELD_HASH = "_hash";
	public static final String DB_HASH = "_hash";
	public static final String DB_FIELD_FROM_USER = "_fromUser";
	public static final String DB_FIELD_TO_USER = "_toUser";
	public static final String DB_FIELD_TYPE = "_type";
	public static final String DB_FIELD_FILENAME = "_filename";
	public static final String DB_FIELD_TIMESTAMP = "_timestamp";
	public static final String DB_LAST_UPDATE_TIMESTAMP = "_lastUpdateTimestamp";
	public static final String DB_FIELD_IS_READ = "_isRead";
	public static final String DB_FIELD_CONTENT = "_content";
	public static final String DB_FORMAT = "_format";
	public static final String DB_FIELD_CONTENT_TYPE = "_contentType";
	public static final String DB_FIELD_IS_SENDING = "_isSending";
    public static final String DB_IMAGE_DOWNLOAD_STATE = "_imageDownloadState";
	public static final String DB_IS_HIDDEN = "_isHidden";
	public static final String DB_SEND_STEP = "_sendStep";
	public static final String DB_RECEIVE_STEP = "_receiveStep";

	public static final int CONTENT_TYPE_AUDIO = 0;
	public static final int CONTENT_TYPE_TEXT = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	public static final int CONTENT_TYPE_INTERACTIVE_TEXT = 3;

	public static final int STEP_SENDER_SENDING = 1;

	public static final int STEP_SENDER_SENT_SUCESS = 2;

	public static final int STEP_SENDER_RECEIVED_DELIVERED = 3;

	public static final int STEP_SENDER_RECEIVED_READ = 4;

	public static final int STEP_SENDER_SENT_FAIL = 5;

	public static final int STEP_SENDER_RESENDING = 6;

	/**
	 * Has the same value, 7, as STEP_RECEIVER_RECEIVE_SUCCESS. The two never clash because sender
	 * and receiver steps are kept in sendStep and receiveStep. getStepName has no sendStep case
	 * for 7 and prints "UNKNOWN: 7".
	 */
	public static final int STEP_SENDER_SENT_FAIL_SMALLER_ID = 7;

	public static final int STEP_RECEIVER_RECEIVE_SUCCESS = 7;

	public static final int STEP_RECEIVER_SENT_DELIVERED = 8;

	public static final int STEP_RECEIVER_SENT_READ = 9;

	public static final String DEMO_IMG_FILENAME_PREFIX_AVOICD_DUPLICATE = "<Timestamp:";

    public static final String IMAGE_MESSAGE_PREFIX = "**VP_image:";

    public static final int IMAGE_DOWNLOAD_UNKNOWN = 0;
    public static final int IMAGE_DOWNLOAD_DOWNLOADING = 1;
    public static final int IMAGE_DOWNLOAD_COMPLETE = 2;
    public static final int IMAGE_DOWNLOAD_FAILED = 3;
    public static final int IMAGE_UPLOAD_START = 4;
    public static final int IMAGE_UPLOAD_UPLOADING = 5;
	public static final int IMAGE_UPLOAD_COMPLETE = 6;
	public static final int IMAGE_UPLOAD_FAILED = 7;

	public static final String IMAGE_FORMAT = ".jpg";

	public RecordModel() {
		
	}

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A sender's own record is marked read as soon as it is created. A receiver's step goes
     * through setReceiveStep. content is still null at that point, so isAlertMessage is false and
     * a step of 9 marks the record read.
     */
    public RecordModel(int fromUser, int toUser, int type, String filename, long timestamp, boolean isSender, int step, int contentType, int imageDownloadState, boolean isHidden) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.type = type;
		this.filename = filename;
		this.timestamp = timestamp;
        // lastUpdateTimestamp starts equal to the creation timestamp.
        lastUpdateTimestamp = timestamp;
		this.contentType = contentType;
		if (isSender) {
			sendStep = step;
            isRead = true;
		} else {
            setReceiveStep(step);
		}
        imageState = imageDownloadState;
		this.isHidden = isHidden;
	}

	/**
	 * Same as the full constructor, with imageState set to IMAGE_DOWNLOAD_UNKNOWN.
	 */
	public RecordModel(int fromUser, int toUser, int type, String filename, long timestamp, boolean isSender, int step, int contentType, boolean isHidden) {
		// image state defaults to unknown
		this(fromUser, toUser, type, filename, timestamp, isSender, step, contentType, IMAGE_DOWNLOAD_UNKNOWN, isHidden);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getFromUser() {
		return fromUser;
	}

	public void setFromUser(int fromUser) {
		this.fromUser = fromUser;
	}
	
	public int getToUser() {
		return toUser;
	}

	public void setToUser(int toUser) {
		this.toUser = toUser;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFilename() {
		// Removes everything up to and including the first '>'. For example
		// "<Timestamp:5000>a.jpg" becomes "a.jpg". getFile, toMessage and deleteFileIfNeed read
		// the raw field, prefix included.
		if (filename != null && filename.startsWith(DEMO_IMG_FILENAME_PREFIX_AVOICD_DUPLICATE)) {
			int firstPos = filename.indexOf('>');
			String cleaneName = filename.substring(firstPos + 1);
			return cleaneName;
		}
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
        // Changing timestamp also resets lastUpdateTimestamp to the same value.
        lastUpdateTimestamp = timestamp;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	/**
	 * The file is resolved only once. A later setFilename does not change the cached File.
	 */
	public File getFile(Context context) {
		if (this.file == null) {
			this.file = FileUtils.getFileFromName(context, this.filename);
		}
		return file;
	}

	/**
	 * For group records toUser becomes receiveChannelId; for all others it becomes receiveId.
	 * Non-group, non-alert records also have isRead recomputed on this object: true only when
	 * receiveStep is 9, false otherwise. Interactive text gets no payload and never plays the next
	 * message. Any other non-text content whose format is not "audio/mp4", images included, has
	 * its file read as the payload. On an IOException the error is reported and payload stays
	 * unset.
	 */
	public Message toMessage(boolean playNext) {
		Message message = new Message();
		message.fromHistory = true;
        message.channelType = type;
		message.senderUserId = fromUser;
		message.timeStamp = timestamp;
		message.playNext = playNext;
		if (this.type == ChannelType.Group_type.getType()) {
			message.receiveChannelId = toUser;
		} else {
			message.receiveId = toUser;

			if(!isAlertMessage()) {
				if (receiveStep == 9) {
					isRead = true;
				} else {
					isRead = false;
				}
			}
		}
		message.isRead = isRead;
		if (contentType == CONTENT_TYPE_INTERACTIVE_TEXT) {
			message.messageType = MessageType.interactive_text.getType();
			message.playNext = false;
		} else if (CONTENT_TYPE_TEXT != contentType && !"audio/mp4".equals(format)) {
			try {
				File file = getFile(VoiceOverApplication.getInstance());
				message.payload = read(file);
				TimingLogHelper.addSplit("Read from file");
			} catch (IOException e) {
				Utils.notifyException(e, "RecordModel toMessage IOException: " + e.toString() + " with message: " + e.getMessage());
				e.printStackTrace();
			}
		}

		message.fileName = filename;
		message.duration = duration;
		message.ackIds = id;
		message.format = this.format;
		message.content = this.content;
		message.contentType = this.contentType;
		return message;
	}

	/**
	 * Builds the message through toMessage, then marks it so playback continues through the list,
	 * with isLastItem flagging the final entry.
	 */
	public Message toMessageWithNeedToPlaySubsequentMessage(boolean playNext,boolean isLastItem){
		Message msg = this.toMessage(playNext);
		TimingLogHelper.addSplit("To Message");
		msg.needToPlaySubsequentMessage = true;
		msg.isLastItemInList = isLastItem;
		return msg;
	}

	/**
	 * The file holds Base64 text, which is decoded without line wrapping. A null or empty file
	 * content gives an empty array.
	 */
	public byte[] read(File inputFile) throws IOException {
		String data = FileUtils.readFileToString(inputFile);
		if (data != null && !data.isEmpty()) {
			return Base64.decode(data, Base64.NO_WRAP);
		} else {
			return new byte[0];
		}
	}

	/**
	 * Against another RecordModel this uses Object identity. Against a Message it matches channel
	 * type, sender and target, using receiveChannelId for groups and receiveId otherwise.
	 * Timestamps and content are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof RecordModel) {
			result = super.equals(o);
		} else if (o instanceof Message) {
			Message message = (Message) o;
			if (message.channelType == this.type && message.senderUserId == this.fromUser) {
				if (this.type == ChannelType.Group_type.getType()) {
					result = message.receiveChannelId == this.toUser;
				} else {
					result = message.receiveId == this.toUser;
				}
			}
		}
		return result;
	}

    /**
     * Overwrites id. For example timestamp 1000, type 1, toUser 5 and fromUser 3 give
     * "client_1000_1_5_3".
     */
    public String generateId() {
		id = "client_" + timestamp + "_" + type + "_" + toUser + "_" + fromUser;
		return id;
    }

	public String getHashData() {
		return hashData;
	}

	public void setHashData(String hashData) {
		this.hashData = hashData;
	}

	/**
	 * True for ids made by generateId. Throws NullPointerException when id is null.
	 */
	public boolean isGenerateId() {
		return id.startsWith("client_");
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getSendStep() {
		return sendStep;
	}

	public void setSendStep(int sendStep) {
		this.sendStep = sendStep;
        // Any sender step, including a failure, marks the record read.
        isRead = true;
	}

	public int getReceiveStep() {
		return receiveStep;
	}

	public void setReceiveStep(int receiveStep) {
		// This can only set isRead to true, never back to false. The alert check reads content, so
		// calling this before setContent treats the record as a non-alert.
		this.receiveStep = receiveStep;
		if(!isAlertMessage()) {
			if (this.receiveStep == 9) {
				isRead = true;
			}
		}
	}

	/**
	 * Builds a readable label for both steps. Values that have no named case appear as "UNKNOWN:
	 * n".
	 */
	public String getStepName() {
		String note = "sendStep: ";
		switch (sendStep) {
		case 1:
			note += "STEP_SENDER_SENDING";
			break;
		case 2:
			note += "STEP_SENDER_SENT_SUCESS";
			break;
		case 3:
			note += "STEP_SENDER_RECEIVED_DELIVERED";
			break;
		case 4:
			note += "STEP_SENDER_RECEIVED_READ";
			break;
		case 5:
			note += "STEP_SENDER_SENT_FAIL";
			break;
		case 6:
			note += "STEP_SENDER_RESENDING";
			break;
		default:
			note += "UNKNOWN: " + sendStep;
			break;
		}
		note += " receiveStep: ";

		switch (receiveStep) {
		case 7:
			note += "STEP_RECEIVER_RECEIVE_SUCCESS";
			break;
		case 8:
			note += "STEP_RECEIVER_SENT_DELIVERED";
			break;
		case 9:
			note += "STEP_RECEIVER_SENT_READ";
			break;
		default:
			note += "UNKNOWN: " + receiveStep;
			break;
		}
		return note;
	}

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public int getImageState() {
        return imageState;
    }

    public void setImageState(int imageState) {
        this.imageState = imageState;
    }

	/**
	 * An alert is a non-group text record between two different users whose content is exactly
	 * "*". A null content is not an alert.
	 */
	public boolean isAlertMessage(){
		return(type != ChannelType.Group_type.getType() &&
				fromUser != toUser &&
				contentType == CONTENT_TYPE_TEXT &&
				"*".equals(content));
	}

    // --------------------------------------------------------------------------------------------
    // image messages sent as text content carrying an S3 key

    public static String generateImageMessageContent(String s3ImgKey) {
        // Inverse of getS3ImageKeyFromFormattedString. For example key "abc" gives
        // "**VP_image:abc".
        return IMAGE_MESSAGE_PREFIX + s3ImgKey;
    }

    public static String getS3ImageKeyFromFormattedString(String formattedString) {
        // Returns null for null or empty input, for input without the prefix, and for the bare
        // prefix. replace removes every occurrence of the prefix, not only the leading one.
        if (formattedString == null || formattedString.isEmpty() || formattedString.length() <= IMAGE_MESSAGE_PREFIX.length() || !formattedString.startsWith(IMAGE_MESSAGE_PREFIX)) {
            return null;
        }
        return formattedString.replace(IMAGE_MESSAGE_PREFIX, "");
    }

    /**
     * Returns a key only for text records whose content carries the prefix; all others get null.
     */
    public String getS3ImageKeyIfImageMessage() {
        return isImageMessage() ? getS3ImageKeyFromFormattedString(content) : null;
    }

    public static boolean isTextContentForImageMessage(String content) {
        // At least one character must follow the prefix.
        return content != null && content.length() > IMAGE_MESSAGE_PREFIX.length() && content.startsWith(IMAGE_MESSAGE_PREFIX);
    }

    public boolean isImageMessage() {
        return contentType == RecordModel.CONTENT_TYPE_TEXT && isTextContentForImageMessage(content);
    }

    public static boolean isImageMessage(Message message) {
        // Same test as the instance method, applied to a Message's contentType and content.
        return message.contentType == RecordModel.CONTENT_TYPE_TEXT && isTextContentForImageMessage(message.content);
    }

    // --------------------------------------------------------------------------------------------

    public static String generateFilenameForImageMessage(String filename) {
        // For example "a.jpg" at 5000 ms gives "<Timestamp:5000>a.jpg". The time keeps the unique
        // filename column from clashing.
        return DEMO_IMG_FILENAME_PREFIX_AVOICD_DUPLICATE + System.currentTimeMillis() + ">" + filename;
    }

    /**
     * Values with no named case are shown as "State: n".
     */
    public static String getImageStateString(int state) {
        String stateString;
        switch (state) {
            case IMAGE_DOWNLOAD_DOWNLOADING:
                stateString = "IMAGE_DOWNLOAD_DOWNLOADING";
                break;
            case IMAGE_DOWNLOAD_COMPLETE:
                stateString = "IMAGE_DOWNLOAD_COMPLETE";
                break;
            case IMAGE_DOWNLOAD_FAILED:
                stateString = "IMAGE_DOWNLOAD_FAILED";
                break;
            case IMAGE_DOWNLOAD_UNKNOWN:
                stateString = "IMAGE_DOWNLOAD_UNKNOWN";
                break;
            case IMAGE_UPLOAD_START:
                stateString = "IMAGE_UPLOAD_START";
                break;
            case IMAGE_UPLOAD_UPLOADING:
                stateString = "IMAGE_UPLOAD_UPLOADING";
                break;
			case IMAGE_UPLOAD_COMPLETE:
				stateString = "IMAGE_UPLOAD_COMPLETE";
				break;
			case IMAGE_UPLOAD_FAILED:
				stateString = "IMAGE_UPLOAD_FAILED";
				break;
            default:
                stateString = "State: " + state;
                break;
        }
        return stateString;
    }

    /**
     * Appends ".jpg" to the model id, so id "x" gives "x.jpg".
     */
    public static String generateImageFileName(String modelId) {
        return modelId + IMAGE_FORMAT;
    }

	/**
	 * Audio records delete their file and image messages delegate to the picture cleanup. Plain
	 * and interactive text records delete nothing.
	 */
	public void deleteFileIfNeed(Context context) {

		if(this.getContentType() == CONTENT_TYPE_AUDIO)
			FileUtils.deleteFile(context,filename);
		else if(this.isImageMessage())
			FileUtils.deletePictureMessageFileIfNeed(context,filename);
	}
}
