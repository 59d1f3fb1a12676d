/*
 * Room DAO that stores a list of petty cash requests, replacing any stored row with a conflicting
 * key.
 */
package com.dev.common.data.local.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.dev.common.models.pettycash.PettyCashRequest

@Dao
interface PettyCashDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTransaction(withdrawalRequests: List<PettyCashRequest>?)

}
