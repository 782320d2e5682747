/*
 * Keeps a local SQLite copy of news items, one row per item holding the fields sent by the server
 * plus local display counters (start_count, showed_times, showed). Every public entry point is
 * static: it fetches the single helper and its cached writable connection, then either reads the
 * whole table into News objects or writes rows matched on the text id column rather than the
 * autoincrement _ID. syncNews reconciles the table with a server list inside one transaction,
 * inserting unknown ids, refreshing server fields of known ids while keeping their counters, and
 * deleting ids the server no longer sends. updateNews and updateOneNews write counters back, and
 * the three ContentValues builders decide which columns each kind of write touches.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.jalrafen.coffee_automatization.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing BaseColumns supplies the _ID constant used as the autoincrement primary key; rows
 * are matched on the separate id column, never on _ID.
 */
public class NewsDatabase extends SQLiteOpenHelper implements BaseColumns {

    //common data
    private static final String DATABASE_NAME = "news.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "news_table";

    //data from server
    private static final String NEWS_ID = "id";
    private static final String TEXT = "text";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String REPEAT_COUNT = "repeat_count";
    private static final String REPEAT_EVERY = "repeat_every";
    /**
     * start_count, showed_times and showed are local counters: only the insert and update builders
     * write them, never the sync builder.
     */
    private static final String START_COUNT = "start_count";
    private static final String SHOWED_TIMES = "showed_times";
    /**
     * showed is stored as an INTEGER holding 1 or 0, written from isShowed() and read back as true
     * for any nonzero value.
     */
    private static final String SHOWED = "showed";

    //sql query
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NEWS_ID + " TEXT, " +
                    TEXT + " TEXT, " +
                    TITLE + " TEXT, " +
                    IMAGE + " TEXT, " +
                    REPEAT_COUNT + " INTEGER, " +
                    REPEAT_EVERY + " INTEGER, " +
                    START_COUNT + " INTEGER, " +
                    SHOWED_TIMES + " INTEGER, " +
                    SHOWED + " INTEGER);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Both fields are static, so every call in the process shares one helper and one open
     * connection until close() clears the connection.
     */
    private static NewsDatabase mInstance = null;
    private static SQLiteDatabase myWritableDb;

