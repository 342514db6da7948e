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
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MoodHolder> __insertionAdapterOfMoodHolder;

    private final EntityDeletionOrUpdateAdapter<MoodHolder> __deletionAdapterOfMoodHolder;

    public MoodsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMoodHolder = new EntityInsertionAdapter<MoodHolder>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `moods` (`emotion`,`day`,`month`,`year`,`note`,`isMainInDay`,`id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MoodHolder value) {
                stmt.bindLong(1, value.getEmotion());
                stmt.bindLong(2, value.getDay());
                stmt.bindLong(3, value.getMonth());
                stmt.bindLong(4, value.getYear());
                if (value.getNote() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNote());
                }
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
        this.__deletionAdapterOfMoodHolder = new EntityDeletionOrUpdateAdapter<MoodHolder>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `moods` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MoodHolder value) {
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
        __db.assertNotSuspendingTransaction();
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
            __deletionAdapterOfMoodHolder.handle(mood);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getAllMoods() {
        final String _sql = "SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return liveMoods(_statement);
    }

    @Override
    public LiveData<List<MoodHolder>> getAllMoods(final int startFrom) {
        final String _sql = "SELECT * FROM moods WHERE id = ? ORDER BY year DESC, month DESC, day DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startFrom);
        return liveMoods(_statement);
    }

    @Override
    public List<MoodHolder> getAllMoodsSync() {
        final String _sql = "SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        try {
            return queryMoods(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getMoodsForDayMonthYear(final int day, final int month, final int year) {
        final String _sql = "SELECT * FROM moods WHERE day = ? AND month = ? AND year = ? ORDER BY isMainInDay DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, day);
        _argIndex = 2;
        _statement.bindLong(_argIndex, month);
        _argIndex = 3;
        _statement.bindLong(_argIndex, year);
        return liveMoods(_statement);
    }

    @Override
    public List<MoodHolder> getMoodsForDayMonthYearSync(final int day, final int month, final int year) {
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
            return queryMoods(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<MoodHolder>> getMoodsForMonth(final int month, final int year) {
        final String _sql = "SELECT * FROM moods WHERE month = ? AND year = ? ORDER BY isMainInDay DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, month);
        _argIndex = 2;
        _statement.bindLong(_argIndex, year);
        return liveMoods(_statement);
    }

    @Override
    public LiveData<List<Integer>> getMonthsWithMoods(final int year) {
        final String _sql = "SELECT month FROM moods WHERE year = ? GROUP BY month";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, year);
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getInt(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<DayEmotionPair>> getEmotionsInMonth(final int month, final int year) {
        final String _sql = "SELECT emotion, day FROM moods WHERE isMainInDay = 1 AND month = ? AND year = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, month);
        _argIndex = 2;
        _statement.bindLong(_argIndex, year);
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<List<DayEmotionPair>>() {
            @Override
            public List<DayEmotionPair> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfEmotion = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion");
                    final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final List<DayEmotionPair> _result = new ArrayList<DayEmotionPair>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DayEmotionPair _item = new DayEmotionPair(
                                _cursor.getInt(_cursorIndexOfEmotion),
                                _cursor.getInt(_cursorIndexOfDay));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<MonthYearPair>> getAllMonthsWithData() {
        final String _sql = "SELECT month, year FROM moods GROUP BY month, year ORDER BY year DESC, month ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<List<MonthYearPair>>() {
            @Override
            public List<MonthYearPair> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
                    final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    final List<MonthYearPair> _result = new ArrayList<MonthYearPair>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MonthYearPair _item = new MonthYearPair(
                                _cursor.getInt(_cursorIndexOfMonth),
                                _cursor.getInt(_cursorIndexOfYear));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<MoodHolder> getMoodById(final int id) {
        final String _sql = "SELECT * FROM moods WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<MoodHolder>() {
            @Override
            public MoodHolder call() throws Exception {
                // No row gives null.
                final List<MoodHolder> _rows = queryMoods(_statement);
                return _rows.isEmpty() ? null : _rows.get(0);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * LiveData of a SELECT * FROM moods query, run again on every change to the table; the query is
     * released with it.
     */
    private LiveData<List<MoodHolder>> liveMoods(final RoomSQLiteQuery _statement) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"moods"}, false, new Callable<List<MoodHolder>>() {
            @Override
            public List<MoodHolder> call() throws Exception {
                return queryMoods(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs a SELECT * FROM moods query; the caller releases it.
     */
    private List<MoodHolder> queryMoods(RoomSQLiteQuery _statement) {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return readMoods(_cursor);
        } finally {
            _cursor.close();
        }
    }

    /**
     * Maps every row of a SELECT * FROM moods cursor; queryMoods closes the cursor.
     */
    private static List<MoodHolder> readMoods(Cursor _cursor) {
        final int _cursorIndexOfEmotion = CursorUtil.getColumnIndexOrThrow(_cursor, "emotion");
        final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
        final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
        final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
        final int _cursorIndexOfIsMainInDay = CursorUtil.getColumnIndexOrThrow(_cursor, "isMainInDay");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final List<MoodHolder> _result = new ArrayList<MoodHolder>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
            } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
            } else {
                _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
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
