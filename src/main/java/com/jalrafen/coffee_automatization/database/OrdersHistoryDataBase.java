/*
 * Stores a local history of orders in SQLite, each row holding the order id, its status and the
 * whole order serialized to JSON with LoganSquare. Static methods share one helper and a cached
 * connection; writes match rows on the id column, and reads parse the JSON back, then overlay the
 * status column and the "address" field taken from the raw JSON. UpdateDatabase merges a freshly
 * fetched list into a list read earlier, writing status changes, delivery time changes and new
 * orders to the table and appending new orders to the earlier list. Most methods close the helper
 * and connection after use, so the next call reopens through getMyWritableDatabase.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrdersHistoryDataBase extends SQLiteOpenHelper implements BaseColumns {

    private static final String DATABASE_NAME = "orders_history_database.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "history_table";

    private static final String ORDER_SERIALIZED = "order_serialized";
    private static final String ORDER_ID = "id";
    /**
     * Status lives in its own column as well as inside the JSON; on read the column wins, because
     * setStatus is applied after parsing.
     */
    private static final String ORDER_STATUS = "status";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ORDER_ID + " INTEGER, " +
                    ORDER_STATUS + " INTEGER, " +
                    ORDER_SERIALIZED + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static OrdersHistoryDataBase mInstance = null;
    /**
     * Static and shared across calls; close() nulls it so a later call reopens.
     */
    private static SQLiteDatabase myWritableDb;


    private OrdersHistoryDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    @Override
    public void close() {
        super.close();
        if (null != myWritableDb) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    /**
     * returns a writable database, reopening it if it is closed
     */
    SQLiteDatabase getMyWritableDatabase() {
        // A connection closed by an earlier method is detected here and replaced with a new one.
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            myWritableDb = this.getWritableDatabase();
        }

        return myWritableDb;
    }

    /**
     * singleton pattern
     */
    private static OrdersHistoryDataBase getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new OrdersHistoryDataBase(ctx);
        }
        return mInstance;
    }

    /**
     * If serialization fails, the error is logged and the row is still inserted without the
     * order_serialized column; reads later fail to parse such a row and skip it.
     */
    public static void addOrderToHistoryDataBase(final OrderHistory order, final Context context) {
        final OrdersHistoryDataBase sqh = getInstance(context);
        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put(ORDER_ID, order.getOrderID());
            cv.put(ORDER_STATUS, order.getStatus());

            try {
                cv.put(ORDER_SERIALIZED, LoganSquare.serialize(order));
            } catch (IOException e) {
                Helper.logError("error", "error");
                e.printStackTrace();
            }

            Helper.logError("orderHistory", order.toString());

            sqdb.insert(TABLE_NAME,
                    null,
                    cv);
            // Closes the helper and connection after every insert.
            sqh.close();
            sqdb.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            sqh.close();
            sqdb.close();
            Helper.logError("error", "error db");
        }
    }

    public static List<OrderHistory> readHistoryFromDataBase(Context context) {
        final OrdersHistoryDataBase sqh = getInstance(context);

        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        List<OrderHistory> history = new ArrayList<>();

        Cursor cursor = sqdb.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        cursor.moveToFirst();
        do {
            String orderSerialized;
            int orderStatus;

            try {
                // A row whose read or parse throws is logged and skipped, and the loop goes on.
                orderSerialized = cursor.getString(cursor.getColumnIndex(ORDER_SERIALIZED));
                orderStatus = cursor.getInt(cursor.getColumnIndex(ORDER_STATUS));

                // Parsing restores the order, then the status column overrides the JSON status and
                // optString takes the address from the raw JSON, yielding an empty string when the
                // key is missing.
                OrderHistory order = LoganSquare.parse(orderSerialized, OrderHistory.class);
                order.setStatus(orderStatus);
                order.setAddress(new JSONObject(orderSerialized).optString("address"));

                Helper.logError("orderHistoryJSON", new JSONObject(orderSerialized).toString());
                Helper.logError("orderHistoryJSON", new JSONObject(orderSerialized).optString("address"));
                Helper.logError("orderHistory", orderSerialized.toString());

                history.add(order);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (cursor.moveToNext());

        cursor.close();
        sqh.close();
        sqdb.close();

        // Reversed so that the last row returned by the query comes first.
        Collections.reverse(history);

        return history;
    }

    /**
     * Reads the newest row and never returns null: an empty table or a row that fails to parse
     * yields a new, empty OrderHistory.
     */
    public static OrderHistory readLastOrderFromDataBase(Context context) {
        final OrdersHistoryDataBase sqh = getInstance(context);

        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        OrderHistory lastOrder = new OrderHistory();

        // orderBy "_ID DESC" with limit "1" selects the highest _ID, which under AUTOINCREMENT is
        // the most recently inserted row.
        Cursor cursor = sqdb.query(TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                _ID + " DESC",
                "1");

        String orderSerialized;
        int orderStatus;

        // A fresh cursor sits before the first row, so moveToNext moves to it and returns false
        // when the table is empty.
        if (cursor.moveToNext()) {
            try {
                orderSerialized = cursor.getString(cursor.getColumnIndex(ORDER_SERIALIZED));
                orderStatus = cursor.getInt(cursor.getColumnIndex(ORDER_STATUS));

                lastOrder = LoganSquare.parse(orderSerialized, OrderHistory.class);
                lastOrder.setStatus(orderStatus);
                lastOrder.setAddress(new JSONObject(orderSerialized).optString("address"));

                Helper.logError("orderHistoryJSON", new JSONObject(orderSerialized).toString());
                Helper.logError("orderHistoryJSON", new JSONObject(orderSerialized).optString("address"));
                Helper.logError("orderHistory", orderSerialized.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Unlike the other methods, this one leaves the helper and connection open.
        cursor.close();


        return lastOrder;
    }

    /**
     * Changes only the status column; the JSON keeps its old status, which readers then override
     * with the column.
     */
    public static void updateStatusHistoryDataBase(OrderHistory order, Context ctx) {
        final OrdersHistoryDataBase sqh = getInstance(ctx);

        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ORDER_STATUS, order.getStatus());

        sqdb.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(order.getOrderID())});

        sqh.close();
        sqdb.close();
    }

    /**
     * Rewrites only the serialized JSON for rows with that id; the status column is left as it is.
     */
    public static void updateTimeHistoryDataBase(OrderHistory order, Context ctx) {
        final OrdersHistoryDataBase sqh = getInstance(ctx);

        final SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            cv.put(ORDER_SERIALIZED, LoganSquare.serialize(order));
        } catch (IOException e) {
            e.printStackTrace();
        }
        sqdb.update(TABLE_NAME, cv, "id=?", new String[]{order.getOrderID()});

        sqh.close();
        sqdb.close();
    }

    /**
     * For each fetched order: a known id has its status and delivery time compared with the
     * earlier list and written back when they differ; an unknown id is inserted and appended to
     * the earlier list. Fetched delivery times are multiplied by 1000 before comparing or storing,
     * so a fetched 120 matches a stored 120000.
     */
    public static void UpdateDatabase(List<OrderHistory> ordersHistoryBeforeUpdate, List<OrderHistory> orderHistoryList, Context mContext) {
        Map<String, Integer> map = getMapOrderIDStatus(ordersHistoryBeforeUpdate);
        for (int i = 0; i < orderHistoryList.size(); i++) {
            String orderID = orderHistoryList.get(i).getOrderID();
            if (map.containsKey(orderID)) {
                OrderHistory orderHistory = getOrderByID(ordersHistoryBeforeUpdate, orderID);
                if (map.get(orderID) != orderHistoryList.get(i).getStatus()) {
                    orderHistory.setStatus(orderHistoryList.get(i).getStatus());
                    // Passes the fetched order, so its id and new status are what get written.
                    updateStatusHistoryDataBase(orderHistoryList.get(i), mContext);
                }
                if (orderHistoryList.get(i).getDeliveryTime() * 1000L != orderHistory.getDeliveryTime()) {
                    orderHistory.setDeliveryTime(orderHistoryList.get(i).getDeliveryTime() * 1000L);
                    // Passes the in-memory order after setting its new time, so the JSON rewritten
                    // keeps that order's other stored fields.
                    updateTimeHistoryDataBase(orderHistory, mContext);
                }
            } else {
                // Scaled first, so the stored order keeps the same time as the one in memory.
                orderHistoryList.get(i).setDeliveryTime(orderHistoryList.get(i).getDeliveryTime() * 1000L);
                addOrderToHistoryDataBase(orderHistoryList.get(i), mContext);
                ordersHistoryBeforeUpdate.add(orderHistoryList.get(i));
            }
        }
    }

    /**
     * Maps each order id to its status; with duplicate ids the last one in the list wins.
     */
    private static Map<String, Integer> getMapOrderIDStatus(List<OrderHistory> ordersHistoryBeforeUpdate) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < ordersHistoryBeforeUpdate.size(); i++) {
            map.put(ordersHistoryBeforeUpdate.get(i).getOrderID(), ordersHistoryBeforeUpdate.get(i).getStatus());
        }
        return map;
    }

    /**
     * Returns the first order with that id, or null; UpdateDatabase calls it only for ids found in
     * the map.
     */
    private static OrderHistory getOrderByID(List<OrderHistory> ordersHistory, String id) {
        for (int i = 0; i < ordersHistory.size(); i++) {
            if (ordersHistory.get(i).getOrderID().equals(id)) {
                return ordersHistory.get(i);
            }
        }
        return null;
    }

}