    /**
     * Private so that instances come only from getInstance.
     */
    private NewsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet.
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Dropping before recreating means a version bump discards every stored row, counters
        // included.
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void close() {
        // Closes the helper and then the cached connection, and nulls the field so the next
        // getMyWritableDatabase opens a new one.
        super.close();
        if (null != myWritableDb) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    private SQLiteDatabase getMyWritableDatabase() {
        // Reopens when the cached connection is missing or was closed elsewhere; otherwise the
        // same connection is reused across calls.
        if ((null == myWritableDb) || (!myWritableDb.isOpen())) {
            myWritableDb = this.getWritableDatabase();
        }

        return myWritableDb;
    }

    /**
     * synchronized so concurrent first calls build only one instance; the context given on the
     * first call is the one kept, and later contexts are ignored.
     */
    private static synchronized NewsDatabase getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new NewsDatabase(ctx);
        }
        return mInstance;
    }

    /**
     * Returns the very list it was given, with entries whose id is already stored overwritten in
     * memory by the stored counters. Example: table holds ids A and B, server sends B and C; B's
     * server fields are updated and its counters copied into the list entry, C is inserted, A is
     * deleted. On SQLiteException nothing is committed and the list comes back as far as it was
     * changed.
     */
    public static List<News> syncNews(final List<News> newsArrayList, Context context) {
        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        // All inserts, updates and deletes below commit together only if setTransactionSuccessful
        // is reached; otherwise endTransaction rolls them back.
        sqdb.beginTransaction();

        try {
            List<News> newsListFromDatabase = new ArrayList<>();

            // With every argument null the query returns all columns of all rows.
            Cursor cursor = sqdb.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // The count check matters because the do-while reads the current row before testing
            // moveToNext; on an empty cursor there is no first row to read.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News newsItem = new News();
                    // A row whose read throws is logged and left out of the list, and the loop
                    // goes on with the next row.
                    try {
                        newsItem.setId(cursor.getString(cursor
                                .getColumnIndex(NEWS_ID)));
                        newsItem.setImageUrl(cursor.getString(cursor
                                .getColumnIndex(IMAGE)));
                        newsItem.setText(cursor.getString(cursor
                                .getColumnIndex(TEXT)));
                        newsItem.setTitle(cursor.getString(cursor
                                .getColumnIndex(TITLE)));
                        newsItem.setRepeatCount(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_COUNT)));
                        newsItem.setRepeatEvery(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_EVERY)));
                        newsItem.setShowed(cursor.getInt(cursor
                                .getColumnIndex(SHOWED)) != 0);
                        newsItem.setShowedTimes(cursor.getInt(cursor
                                .getColumnIndex(SHOWED_TIMES)));
                        newsItem.setStartCount(cursor.getInt(cursor
                                .getColumnIndex(START_COUNT)));
                        newsListFromDatabase.add(newsItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //news does not exist in database. insert it
            //news exists in database. update it
            for (int i = 0; i < newsArrayList.size(); i++) {
                News newsFromList = newsArrayList.get(i);

                // Linear search of the stored list for each server item, so the work grows with
                // the product of both list sizes.
                boolean exists = false;
                int j = 0;
                while (j < newsListFromDatabase.size()) {

                    News newsFromListDatabase = newsListFromDatabase.get(j);

                    if (newsFromListDatabase.getId().equals(newsFromList.getId())) {

                        // The sync values omit id, start_count, showed_times and showed, so the stored
                        // counters survive a refresh of the server fields.
                        ContentValues cv = createCVFromNewsObjectForSync(newsFromList);
                        // Filters on the text id column, so every row carrying that id gets the
                        // new server fields.
                        sqdb.update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(newsFromListDatabase.getId())});

                        //take data that we do not update from database to our news object
                        newsFromList.setShowed(newsFromListDatabase.isShowed());
                        newsFromList.setShowedTimes(newsFromListDatabase.getShowedTimes());
                        newsFromList.setStartCount(newsFromListDatabase.getStartCount());

                        exists = true;
                        break;
                    }

                    j++;
                }

                if (!exists) {
                    // A new id is inserted with all columns, counters taken as they are on the
                    // server object.
                    ContentValues cv = createCVFromNewsObjectForInserting(newsFromList);
                    sqdb.insert(TABLE_NAME, null, cv);
                }
            }

            //delete news not in list from server
            for (int j = 0; j < newsListFromDatabase.size(); j++) {
                // Second pass: any stored id absent from the server list is removed.
                News newsFromListDatabaseFromDatabase = newsListFromDatabase.get(j);

                boolean exists = false;

                for (int i = 0; i < newsArrayList.size(); i++) {
                    News newsFromList = newsArrayList.get(i);
                    if (newsFromListDatabaseFromDatabase.getId().equals(newsFromList.getId())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    // Deletes every row with that id.
                    sqdb.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(newsFromListDatabaseFromDatabase.getId())});
                }
            }

            // Marks the transaction for commit; the commit itself happens in endTransaction in the
            // finally block.
            sqdb.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            // The finally block still runs, and since the transaction was not marked successful
            // every change made so far is rolled back.
            return newsArrayList;
        } finally {
            sqdb.endTransaction();
        }

        return newsArrayList;
    }

    /**
     * Writes the fields of list items whose id is already stored, counters included, in one
     * transaction; items with no stored row are not inserted. The list is returned unchanged.
     */
    public static List<News> updateNews(final List<News> newsArrayList, Context context) {
        Log.e("newsDb", "updateNews");

        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        sqdb.beginTransaction();
        try {
            List<News> newsListFromDatabase = new ArrayList<>();

            Cursor cursor = sqdb.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News newsItem = new News();
                    try {
                        newsItem.setId(cursor.getString(cursor
                                .getColumnIndex(NEWS_ID)));
                        newsItem.setImageUrl(cursor.getString(cursor
                                .getColumnIndex(IMAGE)));
                        newsItem.setText(cursor.getString(cursor
                                .getColumnIndex(TEXT)));
                        newsItem.setTitle(cursor.getString(cursor
                                .getColumnIndex(TITLE)));
                        newsItem.setRepeatCount(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_COUNT)));
                        newsItem.setRepeatEvery(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_EVERY)));
                        newsItem.setShowed(cursor.getInt(cursor
                                .getColumnIndex(SHOWED)) != 0);
                        newsItem.setShowedTimes(cursor.getInt(cursor
                                .getColumnIndex(SHOWED_TIMES)));
                        newsItem.setStartCount(cursor.getInt(cursor
                                .getColumnIndex(START_COUNT)));
                        newsListFromDatabase.add(newsItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            for (int i = 0; i < newsArrayList.size(); i++) {
                News newsFromList = newsArrayList.get(i);

                for (int j = 0; j < newsListFromDatabase.size(); j++) {

                    News newsFromListDatabase = newsListFromDatabase.get(j);

                    if (newsFromListDatabase.getId().equals(newsFromList.getId())) {
                        ContentValues cv = createCVFromNewsObjectForUpdate(newsFromList);
                        sqdb.update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(newsFromListDatabase.getId())});
                        // Stops at the first stored match; the update itself already covered every
                        // row with that id.
                        break;
                    }
                }
            }

            sqdb.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            return newsArrayList;
        } finally {
            sqdb.endTransaction();
        }

        return newsArrayList;
    }

    /**
     * Reads without a transaction and returns an empty list for an empty table or on
     * SQLiteException. No orderBy is given, so the row order is whatever SQLite returns.
     */
    public static List<News> readAllNews(Context context) {
        List<News> newsListFromDatabase = new ArrayList<>();

        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase myWritableDatabase = sqh.getMyWritableDatabase();

        try {
            Cursor cursor = myWritableDatabase.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News newsItem = new News();
                    try {
                        newsItem.setId(cursor.getString(cursor
                                .getColumnIndex(NEWS_ID)));
                        newsItem.setImageUrl(cursor.getString(cursor
                                .getColumnIndex(IMAGE)));
                        newsItem.setText(cursor.getString(cursor
                                .getColumnIndex(TEXT)));
                        newsItem.setTitle(cursor.getString(cursor
                                .getColumnIndex(TITLE)));
                        newsItem.setRepeatCount(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_COUNT)));
                        newsItem.setRepeatEvery(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_EVERY)));
                        newsItem.setShowed(cursor.getInt(cursor
                                .getColumnIndex(SHOWED)) != 0);
                        newsItem.setShowedTimes(cursor.getInt(cursor
                                .getColumnIndex(SHOWED_TIMES)));
                        newsItem.setStartCount(cursor.getInt(cursor
                                .getColumnIndex(START_COUNT)));
                        newsListFromDatabase.add(newsItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return newsListFromDatabase;
    }

    //use to insert single news
    public static void addOneNews(News newsObject, Context context) {
        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        try {
            ContentValues cv = createCVFromNewsObjectForInserting(newsObject);
            sqdb.insert(TABLE_NAME, null, cv);
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Chooses between update and insert by List.contains, which compares the given object with
     * freshly built News objects through News.equals, so the choice depends on how News defines
     * equality.
     */
    public static void updateOneNews(News newsObject, Context context) {
        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        try {
            List<News> newsListFromDatabase = new ArrayList<>();
            Cursor cursor = sqdb.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News newsItem = new News();
                    try {
                        newsItem.setId(cursor.getString(cursor
                                .getColumnIndex(NEWS_ID)));
                        newsItem.setImageUrl(cursor.getString(cursor
                                .getColumnIndex(IMAGE)));
                        newsItem.setText(cursor.getString(cursor
                                .getColumnIndex(TEXT)));
                        newsItem.setTitle(cursor.getString(cursor
                                .getColumnIndex(TITLE)));
                        newsItem.setRepeatCount(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_COUNT)));
                        newsItem.setRepeatEvery(cursor.getInt(cursor
                                .getColumnIndex(REPEAT_EVERY)));
                        newsItem.setShowed(cursor.getInt(cursor
                                .getColumnIndex(SHOWED)) != 0);
                        newsItem.setShowedTimes(cursor.getInt(cursor
                                .getColumnIndex(SHOWED_TIMES)));
                        newsItem.setStartCount(cursor.getInt(cursor
                                .getColumnIndex(START_COUNT)));
                        newsListFromDatabase.add(newsItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (newsListFromDatabase.contains(newsObject)) {

                ContentValues cv = createCVFromNewsObjectForUpdate(newsObject);
                // The update writes every column except id, matched on the object's id.
                sqdb.update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(newsObject.getId())});
            } else {
                ContentValues cv = createCVFromNewsObjectForInserting(newsObject);
                sqdb.insert(TABLE_NAME, null, cv);
            }

        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A null where clause deletes every row; the table itself stays.
     */
    public static void clearDatabase(Context context) {
        final NewsDatabase sqh = NewsDatabase.getInstance(context);
        final SQLiteDatabase myWritableDatabase = sqh.getMyWritableDatabase();
        try {
            myWritableDatabase.delete(TABLE_NAME,
                    null,
                    null);
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Full row for inserts, with showed written as 1 or 0.
     */
    private static ContentValues createCVFromNewsObjectForInserting(News newsItem) {
        ContentValues cv = new ContentValues();

        cv.put(NEWS_ID, newsItem.getId());
        cv.put(IMAGE, newsItem.getImageUrl());
        cv.put(TITLE, newsItem.getTitle());
        cv.put(TEXT, newsItem.getText());
        cv.put(REPEAT_COUNT, newsItem.getRepeatCount());
        cv.put(REPEAT_EVERY, newsItem.getRepeatEvery());
        cv.put(START_COUNT, newsItem.getStartCount());
        cv.put(SHOWED, newsItem.isShowed() ? 1 : 0);
        cv.put(SHOWED_TIMES, newsItem.getShowedTimes());

        Log.e("newsDb", "insert start count: " + newsItem.getStartCount());

        return cv;
    }

    private static ContentValues createCVFromNewsObjectForSync(News newsItem) {
        ContentValues cv = new ContentValues();

        cv.put(IMAGE, newsItem.getImageUrl());
        cv.put(TITLE, newsItem.getTitle());
        cv.put(TEXT, newsItem.getText());
        cv.put(REPEAT_COUNT, newsItem.getRepeatCount());
        cv.put(REPEAT_EVERY, newsItem.getRepeatEvery());

        // Logs start count even though this builder does not write it.
        Log.e("newsDb", "sync start count: " + newsItem.getStartCount());

        return cv;
    }

    /**
     * Writes every column except id, counters included, unlike the sync builder; the id column
     * therefore never changes through an update.
     */
    private static ContentValues createCVFromNewsObjectForUpdate(News newsItem) {
        ContentValues cv = new ContentValues();

        cv.put(IMAGE, newsItem.getImageUrl());
        cv.put(TITLE, newsItem.getTitle());
        cv.put(TEXT, newsItem.getText());
        cv.put(REPEAT_COUNT, newsItem.getRepeatCount());
        cv.put(REPEAT_EVERY, newsItem.getRepeatEvery());
        cv.put(SHOWED_TIMES, newsItem.getShowedTimes());
        cv.put(SHOWED, newsItem.isShowed() ? 1 : 0);
        cv.put(START_COUNT, newsItem.getStartCount());

        Log.e("newsDb", "update start count: " + newsItem.getStartCount());

        return cv;
    }

}
