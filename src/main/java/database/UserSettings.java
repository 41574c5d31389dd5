package database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The user's settings kept on the device: one row. */
@Entity(tableName = "user")
public class UserSettings {
    @PrimaryKey
    public int id;

    @NonNull
    public String language = "";
}
