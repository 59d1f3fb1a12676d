/*
 * Declares the Room database holding the Profile table, with Converters applied to its columns,
 * and hands out a single shared instance. getDatabase builds it on the first call while holding a
 * lock on the class, then returns that same object on every later call, so it never returns null.
 */
package com.dev.common.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dev.common.data.local.daos.ProfileDao
import com.dev.common.models.oauth.Profile

/**
 * Raising this version number makes Room drop and recreate the tables, which erases stored
 * profiles, because the builder uses destructive fallback and registers no migrations.
 */
@Database(entities = [Profile::class], version = 9, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun profileDao(): ProfileDao

    companion object {


        private lateinit var INSTANCE: AppDatabase

        fun getDatabase(context: Context): AppDatabase? {
            // The database file name is a fixed prefix followed by this package name, so each
            // application package gets its own file.
            val name = context.applicationContext.packageName
            synchronized(AppDatabase::class.java) {
                // Only the first call builds the database; later calls share it.
                if (!::INSTANCE.isInitialized) INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, "pettycashdatabasexx" + name
                )
                    .fallbackToDestructiveMigration() // don't force client to do migrations
                    .allowMainThreadQueries()
                    .build()
            }
            return INSTANCE
        }
    }
}
