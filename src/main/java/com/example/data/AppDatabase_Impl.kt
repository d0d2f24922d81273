/*
 * Describes the Room database schema at version 2 and supplies the hooks Room calls while opening
 * the SQLite file. Room uses the open delegate to create all nine tables on a fresh file, drop
 * them when the database is rebuilt, compare each table's columns with what is on disk, and attach
 * change tracking on every open. The invalidation tracker and clearAllTables name the same nine
 * tables, and the single DAO is built lazily against this instance. Table names, column
 * definitions and the identity hash written to room_master_table have to agree across these
 * members for validation to pass.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CanBeVal", "LocalVariableName", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "unused", "UNUSED"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * The DAO is created on the first studyMateDao call and reused afterwards; Kotlin's default lazy
   * is synchronized, so concurrent first calls still yield one StudyMateDao_Impl bound to this
   * database.
   */
  private val _studyMateDao: Lazy<StudyMateDao> = lazy {
    StudyMateDao_Impl(this)
  }

  /**
   * Builds the object Room consults when the file is opened; the first constructor argument is
   * schema version 2, and the first hash string is the same value createAllTables stores in
   * room_master_table, which lets an opened file be matched to this schema.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "ea9302819a5250a6d325e11d1bb1815a", "3e183acc7cbcc29b29babf51b8f09987") {
      // Runs for a file with no schema yet; IF NOT EXISTS turns each statement into a no-op for a
      // table already present, so a repeated call does not fail.
      public override fun createAllTables(connection: SQLiteConnection) {
        // filePath is the only nullable column in notes; its Column in onValidateSchema passes
        // false for the not-null flag, and the two must change together.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `fileType` TEXT NOT NULL, `filePath` TEXT, `subject` TEXT NOT NULL, `chapter` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `flashcard_sets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        // setId is a plain integer with no foreign key, so SQLite neither checks that it names a
        // flashcard_sets row nor removes items when their set row is deleted; quizSetId in
        // quiz_questions behaves the same way.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `flashcard_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `setId` INTEGER NOT NULL, `question` TEXT NOT NULL, `answer` TEXT NOT NULL, `isKnown` INTEGER NOT NULL)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `quiz_sets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `quiz_questions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quizSetId` INTEGER NOT NULL, `question` TEXT NOT NULL, `optionsString` TEXT NOT NULL, `correctAnswer` TEXT NOT NULL, `userAnswer` TEXT, `isCorrect` INTEGER, `questionType` TEXT NOT NULL)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `study_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT NOT NULL, `studyTimeMillis` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `notified` INTEGER NOT NULL)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        // study_progress is keyed by its text dateString instead of an autoincrement id, so a
        // second insert with the same string conflicts with the existing row rather than adding
        // another.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `study_progress` (`dateString` TEXT NOT NULL, `countCompleted` INTEGER NOT NULL, PRIMARY KEY(`dateString`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `api_keys` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `label` TEXT NOT NULL, `isWorking` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL)");
        // Room's bookkeeping table is created here but is not dropped by dropAllTables and is not
        // listed in the tracker or in clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed id and overwrites any earlier hash, so
        // the file records the hash of the schema that created it.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ea9302819a5250a6d325e11d1bb1815a')");
      }

      // Every table made in createAllTables has to appear here too; one left out would survive a
      // rebuild with its old rows, and the next CREATE TABLE IF NOT EXISTS would keep its old
      // shape.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `notes`");
        connection.execSQL("DROP TABLE IF EXISTS `flashcard_sets`");
        connection.execSQL("DROP TABLE IF EXISTS `flashcard_items`");
        connection.execSQL("DROP TABLE IF EXISTS `quiz_sets`");
        connection.execSQL("DROP TABLE IF EXISTS `quiz_questions`");
        connection.execSQL("DROP TABLE IF EXISTS `study_events`");
        connection.execSQL("DROP TABLE IF EXISTS `tasks`");
        connection.execSQL("DROP TABLE IF EXISTS `study_progress`");
        connection.execSQL("DROP TABLE IF EXISTS `api_keys`");
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Attaches the invalidation tracker to this connection on each open, which is what lets
      // queries observing these tables be told of later writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection);
      }

      // Removes Room's full-text sync triggers before migration steps run; none of the tables
      // created in createAllTables is a full-text table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection);
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the nine tables in a fixed order and returns at the first one whose columns,
      // foreign keys or indices differ from the file, so later tables go unchecked once one fails.
      // Example: if the file's notes.filePath were NOT NULL, the expected Column has not-null
      // false, equals fails, and the result is false with a message starting
      // notes(com.example.data.NoteEntry) followed by the expected and found descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsNotes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag and primary-key position; id is key
        // position 1 as the sole key column, and every other column has 0.
        _columnsNotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsNotes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsNotes.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsNotes.put("fileType", TableInfo.Column("fileType", "TEXT", true, 0, null, 1))
        _columnsNotes.put("filePath", TableInfo.Column("filePath", "TEXT", false, 0, null, 1))
        _columnsNotes.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, 1))
        _columnsNotes.put("chapter", TableInfo.Column("chapter", "TEXT", true, 0, null, 1))
        _columnsNotes.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        // Empty sets mean the table is expected to have no foreign keys and no indices; an index
        // or constraint present in the file but not listed here makes equals fail.
        val _foreignKeysNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotes: TableInfo = TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes)
        // read inspects the live table through this connection, so the comparison reflects the
        // file as it is, not what createAllTables intended.
        val _existingNotes: TableInfo = read(connection, "notes")
        if (!_infoNotes.equals(_existingNotes)) {
          // trimMargin strips everything up to each leading pipe, so the message is the table name
          // with its entity class, then the expected and found TableInfo on separate lines.
          return ValidationResult(false, """
              |notes(com.example.data.NoteEntry).
              | Expected:
              |${_infoNotes}
              | Found:
              |${_existingNotes}
              """.trimMargin())
        }
        val _columnsFlashcardSets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlashcardSets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsFlashcardSets.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsFlashcardSets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysFlashcardSets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlashcardSets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFlashcardSets: TableInfo = TableInfo("flashcard_sets", _columnsFlashcardSets,
            _foreignKeysFlashcardSets, _indicesFlashcardSets)
        val _existingFlashcardSets: TableInfo = read(connection, "flashcard_sets")
        if (!_infoFlashcardSets.equals(_existingFlashcardSets)) {
          return ValidationResult(false, """
              |flashcard_sets(com.example.data.FlashcardSet).
              | Expected:
              |${_infoFlashcardSets}
              | Found:
              |${_existingFlashcardSets}
              """.trimMargin())
        }
        val _columnsFlashcardItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlashcardItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsFlashcardItems.put("setId", TableInfo.Column("setId", "INTEGER", true, 0, null, 1))
        _columnsFlashcardItems.put("question", TableInfo.Column("question", "TEXT", true, 0, null, 1))
        _columnsFlashcardItems.put("answer", TableInfo.Column("answer", "TEXT", true, 0, null, 1))
        _columnsFlashcardItems.put("isKnown", TableInfo.Column("isKnown", "INTEGER", true, 0, null, 1))
        val _foreignKeysFlashcardItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlashcardItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFlashcardItems: TableInfo = TableInfo("flashcard_items", _columnsFlashcardItems,
            _foreignKeysFlashcardItems, _indicesFlashcardItems)
        val _existingFlashcardItems: TableInfo = read(connection, "flashcard_items")
        if (!_infoFlashcardItems.equals(_existingFlashcardItems)) {
          return ValidationResult(false, """
              |flashcard_items(com.example.data.FlashcardItem).
              | Expected:
              |${_infoFlashcardItems}
              | Found:
              |${_existingFlashcardItems}
              """.trimMargin())
        }
        val _columnsQuizSets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQuizSets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsQuizSets.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsQuizSets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysQuizSets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQuizSets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQuizSets: TableInfo = TableInfo("quiz_sets", _columnsQuizSets, _foreignKeysQuizSets,
            _indicesQuizSets)
        val _existingQuizSets: TableInfo = read(connection, "quiz_sets")
        if (!_infoQuizSets.equals(_existingQuizSets)) {
          return ValidationResult(false, """
              |quiz_sets(com.example.data.QuizSet).
              | Expected:
              |${_infoQuizSets}
              | Found:
              |${_existingQuizSets}
              """.trimMargin())
        }
        val _columnsQuizQuestions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQuizQuestions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsQuizQuestions.put("quizSetId", TableInfo.Column("quizSetId", "INTEGER", true, 0, null, 1))
        _columnsQuizQuestions.put("question", TableInfo.Column("question", "TEXT", true, 0, null, 1))
        _columnsQuizQuestions.put("optionsString", TableInfo.Column("optionsString", "TEXT", true, 0, null, 1))
        _columnsQuizQuestions.put("correctAnswer", TableInfo.Column("correctAnswer", "TEXT", true, 0, null, 1))
        // userAnswer and isCorrect are the nullable columns of quiz_questions, so a question row
        // can exist with no answer recorded; their not-null flag is false to match the CREATE
        // statement.
        _columnsQuizQuestions.put("userAnswer", TableInfo.Column("userAnswer", "TEXT", false, 0, null, 1))
        _columnsQuizQuestions.put("isCorrect", TableInfo.Column("isCorrect", "INTEGER", false, 0, null, 1))
        _columnsQuizQuestions.put("questionType", TableInfo.Column("questionType", "TEXT", true, 0, null, 1))
        val _foreignKeysQuizQuestions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQuizQuestions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQuizQuestions: TableInfo = TableInfo("quiz_questions", _columnsQuizQuestions,
            _foreignKeysQuizQuestions, _indicesQuizQuestions)
        val _existingQuizQuestions: TableInfo = read(connection, "quiz_questions")
        if (!_infoQuizQuestions.equals(_existingQuizQuestions)) {
          return ValidationResult(false, """
              |quiz_questions(com.example.data.QuizQuestion).
              | Expected:
              |${_infoQuizQuestions}
              | Found:
              |${_existingQuizQuestions}
              """.trimMargin())
        }
        val _columnsStudyEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStudyEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsStudyEvents.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, 1))
        _columnsStudyEvents.put("studyTimeMillis", TableInfo.Column("studyTimeMillis", "INTEGER", true, 0, null, 1))
        _columnsStudyEvents.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0, null, 1))
        _columnsStudyEvents.put("notified", TableInfo.Column("notified", "INTEGER", true, 0, null, 1))
        val _foreignKeysStudyEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStudyEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStudyEvents: TableInfo = TableInfo("study_events", _columnsStudyEvents, _foreignKeysStudyEvents,
            _indicesStudyEvents)
        val _existingStudyEvents: TableInfo = read(connection, "study_events")
        if (!_infoStudyEvents.equals(_existingStudyEvents)) {
          return ValidationResult(false, """
              |study_events(com.example.data.StudyEvent).
              | Expected:
              |${_infoStudyEvents}
              | Found:
              |${_existingStudyEvents}
              """.trimMargin())
        }
        val _columnsTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsTasks.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0, null, 1))
        _columnsTasks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = read(connection, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return ValidationResult(false, """
              |tasks(com.example.data.TaskItem).
              | Expected:
              |${_infoTasks}
              | Found:
              |${_existingTasks}
              """.trimMargin())
        }
        val _columnsStudyProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // dateString is key position 1 of a TEXT key, matching PRIMARY KEY(`dateString`) in
        // createAllTables rather than an autoincrement id.
        _columnsStudyProgress.put("dateString", TableInfo.Column("dateString", "TEXT", true, 1, null,
            1))
        _columnsStudyProgress.put("countCompleted", TableInfo.Column("countCompleted", "INTEGER", true,
            0, null, 1))
        val _foreignKeysStudyProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStudyProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStudyProgress: TableInfo = TableInfo("study_progress", _columnsStudyProgress,
            _foreignKeysStudyProgress, _indicesStudyProgress)
        val _existingStudyProgress: TableInfo = read(connection, "study_progress")
        if (!_infoStudyProgress.equals(_existingStudyProgress)) {
          return ValidationResult(false, """
              |study_progress(com.example.data.StudyProgress).
              | Expected:
              |${_infoStudyProgress}
              | Found:
              |${_existingStudyProgress}
              """.trimMargin())
        }
        val _columnsApiKeys: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsApiKeys.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsApiKeys.put("key", TableInfo.Column("key", "TEXT", true, 0, null, 1))
        _columnsApiKeys.put("label", TableInfo.Column("label", "TEXT", true, 0, null, 1))
        _columnsApiKeys.put("isWorking", TableInfo.Column("isWorking", "INTEGER", true, 0, null, 1))
        _columnsApiKeys.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysApiKeys: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesApiKeys: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoApiKeys: TableInfo = TableInfo("api_keys", _columnsApiKeys, _foreignKeysApiKeys,
            _indicesApiKeys)
        val _existingApiKeys: TableInfo = read(connection, "api_keys")
        if (!_infoApiKeys.equals(_existingApiKeys)) {
          return ValidationResult(false, """
              |api_keys(com.example.data.ApiKeyEntry).
              | Expected:
              |${_infoApiKeys}
              | Found:
              |${_existingApiKeys}
              """.trimMargin())
        }
        // Reached only when all nine tables matched; success carries a null message.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because createAllTables makes no full-text tables and
   * no views; the listed names are the tables whose writes the tracker reports, so a new table has
   * to be added here to be observable.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes", "flashcard_sets",
        "flashcard_items", "quiz_sets", "quiz_questions", "study_events", "tasks", "study_progress",
        "api_keys")
  }

  /**
   * The false argument says no table has foreign keys, matching the empty foreign key sets in
   * validation; the same nine tables as in dropAllTables are emptied, while room_master_table
   * keeps its hash.
   */
  public override fun clearAllTables() {
    super.performClear(false, "notes", "flashcard_sets", "flashcard_items", "quiz_sets", "quiz_questions",
        "study_events", "tasks", "study_progress", "api_keys")
  }

  /**
   * Maps the DAO interface to the converter classes its implementation reports, so Room can check
   * that each required converter was supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(StudyMateDao::class, StudyMateDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, and createAutoMigrations below likewise returns an empty
   * list, so no version change is handled by automatic migration.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance for the life of this database object.
   */
  public override fun studyMateDao(): StudyMateDao = _studyMateDao.value
}
