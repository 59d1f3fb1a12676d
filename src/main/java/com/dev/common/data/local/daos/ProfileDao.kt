package com.dev.common.data.local.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dev.common.models.oauth.Profile

@Dao
interface ProfileDao {

    /**
     * LIMIT 1 without ORDER BY gives one arbitrary row if several profiles are stored; null when
     * none is stored.
     */
    @Query("SELECT * FROM Profile LIMIT 1")
    fun fetch(): Profile?

    @Query("SELECT * FROM Profile LIMIT 1 ")
    fun getProfile(): LiveData<Profile?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(model: Profile)

    @Update
    fun updateProfile(model: Profile)

    /**
     * Removes every profile row. deleteProfile removes only the row matching the given primary
     * key.
     */
    @Query("DELETE FROM Profile")
    fun delete()

    @Delete
    fun deleteProfile(model: Profile)


}
