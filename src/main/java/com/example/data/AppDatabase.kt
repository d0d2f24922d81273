/*
 * Room database over the nine entity tables, reached through one DAO, with a single lazily built
 * instance per process.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [NoteEntry::class, FlashcardSet::class, FlashcardItem::class, QuizSet::class, QuizQuestion::class,
        StudyEvent::class, TaskItem::class, StudyProgress::class, ApiKeyEntry::class],
    version = 2
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun studyMateDao(): StudyMateDao

    companion object {
        /**
         * Volatile makes the unlocked first read of INSTANCE see a database written under the
         * lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One database per process; Room finds AppDatabase_Impl by name.
        fun getInstance(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // Rechecked under the lock so two callers that both saw null build only one database;
            // applicationContext keeps no activity alive.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "studymate_database")
                .build().also { INSTANCE = it }
        }
    }
}
