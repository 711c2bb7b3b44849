/*
 * Forwards a stored record's picture by email. sendMail builds an authenticated SMTP session,
 * assembles a MIME message from the record and its sender's details, then sends it on a background
 * AsyncTask. Progress flows back through the optional OnSendEmailListener: onSending when the task
 * starts, then onSuccess or onFailed, or only onFailed when building the message throws. The
 * single shared instance holds the application context used for database lookups and string
 * resources, plus one date formatter used for both the sent time and the attachment name.
 */
package com.garderio.voiceping.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.garderio.voiceping.R;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.database.DBRecordAdapter;
import com.garderio.voiceping.database.DBUserAdapter;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailHelper {
    private static final String NO_REPLY_EMAIL_ADDRESS = "noreply@mail.example";
    private static final String VOICE_PING_PERSONAL = "VoicePing";

    private static final String AUTHENTICATION_USERNAME = "smtp.user@mail.example";
    private static final String AUTHENTICATION_PASSWORD = "YOUR_SMTP_PASSWORD";

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static EmailHelper mInstance;

    private Context mContext = VoiceOverApplication.getInstance();
    /**
     * Formats record timestamps, in milliseconds, in the device's default time zone; the same
     * formatted text appears in the body and in the attachment file name.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private EmailHelper() {
    }

    public static EmailHelper getInstance() {
        if (mInstance == null) {
            mInstance = new EmailHelper();
        }

        return mInstance;
    }

    /**
     * The session and the message are built on the calling thread, including the database reads;
     * only Transport.send runs on the task's worker thread.
     */
    public void sendMail(String recordModelID, String destinationMail, String imagePath, @Nullable OnSendEmailListener listener) {
        Session session = createSessionObject();

        try {
            Message message = createMessage(recordModelID, destinationMail, imagePath, session);
            // createMessage returns null when the record or its sender is missing, and that null
            // is handed to the task as is.
            SendMailTask sendMailTask = new SendMailTask(listener);
            sendMailTask.execute(message);
        } catch (AddressException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailed();
        } catch (MessagingException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailed();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailed();
        }
    }

    /**
     * Returns null instead of throwing when the record id is unknown or the sender cannot be
     * resolved.
     */
    private Message createMessage(String recordModelID, String destinationMail, String imagePath, Session session) throws MessagingException, UnsupportedEncodingException {
        RecordModel recordModel = new DBRecordAdapter(mContext).getRecordbyId(recordModelID);
        if (recordModel == null) {
            LogUtils.LOGI("SendMail", "EmailHelper createMessage recordModel null");
            return null;
        }

        int userId = recordModel.getFromUser();
        User fromUser;
        // The current user's own records take the sender from the stored profile; anyone else's
        // are looked up in the user table.
        if (userId == UserDataHelper.getUserId()) {
            fromUser = UserDataHelper.getUser();
        } else {
            DBUserAdapter dbUserAdapter = new DBUserAdapter(mContext);
            fromUser = dbUserAdapter.getUserbyId(userId);
        }

        if (fromUser == null) {
            LogUtils.LOGI("SendMail", "EmailHelper createMessage senderUser null");
            return null;
        }

        String fromUserDisplayName = fromUser.getDisplayName();
        // The subject and body lines are localized format strings filled with the sender's display
        // name, username and the formatted sent time.
        String subject = String.format(mContext.getString(R.string.forward_email_subject), fromUser.getDisplayName());
        String body_from = String.format(mContext.getString(R.string.forward_email_body_from), fromUser.getDisplayName(), fromUser.getUsername());
        String sentTime = mSimpleDateFormat.format(new Date(recordModel.getTimestamp()));
        String body_sent_time = String.format(mContext.getString(R.string.forward_email_body_sent_time), sentTime);
        String bodyPictureAttached = mContext.getString(R.string.email_picture_default_body_message);
        // The attachment name is the display name, a space, the time in dd-MM-yyyy HH:mm:ss form
        // and ".jpg"; the body quotes this same name.
        String fileName = fromUserDisplayName + " " + sentTime + ".jpg";
        String bodyPictureFileName = String.format(mContext.getString(R.string.forward_email_body_file_name), fileName);
        String messageBody = body_from + "\n" + body_sent_time + "\n\n" + bodyPictureAttached + "\n\n" + bodyPictureFileName;

        LogUtils.LOGI("SendMail", "EmailHelper createMessage subject: " + subject);
        LogUtils.LOGI("SendMail", "EmailHelper createMessage messageBody: " + messageBody);

        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(NO_REPLY_EMAIL_ADDRESS, VOICE_PING_PERSONAL));
        // The recipient address also serves as its display name; this constructor can throw
        // UnsupportedEncodingException, which is why createMessage declares it.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinationMail, destinationMail));

        message.setSubject(subject);
        // This plain-text body is what gets sent when no image file exists; setContent further
        // down replaces it with the multipart version.
        message.setText(messageBody);

        BodyPart messageBodyPart = new MimeBodyPart();

        // Now set the actual message
        messageBodyPart.setText(messageBody);

        // Create a multipart message
        Multipart multipart = new MimeMultipart();

        // Set text message part
        multipart.addBodyPart(messageBodyPart);

        // Part two is attachment
        messageBodyPart = new MimeBodyPart();
        File attachedFile = new File(imagePath);
        // A missing image file leaves the multipart unused, so the mail goes out as text only and
        // no error is raised.
        if (attachedFile.exists()) {
            DataSource source = new FileDataSource(imagePath);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(fileName);
            multipart.addBodyPart(messageBodyPart);

            // Set the complete message parts
            message.setContent(multipart);
        }

        return message;
    }

    /**
     * Each call creates a new Session with SMTP auth and STARTTLS on. Host and port are read from
     * the stored preferences smtp_host and smtp_port, falling back to built-in defaults.
     */
    private Session createSessionObject() {
        Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        // Settings, so another mail server can be used; the defaults are the given server.
        properties.put("mail.smtp.host", Remember.getString("smtp_host", "smtp.mandrillapp.com"));
        properties.put("mail.smtp.port", Remember.getString("smtp_port", "587"));

        return Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Supplies the class's fixed credential constants whenever the server asks for
                // authentication.
                return new PasswordAuthentication(AUTHENTICATION_USERNAME, AUTHENTICATION_PASSWORD);
            }
        });
    }


    /**
     * One-shot task: onPreExecute and onPostExecute run on the main thread, so listener callbacks
     * there can touch the UI, while doInBackground performs the network send.
     */
    private class SendMailTask extends AsyncTask<Message, Void, Boolean> {
        private OnSendEmailListener mListener;

        public SendMailTask(@Nullable OnSendEmailListener onSendEmailListener) {
            mListener = onSendEmailListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mListener != null)
                mListener.onSending();
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);

            if (mListener != null) {
                if (sent) {
                    mListener.onSuccess();
                } else {
                    mListener.onFailed();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Message... messages) {
            try {
                // Only the first message is sent. Any exception, whether a MessagingException or
                // not, becomes false instead of propagating, so onPostExecute reports it as
                // onFailed.
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                e.printStackTrace();
                LogUtils.LOGE("SendMail","EmailHelper SendMailTask MessagingException: " + e.toString() + " | " + e.getMessage());
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.LOGE("SendMail", "EmailHelper SendMailTask Exception: " + e.toString() + " | " + e.getMessage());
                return false;
            }

            return true;
        }
    }

    /**
     * Callbacks routed through SendMailTask arrive on the main thread, but sendMail's own onFailed
     * calls run on whichever thread called sendMail.
     */
    public interface OnSendEmailListener {
        void onSending();
        void onSuccess();
        void onFailed();
    }
}
