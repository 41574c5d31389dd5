/*
 * Holds one chat message as stored in the Firebase Realtime Database, with nested File and
 * Location types for attachments and shared positions. The database's reflection mapper reads and
 * writes it through public fields and getter and setter pairs named after the stored keys. @Keep
 * stops a code shrinker from removing or renaming those members. On write, the timestamp key
 * carries the server-time placeholder. On read, the stored number goes into the timestamp field
 * through setTimestamp and is read back with getTimestampLong. Keys the class does not know are
 * ignored, so they do not break a read.
 */
package com.norlaria.nanamarket.chat.firebase.model;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

@Keep
@IgnoreExtraProperties
public class ChatModel {
    public File file;
    public Location location;
    public String message_text;
    public String message_type;
    public String sender_id;
    /**
     * Starts at 0, so a message created locally and never read has a non-null value.
     */
    public Long timestamp = 0L;
    public int is_markdown;

    /**
     * Starts empty, so getSeen returns a map even when a stored message has no seen key, unless
     * setSeen was passed null.
     */
    public HashMap<String, Boolean> seen = new HashMap<>();



    public File getFile() {
        return file;
    }

    public int getIs_markdown() {
        return is_markdown;
    }

    public Location getLocation() {
        return location;
    }

    public String getMessage_text() {
        return message_text;
    }

    public String getMessage_type() {
        return message_type;
    }

    public HashMap<String, Boolean> getSeen() {
        return seen;
    }

    public String getSender_id() {
        return sender_id;
    }

    /**
     * Returns ServerValue.TIMESTAMP rather than the field. Each write therefore sends the
     * placeholder that the database replaces with its own clock value, and a locally set timestamp
     * is never written.
     */
    public Map<String, String> getTimestamp() {
        return ServerValue.TIMESTAMP;
    }

    @Exclude
    public Long getTimestampLong() {
        return timestamp;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setIs_markdown(int is_markdown) {
        this.is_markdown = is_markdown;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setSeen(HashMap<String, Boolean> seen) {
        this.seen = seen;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ChatModel{" +
                "file=" + file +
                ", location=" + location +
                ", message_text='" + message_text + '\'' +
                ", message_type='" + message_type + '\'' +
                ", sender_id='" + sender_id + '\'' +
                ", timestamp=" + timestamp +
                ", seen=" + seen +
                ", isMarkdown=" + is_markdown +
                '}';
    }

    /**
     * Attachment metadata for a message. url is the address the attachment is loaded from.
     */
    public static class File {
        public String file_name;
        public long file_size;
        public String file_type;
        public String url;

        /**
         * Logs the URL on every call, including each time the mapper reads this getter during
         * serialization.
         */
        public String getUrl() {
        Logger.log(url);
        return url;
    }


        public String getFile_name() {
            return file_name;
        }

        public long getFile_size() {
            return file_size;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setFile_size(long file_size) {
            this.file_size = file_size;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }


        public void setUrl(String url) {
            this.url = url;
        }


    }

    /**
     * Latitude and longitude default to 0.0 when the stored location lacks them.
     */
    public static class Location {
        public double latitude;
        public double longitude;


        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
