package database;

import android.content.Context;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The settings kept on the device (Java: Room's processor here cannot read this Kotlin's metadata). */
@Database(entities = {UserSettings.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();

    /** A connection to the database; its caller closes it. */
    public static AppDatabase getInstance(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_settings.db")
                .allowMainThreadQueries().build();
    }
}
