/*
 * Holds the app's one Room database of download rows and hands out its DAO.
 */
package com.obdaren.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DownloadEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked creation: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from both building it. The
         * application context keeps the singleton from holding an activity.
         */
        fun getDatabase(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "obdaren_downloads.db"
                ).build().also { instance = it }
            }
        }
    }
}
