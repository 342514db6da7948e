/*
 * Room implementation of the mood DAO over the single moods table. Writes go through two adapters
 * built in the constructor, an INSERT OR REPLACE and a DELETE matched by id, and each write runs
 * inside its own transaction. Every read goes through query, which opens a cursor, hands it to a
 * RowsReader and closes it. LiveData reads wrap that in liveQuery, so the same statement runs
 * again whenever Room invalidates the moods table. Sync reads run once on the calling thread and
 * release their statement straight away. readMoods is the shared mapper from full rows to
 * MoodHolder.
 */
package zennetro.moodythemoodtracker.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MoodsDao_Impl implements MoodsDao {
    // Every statement, cursor and transaction in this class runs against this database.
    private final RoomDatabase __db;

    // Because of OR REPLACE, inserting a mood whose id already exists overwrites that row instead
    // of failing.
    private final EntityInsertionAdapter<MoodHolder> __insertionAdapterOfMoodHolder;

    private final EntityDeletionOrUpdateAdapter<MoodHolder> __deletionAdapterOfMoodHolder;

    public MoodsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMoodHolder = new EntityInsertionAdapter<MoodHolder>(__db) {
            @Override
            public String createQuery() {
                // The placeholder order fixes the bind indexes below: emotion is 1 and id is 7.
                return "INSERT OR REPLACE INTO `moods` (`emotion`,`day`,`month`,`year`,`note`,`isMainInDay`,`id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MoodHolder value) {
                stmt.bindLong(1, value.getEmotion());
                stmt.bindLong(2, value.getDay());
                stmt.bindLong(3, value.getMonth());
                stmt.bindLong(4, value.getYear());
                // A null note becomes SQL NULL, and readMoods turns it back into null.
                if (value.getNote() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNote());
                }
                // The flag is stored as 1 or 0, and readMoods reads any non-zero value as true.
                final int _tmp = value.isMainInDay() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                // A null id lets SQLite assign the next one; a set id replaces that row.
                if (value.getId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getId());
                }
            }
        };
        // Rows are matched by id only; the other fields of the passed mood are not compared.
        this.__deletionAdapterOfMoodHolder = new EntityDeletionOrUpdateAdapter<MoodHolder>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `moods` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MoodHolder value) {
                // With a null id the statement compares id = NULL, which SQL never treats as true,
                // so no row is removed.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
    }

    @Override
    public void insertNewMood(final MoodHolder mood) {
        // Room's guard that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // Without setTransactionSuccessful, endTransaction rolls back, so an exception from insert
        // leaves the table as it was.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMoodHolder.insert(mood);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMood(final MoodHolder mood) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of deleted rows, which is dropped here.
            __deletionAdapterOfMoodHolder.handle(mood);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getAllMoods() {
        // Orders by newest date first: year, then month, then day, so (2023, 2, 20) comes before
        // (2023, 2, 10). Rows on the same day get no further ordering.
        final String _sql = "SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC";
        // The second argument is the number of placeholders to bind, which is none here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return liveQuery(_statement, MoodsDao_Impl::readMoods);
    }

    @Override
    public LiveData<List<MoodHolder>> getAllMoods(final int startFrom) {
        // startFrom is bound to the id placeholder, so the list holds only rows whose id equals
        // it.
        final String _sql = "SELECT * FROM moods WHERE id = ? ORDER BY year DESC, month DESC, day DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startFrom);
        return liveQuery(_statement, MoodsDao_Impl::readMoods);
    }

    @Override
    public List<MoodHolder> getAllMoodsSync() {
        // Runs once on the calling thread and releases the statement in finally, since no LiveData
        // keeps it for later reruns.
        final String _sql = "SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        try {
            return query(_statement, MoodsDao_Impl::readMoods);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getMoodsForDayMonthYear(final int day, final int month, final int year) {
        // The main mood of the day comes first, then the rest by newest id. For example, ids 3
        // (main), 4 and 5 come back as 3, 5, 4.
        final String _sql = "SELECT * FROM moods WHERE day = ? AND month = ? AND year = ? ORDER BY isMainInDay DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, day);
        _argIndex = 2;
        _statement.bindLong(_argIndex, month);
        _argIndex = 3;
        _statement.bindLong(_argIndex, year);
        return liveQuery(_statement, MoodsDao_Impl::readMoods);
    }

    @Override
    public List<MoodHolder> getMoodsForDayMonthYearSync(final int day, final int month, final int year) {
        // Uses the same query and order as the LiveData version above, but reads once on the
        // calling thread.
        final String _sql = "SELECT * FROM moods WHERE day = ? AND month = ? AND year = ? ORDER BY isMainInDay DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, day);
        _argIndex = 2;
        _statement.bindLong(_argIndex, month);
        _argIndex = 3;
        _statement.bindLong(_argIndex, year);
        __db.assertNotSuspendingTransaction();
        try {
            return query(_statement, MoodsDao_Impl::readMoods);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getMoodsForMonth(final int month, final int year) {
        // The main-first, newest-id order spans the whole month, so rows are not grouped or sorted
        // by day.
        final String _sql = "SELECT * FROM moods WHERE month = ? AND year = ? ORDER BY isMainInDay DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, month);
        _argIndex = 2;
        _statement.bindLong(_argIndex, year);
        return liveQuery(_statement, MoodsDao_Impl::readMoods);
    }

    @Override
    public LiveData<List<Integer>> getMonthsWithMoods(final int year) {
        // GROUP BY yields one row per distinct month in the year; with no ORDER BY, SQL does not
        // guarantee the order of those rows.
        final String _sql = "SELECT month FROM moods WHERE year = ? GROUP BY month";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, year);
        return liveQuery(_statement, _cursor -> {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A NULL month is kept as a null element rather than skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        });
    }

    @Override
    public LiveData<List<DayEmotionPair>> getEmotionsInMonth(final int month, final int year) {
        // Only rows flagged main are read, so a day without a main mood yields no pair, and each
        // flagged row yields one pair.
        final String _sql = "SELECT emotion, day FROM moods WHERE isMainInDay = 1 AND month = ? AND year = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, month);
        _argIndex = 2;
        _statement.bindLong(_argIndex, year);
        return liveQuery(_statement, _cursor -> {
            final int _cursorIndexOfEmotion = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion");
            final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            final List<DayEmotionPair> _result = new ArrayList<DayEmotionPair>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new DayEmotionPair(
                        _cursor.getInt(_cursorIndexOfEmotion),
                        _cursor.getInt(_cursorIndexOfDay)));
            }
            return _result;
        });
    }

    @Override
    public LiveData<List<MonthYearPair>> getAllMonthsWithData() {
        // Returns one row per distinct month and year, newest year first and months ascending
        // within a year. For example, (11, 2022), (3, 2023) and (0, 2023) come out as (0, 2023),
        // (3, 2023), (11, 2022).
        final String _sql = "SELECT month, year FROM moods GROUP BY month, year ORDER BY year DESC, month ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return liveQuery(_statement, _cursor -> {
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
            final List<MonthYearPair> _result = new ArrayList<MonthYearPair>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new MonthYearPair(
                        _cursor.getInt(_cursorIndexOfMonth),
                        _cursor.getInt(_cursorIndexOfYear)));
            }
            return _result;
        });
    }

    @Override
    public LiveData<MoodHolder> getMoodById(final int id) {
        // Emits the mood with this id, and emits again after any change to the moods table.
        final String _sql = "SELECT * FROM moods WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return liveQuery(_statement, _cursor -> {
            // No row gives null.
            final List<MoodHolder> _rows = readMoods(_cursor);
            return _rows.isEmpty() ? null : _rows.get(0);
        });
    }

    /**
     * Turns the rows of an open cursor into a result; the cursor is closed by the caller.
     */
    private interface RowsReader<T> {
        T read(Cursor _cursor);
    }

    /**
     * LiveData of a query over the moods table, run again on every change to it; the query is
     * released with it.
     */
    private <T> LiveData<T> liveQuery(final RoomSQLiteQuery _statement, final RowsReader<T> reader) {
        // The single table name limits reruns to changes in moods, and false makes the callable
        // run outside a transaction. The LiveData keeps this Callable and reruns the same
        // statement on each invalidation, so the statement cannot be released after the first
        // read. It goes back to Room's pool only in finalize, once the garbage collector reclaims
        // the Callable.
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<T>() {
            @Override
            public T call() throws Exception {
                return query(_statement, reader);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs a query and reads its rows; the caller releases it.
     */
    private <T> T query(RoomSQLiteQuery _statement, RowsReader<T> reader) {
        // maybeCopy false reads the live cursor without copying it into memory, and the null
        // signal means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return reader.read(_cursor);
        } finally {
            // The cursor is closed in finally, so a reader that throws still frees it.
            _cursor.close();
        }
    }

    /**
     * Maps every row of a SELECT * FROM moods cursor; query closes the cursor.
     */
    private static List<MoodHolder> readMoods(Cursor _cursor) {
        // Columns are looked up by name, so the mapper does not depend on the column order of
        // SELECT *; a missing column throws.
        final int _cursorIndexOfEmotion = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion");
        final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
        final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
        final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
        final int _cursorIndexOfIsMainInDay = CursorUtil.getColumnIndexOrThrow(_cursor, "isMainInDay");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        // getCount sizes the list up front, and the loop then walks the rows starting from before
        // the first one.
        final List<MoodHolder> _result = new ArrayList<MoodHolder>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
            } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final Integer _tmpId;
            // A NULL id becomes a null Integer, matching the nullable id that the adapters bind.
            if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
            } else {
                _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            // The constructor order is emotion, day, month, year, note, main flag, id, which
            // matches the insert columns.
            final MoodHolder _item = new MoodHolder(
                    _cursor.getInt(_cursorIndexOfEmotion),
                    _cursor.getInt(_cursorIndexOfDay),
                    _cursor.getInt(_cursorIndexOfMonth),
                    _cursor.getInt(_cursorIndexOfYear),
                    _tmpNote,
                    _cursor.getInt(_cursorIndexOfIsMainInDay) != 0,
                    _tmpId);
            _result.add(_item);
        }
        return _result;
    }
}
