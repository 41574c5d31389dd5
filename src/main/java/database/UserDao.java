/*
 * Writes the user's language into the single settings row, whose id is 0.
 */
package database;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface UserDao {
    @Query("INSERT OR REPLACE INTO user (id, language) VALUES (0, :language)")
    void updateLanguage(String language);
}
