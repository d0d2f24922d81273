/*
 * Implements StudyMateDao by preparing SQL on Room's SQLiteConnection and binding entity fields at
 * fixed 1-based positions. Each insert statement and its matching update share one __bind helper,
 * so their columns line up, and the update adds the id once more as the WHERE argument. All reads
 * pass through __query: __list runs it once in a read-only block, __flow reruns it when its one
 * table changes, and __exec handles the statements that take a single Int. Converters build
 * entities by column name, and Booleans travel as 1 or 0.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape Room's compiler gives a DAO: insert, update and delete adapters per
 * entity, suspend queries through performSuspending and observed lists through createFlow on the
 * tables they read.
 */
@Suppress(names = ["LocalVariableName", "RedundantVisibilityModifier", "unused", "UNUSED"])
public class StudyMateDao_Impl(
  __db: RoomDatabase,
) : StudyMateDao {
  /**
   * The database that every adapter call, query and flow runs against.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) turns an id of 0 into NULL so SQLite picks the next id. A nonzero id is inserted
   * as given, and OR ABORT fails the statement if that id already exists.
   */
  private val __insertAdapterOfNoteEntry: EntityInsertAdapter<NoteEntry> = object : EntityInsertAdapter<NoteEntry>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `notes` (`id`,`title`,`content`,`fileType`,`filePath`,`subject`,`chapter`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    // The shared binder fills positions 1 to 8 in the column order above.
    protected override fun bind(statement: SQLiteStatement, entity: NoteEntry) = __bindNoteEntry(statement, entity)
  }

  /**
   * Rewrites every column of the row whose id matches and leaves other rows alone.
   */
  private val __updateAdapterOfNoteEntry: EntityDeleteOrUpdateAdapter<NoteEntry> = object : EntityDeleteOrUpdateAdapter<NoteEntry>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `notes` SET `id` = ?,`title` = ?,`content` = ?,`fileType` = ?,`filePath` = ?,`subject` = ?,`chapter` = ?,`createdAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntry) {
      __bindNoteEntry(statement, entity)
      // Position 9 is the WHERE id. Because SET also writes the same id, the row keeps its key; a
      // note with id 0 matches no row and updates nothing.
      statement.bindLong(9, entity.id.toLong())
    }
  }

  /**
   * Deletes by id alone; the entity's other fields play no part.
   */
  private val __deleteAdapterOfNoteEntry: EntityDeleteOrUpdateAdapter<NoteEntry> = object : EntityDeleteOrUpdateAdapter<NoteEntry>() {
    protected override fun createQuery(): String = "DELETE FROM `notes` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: NoteEntry) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  /**
   * Sets are only inserted here: flashcard_sets has no update or entity delete adapter, and
   * deletion goes by id through __exec.
   */
  private val __insertAdapterOfFlashcardSet: EntityInsertAdapter<FlashcardSet> = object : EntityInsertAdapter<FlashcardSet>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `flashcard_sets` (`id`,`title`,`createdAt`) VALUES (nullif(?, 0),?,?)"

    // A new set binds id 0, which nullif maps to NULL.
    protected override fun bind(statement: SQLiteStatement, entity: FlashcardSet) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindLong(3, entity.createdAt)
    }
  }

  /**
   * nullif lets each new card in a batch take its own id, since every one of them binds 0.
   */
  private val __insertAdapterOfFlashcardItem: EntityInsertAdapter<FlashcardItem> = object : EntityInsertAdapter<FlashcardItem>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `flashcard_items` (`id`,`setId`,`question`,`answer`,`isKnown`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FlashcardItem) = __bindFlashcardItem(statement, entity)
  }

  /**
   * Uses the same binder as the insert, so positions 1 to 5 agree with the SET list.
   */
  private val __updateAdapterOfFlashcardItem: EntityDeleteOrUpdateAdapter<FlashcardItem> = object : EntityDeleteOrUpdateAdapter<FlashcardItem>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `flashcard_items` SET `id` = ?,`setId` = ?,`question` = ?,`answer` = ?,`isKnown` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FlashcardItem) {
      __bindFlashcardItem(statement, entity)
      // Position 6 selects the row by id.
      statement.bindLong(6, entity.id.toLong())
    }
  }

  /**
   * Binds id, title and createdAt directly, like the flashcard set adapter.
   */
  private val __insertAdapterOfQuizSet: EntityInsertAdapter<QuizSet> = object : EntityInsertAdapter<QuizSet>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `quiz_sets` (`id`,`title`,`createdAt`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: QuizSet) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindLong(3, entity.createdAt)
    }
  }

  /**
   * Eight columns; userAnswer and isCorrect may bind NULL through the shared binder.
   */
  private val __insertAdapterOfQuizQuestion: EntityInsertAdapter<QuizQuestion> = object : EntityInsertAdapter<QuizQuestion>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `quiz_questions` (`id`,`quizSetId`,`question`,`optionsString`,`correctAnswer`,`userAnswer`,`isCorrect`,`questionType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: QuizQuestion) = __bindQuizQuestion(statement, entity)
  }

  /**
   * Rewrites all eight data columns of the question matched by id.
   */
  private val __updateAdapterOfQuizQuestion: EntityDeleteOrUpdateAdapter<QuizQuestion> = object : EntityDeleteOrUpdateAdapter<QuizQuestion>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `quiz_questions` SET `id` = ?,`quizSetId` = ?,`question` = ?,`optionsString` = ?,`correctAnswer` = ?,`userAnswer` = ?,`isCorrect` = ?,`questionType` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: QuizQuestion) {
      __bindQuizQuestion(statement, entity)
      // Position 9 is the WHERE id.
      statement.bindLong(9, entity.id.toLong())
    }
  }

  /**
   * Booleans are stored as INTEGER 1 or 0.
   */
  private val __insertAdapterOfStudyEvent: EntityInsertAdapter<StudyEvent> = object : EntityInsertAdapter<StudyEvent>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `study_events` (`id`,`subject`,`studyTimeMillis`,`isCompleted`,`notified`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: StudyEvent) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.subject)
      statement.bindLong(3, entity.studyTimeMillis)
      statement.bindLong(4, if (entity.isCompleted) 1L else 0L)
      statement.bindLong(5, if (entity.notified) 1L else 0L)
    }
  }

  /**
   * Deletes by id; the other fields of the passed event are ignored.
   */
  private val __deleteAdapterOfStudyEvent: EntityDeleteOrUpdateAdapter<StudyEvent> = object : EntityDeleteOrUpdateAdapter<StudyEvent>() {
    protected override fun createQuery(): String = "DELETE FROM `study_events` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: StudyEvent) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  /**
   * OR REPLACE removes any existing row with the same dateString before inserting, so the count is
   * overwritten, not added to: storing count 3 over a stored 2 leaves 3. There is no nullif
   * because the text key comes from the caller.
   */
  private val __insertAdapterOfStudyProgress: EntityInsertAdapter<StudyProgress> = object : EntityInsertAdapter<StudyProgress>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `study_progress` (`dateString`,`countCompleted`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: StudyProgress) {
      statement.bindText(1, entity.dateString)
      statement.bindLong(2, entity.countCompleted.toLong())
    }
  }

  private val __insertAdapterOfApiKeyEntry: EntityInsertAdapter<ApiKeyEntry> = object : EntityInsertAdapter<ApiKeyEntry>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `api_keys` (`id`,`key`,`label`,`isWorking`,`addedAt`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ApiKeyEntry) = __bindApiKeyEntry(statement, entity)
  }

  /**
   * Rewrites a stored key's fields, for example a changed isWorking, keyed by its id.
   */
  private val __updateAdapterOfApiKeyEntry: EntityDeleteOrUpdateAdapter<ApiKeyEntry> = object : EntityDeleteOrUpdateAdapter<ApiKeyEntry>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `api_keys` SET `id` = ?,`key` = ?,`label` = ?,`isWorking` = ?,`addedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ApiKeyEntry) {
      __bindApiKeyEntry(statement, entity)
      // Position 6 is the WHERE id.
      statement.bindLong(6, entity.id.toLong())
    }
  }

  /**
   * Runs writable and inside a transaction; insertAndReturnId yields SQLite's rowid, which is the
   * new note's id.
   */
  public override suspend fun insertNote(note: NoteEntry): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNoteEntry.insertAndReturnId(_connection, note)
  }

  /**
   * handle returns the number of rows changed, which is dropped, so an unmatched id is not an
   * error.
   */
  public override suspend fun updateNote(note: NoteEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfNoteEntry.handle(_connection, note)
    Unit
  }

  /**
   * Matches on id only, so a note object with stale fields still deletes its row.
   */
  public override suspend fun deleteNote(note: NoteEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfNoteEntry.handle(_connection, note)
    Unit
  }

  /**
   * Re-queried whenever the notes table is written, emitting a fresh list each time.
   */
  public override fun getAllNotes(): Flow<List<NoteEntry>> =
      __flow("SELECT * FROM notes ORDER BY createdAt DESC", "notes", ::__entityStatementConverter_comExampleDataNoteEntry)

  public override suspend fun getAllNotesDirect(): List<NoteEntry> =
      __list("SELECT * FROM notes ORDER BY createdAt DESC", ::__entityStatementConverter_comExampleDataNoteEntry)

  /**
   * The backquoted set is only the parameter name; the result is the new set's id, which its
   * items' setId must carry.
   */
  public override suspend fun insertFlashcardSet(`set`: FlashcardSet): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlashcardSet.insertAndReturnId(_connection, `set`)
  }

  /**
   * All items are written in one transaction, so a failing row aborts the whole batch.
   */
  public override suspend fun insertFlashcardItems(items: List<FlashcardItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlashcardItem.insert(_connection, items)
  }

  /**
   * Rewrites the whole card, including isKnown, matched by id.
   */
  public override suspend fun updateFlashcardItem(item: FlashcardItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFlashcardItem.handle(_connection, item)
    Unit
  }

  /**
   * Watches only flashcard_sets, so changes to items do not re-emit this list.
   */
  public override fun getAllFlashcardSets(): Flow<List<FlashcardSet>> =
      __flow("SELECT * FROM flashcard_sets ORDER BY createdAt DESC", "flashcard_sets", ::__entityStatementConverter_comExampleDataFlashcardSet)

  /**
   * setId rides in the vararg, and __query binds it as INTEGER.
   */
  public override fun getFlashcardItemsForSet(setId: Int): Flow<List<FlashcardItem>> =
      __flow("SELECT * FROM flashcard_items WHERE setId = ? ORDER BY id", "flashcard_items", ::__entityStatementConverter_comExampleDataFlashcardItem, setId)

  /**
   * Leaves the set's rows in flashcard_items; deleteFlashcardItemsForSet removes them.
   */
  public override suspend fun deleteFlashcardSet(id: Int): Unit = __exec("DELETE FROM flashcard_sets WHERE id = ?", id)

  public override suspend fun deleteFlashcardItemsForSet(setId: Int): Unit = __exec("DELETE FROM flashcard_items WHERE setId = ?", setId)

  public override suspend fun getAllFlashcardSetsDirect(): List<FlashcardSet> =
      __list("SELECT * FROM flashcard_sets ORDER BY createdAt DESC", ::__entityStatementConverter_comExampleDataFlashcardSet)

  /**
   * Every card of every set, ordered by id, in one read.
   */
  public override suspend fun getAllFlashcardItemsDirect(): List<FlashcardItem> =
      __list("SELECT * FROM flashcard_items ORDER BY id", ::__entityStatementConverter_comExampleDataFlashcardItem)

  /**
   * Returns the new quiz set id, which its questions' quizSetId must hold.
   */
  public override suspend fun insertQuizSet(`set`: QuizSet): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQuizSet.insertAndReturnId(_connection, `set`)
  }

  /**
   * One transaction for the whole list, as with flashcard items.
   */
  public override suspend fun insertQuizQuestions(questions: List<QuizQuestion>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQuizQuestion.insert(_connection, questions)
  }

  /**
   * Writes back all fields, including userAnswer and isCorrect, for the question with this id.
   */
  public override suspend fun updateQuizQuestion(question: QuizQuestion): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfQuizQuestion.handle(_connection, question)
    Unit
  }

  /**
   * Re-emits on any write to quiz_sets, newest first.
   */
  public override fun getAllQuizSets(): Flow<List<QuizSet>> =
      __flow("SELECT * FROM quiz_sets ORDER BY createdAt DESC", "quiz_sets", ::__entityStatementConverter_comExampleDataQuizSet)

  /**
   * Read once and ordered by id; an unknown quizSetId gives an empty list.
   */
  public override suspend fun getQuizQuestionsForSet(quizSetId: Int): List<QuizQuestion> =
      __list("SELECT * FROM quiz_questions WHERE quizSetId = ? ORDER BY id", ::__entityStatementConverter_comExampleDataQuizQuestion, quizSetId)

  /**
   * Only the quiz_sets row is removed; questions need deleteQuizQuestionsForSet.
   */
  public override suspend fun deleteQuizSet(id: Int): Unit = __exec("DELETE FROM quiz_sets WHERE id = ?", id)

  public override suspend fun deleteQuizQuestionsForSet(quizSetId: Int): Unit = __exec("DELETE FROM quiz_questions WHERE quizSetId = ?", quizSetId)

  public override suspend fun getAllQuizSetsDirect(): List<QuizSet> =
      __list("SELECT * FROM quiz_sets ORDER BY createdAt DESC", ::__entityStatementConverter_comExampleDataQuizSet)

  public override suspend fun getAllQuizQuestionsDirect(): List<QuizQuestion> =
      __list("SELECT * FROM quiz_questions ORDER BY id", ::__entityStatementConverter_comExampleDataQuizQuestion)

  /**
   * Returns the event's new id.
   */
  public override suspend fun insertStudyEvent(event: StudyEvent): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStudyEvent.insertAndReturnId(_connection, event)
  }

  /**
   * Earliest studyTimeMillis first, re-emitted after each write to study_events.
   */
  public override fun getAllStudyEvents(): Flow<List<StudyEvent>> =
      __flow("SELECT * FROM study_events ORDER BY studyTimeMillis", "study_events", ::__entityStatementConverter_comExampleDataStudyEvent)

  /**
   * Sets the flag through __exec and leaves the other columns untouched.
   */
  public override suspend fun markStudyEventCompleted(id: Int): Unit = __exec("UPDATE study_events SET isCompleted = 1 WHERE id = ?", id)

  /**
   * Deletes by id through the delete adapter.
   */
  public override suspend fun deleteStudyEvent(event: StudyEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStudyEvent.handle(_connection, event)
    Unit
  }

  public override suspend fun getAllStudyEventsDirect(): List<StudyEvent> =
      __list("SELECT * FROM study_events ORDER BY studyTimeMillis", ::__entityStatementConverter_comExampleDataStudyEvent)

  /**
   * One-shot list with the newest createdAt first.
   */
  public override suspend fun getAllTasksDirect(): List<TaskItem> =
      __list("SELECT * FROM tasks ORDER BY createdAt DESC", ::__entityStatementConverter_comExampleDataTaskItem)

  /**
   * The primary key allows at most one row, so firstOrNull yields that row or null; the String
   * argument binds as TEXT.
   */
  public override suspend fun getStudyProgress(dateString: String): StudyProgress? =
      __list("SELECT * FROM study_progress WHERE dateString = ?", ::__entityStatementConverter_comExampleDataStudyProgress, dateString).firstOrNull()

  /**
   * Goes through the REPLACE adapter, so an existing date raises no conflict error.
   */
  public override suspend fun insertStudyProgress(progress: StudyProgress): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStudyProgress.insert(_connection, progress)
  }

  /**
   * Ordered by dateString as text.
   */
  public override suspend fun getAllStudyProgressDirect(): List<StudyProgress> =
      __list("SELECT * FROM study_progress ORDER BY dateString", ::__entityStatementConverter_comExampleDataStudyProgress)

  /**
   * Returns the stored key's new id.
   */
  public override suspend fun insertApiKey(key: ApiKeyEntry): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfApiKeyEntry.insertAndReturnId(_connection, key)
  }

  public override suspend fun updateApiKey(key: ApiKeyEntry): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfApiKeyEntry.handle(_connection, key)
    Unit
  }

  public override suspend fun deleteApiKey(id: Int): Unit = __exec("DELETE FROM api_keys WHERE id = ?", id)

  /**
   * Re-emits on every write to api_keys, oldest addedAt first.
   */
  public override fun getAllApiKeys(): Flow<List<ApiKeyEntry>> =
      __flow("SELECT * FROM api_keys ORDER BY addedAt", "api_keys", ::__entityStatementConverter_comExampleDataApiKeyEntry)

  public override suspend fun getAllApiKeysDirect(): List<ApiKeyEntry> =
      __list("SELECT * FROM api_keys ORDER BY addedAt", ::__entityStatementConverter_comExampleDataApiKeyEntry)

  // Binds the query's arguments in order (Int as INTEGER, the rest as TEXT), steps through every
  // row and converts each.
  private fun <T> __query(_connection: SQLiteConnection, _sql: String, _convert: (SQLiteStatement) -> T, _args: Array<out Any>): List<T> {
    // Prepared per call and closed in finally, so no statement outlives the connection block.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Positions are 1-based, hence index + 1. An Int binds as INTEGER and anything else binds
      // its toString() as TEXT; for example, a single argument 7 binds position 1 to INTEGER 7.
      _args.forEachIndexed { _index, _arg ->
        if (_arg is Int) _stmt.bindLong(_index + 1, _arg.toLong()) else _stmt.bindText(_index + 1, _arg.toString())
      }
      // Rows are collected eagerly, so the list is complete before the statement closes.
      val _result: MutableList<T> = mutableListOf()
      // step returns true for each row and false after the last, so a query with no rows gives an
      // empty list.
      while (_stmt.step()) {
        _result.add(_convert(_stmt))
      }
      return _result
    } finally {
      // Runs even when a converter throws, for example on a missing column.
      _stmt.close()
    }
  }

  /**
   * Read-only and outside a transaction; each call runs the query once.
   */
  private suspend fun <T> __list(_sql: String, _convert: (SQLiteStatement) -> T, vararg _args: Any): List<T> =
      performSuspending(__db, true, false) { _connection -> __query(_connection, _sql, _convert, _args) }

  /**
   * createFlow reruns the query each time a write invalidates the named table. The args are
   * captured once, so the flow stays bound to the setId it was created with.
   */
  private fun <T> __flow(_sql: String, _table: String, _convert: (SQLiteStatement) -> T, vararg _args: Any): Flow<List<T>> =
      createFlow(__db, false, arrayOf(_table)) { _connection -> __query(_connection, _sql, _convert, _args) }

  /**
   * Writable and inside a transaction, for the DELETE and UPDATE statements that take one Int
   * parameter.
   */
  private suspend fun __exec(_sql: String, _arg: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, _arg.toLong())
      // One step executes the write; these statements return no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
    Unit
  }

  /**
   * Positions 1 to 8 match the column list of the insert and the SET list of the update.
   */
  private fun __bindNoteEntry(statement: SQLiteStatement, entity: NoteEntry) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.content)
    statement.bindText(4, entity.fileType)
    val _tmpFilePath: String? = entity.filePath
    // A null filePath binds SQL NULL, which the converter reads back as null.
    if (_tmpFilePath == null) statement.bindNull(5) else statement.bindText(5, _tmpFilePath)
    statement.bindText(6, entity.subject)
    statement.bindText(7, entity.chapter)
    statement.bindLong(8, entity.createdAt)
  }

  /**
   * Positions 1 to 5 match the flashcard_items column lists; the update adds the id at 6.
   */
  private fun __bindFlashcardItem(statement: SQLiteStatement, entity: FlashcardItem) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.setId.toLong())
    statement.bindText(3, entity.question)
    statement.bindText(4, entity.answer)
    // The Boolean is stored as 1 or 0.
    statement.bindLong(5, if (entity.isKnown) 1L else 0L)
  }

  /**
   * Positions 1 to 8 match both insert and update; the update adds the id at 9.
   */
  private fun __bindQuizQuestion(statement: SQLiteStatement, entity: QuizQuestion) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.quizSetId.toLong())
    statement.bindText(3, entity.question)
    statement.bindText(4, entity.optionsString)
    statement.bindText(5, entity.correctAnswer)
    val _tmpUserAnswer: String? = entity.userAnswer
    if (_tmpUserAnswer == null) statement.bindNull(6) else statement.bindText(6, _tmpUserAnswer)
    val _tmpIsCorrect: Boolean? = entity.isCorrect
    // Three states: null binds NULL, true binds 1 and false binds 0.
    if (_tmpIsCorrect == null) statement.bindNull(7) else statement.bindLong(7, if (_tmpIsCorrect) 1L else 0L)
    statement.bindText(8, entity.questionType)
  }

  /**
   * Positions 1 to 5 serve both insert and update; the update appends the id at 6.
   */
  private fun __bindApiKeyEntry(statement: SQLiteStatement, entity: ApiKeyEntry) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.key)
    statement.bindText(3, entity.label)
    statement.bindLong(4, if (entity.isWorking) 1L else 0L)
    statement.bindLong(5, entity.addedAt)
  }

  /**
   * Each field is found by column name, so the column order of SELECT * does not matter;
   * getColumnIndexOrThrow throws if a column is absent.
   */
  private fun __entityStatementConverter_comExampleDataNoteEntry(statement: SQLiteStatement): NoteEntry {
    // Looked up once because the null check and the read both use it.
    val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(statement, "filePath")
    return NoteEntry(
      id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
      title = statement.getText(getColumnIndexOrThrow(statement, "title")),
      content = statement.getText(getColumnIndexOrThrow(statement, "content")),
      fileType = statement.getText(getColumnIndexOrThrow(statement, "fileType")),
      filePath = if (statement.isNull(_columnIndexOfFilePath)) null else statement.getText(_columnIndexOfFilePath),
      subject = statement.getText(getColumnIndexOrThrow(statement, "subject")),
      chapter = statement.getText(getColumnIndexOrThrow(statement, "chapter")),
      createdAt = statement.getLong(getColumnIndexOrThrow(statement, "createdAt")),
    )
  }

  /**
   * createdAt comes from the stored value, so the constructor default is never used on read.
   */
  private fun __entityStatementConverter_comExampleDataFlashcardSet(statement: SQLiteStatement): FlashcardSet = FlashcardSet(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    title = statement.getText(getColumnIndexOrThrow(statement, "title")),
    createdAt = statement.getLong(getColumnIndexOrThrow(statement, "createdAt")),
  )

  /**
   * Any nonzero isKnown value reads as true.
   */
  private fun __entityStatementConverter_comExampleDataFlashcardItem(statement: SQLiteStatement): FlashcardItem = FlashcardItem(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    setId = statement.getLong(getColumnIndexOrThrow(statement, "setId")).toInt(),
    question = statement.getText(getColumnIndexOrThrow(statement, "question")),
    answer = statement.getText(getColumnIndexOrThrow(statement, "answer")),
    isKnown = statement.getLong(getColumnIndexOrThrow(statement, "isKnown")).toInt() != 0,
  )

  private fun __entityStatementConverter_comExampleDataQuizSet(statement: SQLiteStatement): QuizSet = QuizSet(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    title = statement.getText(getColumnIndexOrThrow(statement, "title")),
    createdAt = statement.getLong(getColumnIndexOrThrow(statement, "createdAt")),
  )

  /**
   * Both nullable columns get the same single index lookup for their null check and read.
   */
  private fun __entityStatementConverter_comExampleDataQuizQuestion(statement: SQLiteStatement): QuizQuestion {
    val _columnIndexOfUserAnswer: Int = getColumnIndexOrThrow(statement, "userAnswer")
    // A NULL isCorrect stays null rather than becoming false.
    val _columnIndexOfIsCorrect: Int = getColumnIndexOrThrow(statement, "isCorrect")
    return QuizQuestion(
      id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
      quizSetId = statement.getLong(getColumnIndexOrThrow(statement, "quizSetId")).toInt(),
      question = statement.getText(getColumnIndexOrThrow(statement, "question")),
      optionsString = statement.getText(getColumnIndexOrThrow(statement, "optionsString")),
      correctAnswer = statement.getText(getColumnIndexOrThrow(statement, "correctAnswer")),
      userAnswer = if (statement.isNull(_columnIndexOfUserAnswer)) null else statement.getText(_columnIndexOfUserAnswer),
      isCorrect = if (statement.isNull(_columnIndexOfIsCorrect)) null else statement.getLong(_columnIndexOfIsCorrect).toInt() != 0,
      questionType = statement.getText(getColumnIndexOrThrow(statement, "questionType")),
    )
  }

  private fun __entityStatementConverter_comExampleDataStudyEvent(statement: SQLiteStatement): StudyEvent = StudyEvent(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    subject = statement.getText(getColumnIndexOrThrow(statement, "subject")),
    studyTimeMillis = statement.getLong(getColumnIndexOrThrow(statement, "studyTimeMillis")),
    isCompleted = statement.getLong(getColumnIndexOrThrow(statement, "isCompleted")).toInt() != 0,
    notified = statement.getLong(getColumnIndexOrThrow(statement, "notified")).toInt() != 0,
  )

  /**
   * isCompleted reads back as true for any nonzero value.
   */
  private fun __entityStatementConverter_comExampleDataTaskItem(statement: SQLiteStatement): TaskItem = TaskItem(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    title = statement.getText(getColumnIndexOrThrow(statement, "title")),
    isCompleted = statement.getLong(getColumnIndexOrThrow(statement, "isCompleted")).toInt() != 0,
    createdAt = statement.getLong(getColumnIndexOrThrow(statement, "createdAt")),
  )

  /**
   * countCompleted is read as a Long and narrowed to Int.
   */
  private fun __entityStatementConverter_comExampleDataStudyProgress(statement: SQLiteStatement): StudyProgress = StudyProgress(
    dateString = statement.getText(getColumnIndexOrThrow(statement, "dateString")),
    countCompleted = statement.getLong(getColumnIndexOrThrow(statement, "countCompleted")).toInt(),
  )

  /**
   * isWorking is true for any nonzero value, and addedAt keeps its stored time.
   */
  private fun __entityStatementConverter_comExampleDataApiKeyEntry(statement: SQLiteStatement): ApiKeyEntry = ApiKeyEntry(
    id = statement.getLong(getColumnIndexOrThrow(statement, "id")).toInt(),
    key = statement.getText(getColumnIndexOrThrow(statement, "key")),
    label = statement.getText(getColumnIndexOrThrow(statement, "label")),
    isWorking = statement.getLong(getColumnIndexOrThrow(statement, "isWorking")).toInt() != 0,
    addedAt = statement.getLong(getColumnIndexOrThrow(statement, "addedAt")),
  )

  public companion object {
    // The list is empty because every column is a primitive or a String, so no type converter is
    // needed.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
