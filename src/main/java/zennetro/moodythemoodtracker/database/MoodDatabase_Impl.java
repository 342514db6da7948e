/*
 * Sets up SQLite storage for a single `moods` table on top of Room. createOpenHelper wires a
 * delegate that creates, drops, opens and validates the schema when Room opens the file.
 * createInvalidationTracker watches that same table, clearAllTables empties it, and moodDao lazily
 * hands out one shared DAO. The identity hash written into room_master_table is the same one
 * passed to RoomOpenHelper, so an opened file is matched against schema version 1.
 */
package zennetro.moodythemoodtracker.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MoodDatabase_Impl extends MoodDatabase {
    /**
     * Volatile so that the unlocked null check in moodDao sees a fully published instance created
     * by another thread.
     */
    private volatile MoodsDao _moodsDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 1. The trailing two strings are the current identity
        // hash and a legacy hash that RoomOpenHelper also accepts when checking an existing file.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // `note` is the only nullable data column. `id` has no NOT NULL because,
                        // as an AUTOINCREMENT key, SQLite assigns it when an insert leaves it
                        // null.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `moods` (`emotion` INTEGER NOT NULL, `day` INTEGER NOT NULL, " +
                                "`month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `note` TEXT, `isMainInDay` INTEGER NOT NULL, " +
                                "`id` INTEGER PRIMARY KEY AUTOINCREMENT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
                                "identity_hash TEXT)");
                        // The fixed id 42 keeps exactly one row, and INSERT OR REPLACE overwrites
                        // it if tables are created again.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42," +
                                " 'fe1e32c516cfaa3a88dd66a8774efd5f')");
                    }

                    public void dropAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("DROP TABLE IF EXISTS `moods`");
                        // mCallbacks is null when no callbacks were registered, so each dispatch
                        // loop here and below is guarded before iterating by index.
                        if (MoodDatabase_Impl.this.mCallbacks != null) {
                            int size = MoodDatabase_Impl.this.mCallbacks.size();

                            for(int i = 0; i < size; ++i) {
                                MoodDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                            }
                        }

                    }

                    protected void onCreate(SupportSQLiteDatabase db) {
                        if (MoodDatabase_Impl.this.mCallbacks != null) {
                            int size = MoodDatabase_Impl.this.mCallbacks.size();

                            for(int i = 0; i < size; ++i) {
                                MoodDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                            }
                        }

                    }

                    public void onOpen(SupportSQLiteDatabase db) {
                        // The connection is stored before tracking is initialised and before user
                        // callbacks run, so both work against the opened database.
                        MoodDatabase_Impl.this.mDatabase = db;
                        MoodDatabase_Impl.this.internalInitInvalidationTracker(db);
                        if (MoodDatabase_Impl.this.mCallbacks != null) {
                            int size = MoodDatabase_Impl.this.mCallbacks.size();

                            for(int i = 0; i < size; ++i) {
                                MoodDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                            }
                        }

                    }

                    public void onPreMigrate(SupportSQLiteDatabase db) { DBUtil.dropFtsSyncTriggers(db); }

                    public void onPostMigrate(SupportSQLiteDatabase db) {
                    }

                    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                        HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
                        columns.put("emotion", new TableInfo.Column("emotion", "INTEGER",
                                true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("day", new TableInfo.Column("day", "INTEGER", true, 0,
                                null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("month", new TableInfo.Column("month", "INTEGER", true, 0,
                                null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("year", new TableInfo.Column("year", "INTEGER", true, 0,
                                null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("note", new TableInfo.Column("note", "TEXT", false, 0,
                                null, TableInfo.CREATED_FROM_ENTITY));
                        columns.put("isMainInDay", new TableInfo.Column("isMainInDay", "INTEGER",
                                true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // Only `id` has primary-key position 1, and its notNull is false to match
                        // the CREATE statement. Every other column uses position 0.
                        columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1,
                                null, TableInfo.CREATED_FROM_ENTITY));
                        HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                        HashSet<TableInfo.Index> indices = new HashSet<>(0);
                        TableInfo expected = new TableInfo("moods", columns,
                                foreignKeys, indices);
                        // This reads the table as it actually exists on disk. A difference in
                        // column type, nullability, key position, foreign keys or indices makes
                        // equals fail.
                        TableInfo existing = TableInfo.read(db, "moods");
                        // A false result carries both table descriptions, and RoomOpenHelper
                        // treats the open or migration as failed.
                        if (!expected.equals(existing)) {
                            return new RoomOpenHelper.ValidationResult(false, "moods" +
                                    "(zennetro.moodythemoodtracker.database.MoodHolder)." +
                                    "\n Expected:\n" + expected +
                                    "\n Found:\n" + existing);
                        } else {
                            return new RoomOpenHelper.ValidationResult(true, null);
                        }
                    }
                }, "fe1e32c516cfaa3a88dd66a8774efd5f", "d92ad861835b611baea664774c273469");
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only `moods` is observed. The maps are empty because there are no shadow tables or
        // views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "moods");
    }

    public void clearAllTables() {
        // DELETE, checkpoint and VACUUM can be slow, so calling this from the main thread is
        // refused.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `moods`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, even if the DELETE threw. A full WAL checkpoint flushes logged
            // pages first, and VACUUM runs only outside a transaction because SQLite refuses it
            // inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    public MoodsDao moodDao() {
        // Double-checked locking. If two threads make the first call together, both may see null
        // here, but only the first to take the lock constructs the DAO. The second finds it set
        // inside the block and returns the same instance.
        if (_moodsDao != null) {
            return this._moodsDao;
        } else {
            synchronized(this) {
                if (_moodsDao == null) {
                    this._moodsDao = new MoodsDao_Impl(this);
                }
                return _moodsDao;
            }
        }
    }
}
