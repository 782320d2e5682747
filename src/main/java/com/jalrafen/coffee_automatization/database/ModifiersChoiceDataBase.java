package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the user's last modifier choice per product: one row per product id holding the
 * product's group and single modifiers (with their selection and counts) as LoganSquare JSON
 * arrays. Written by ChoiceThread on every add and seeded from the order history at start-up;
 * read back to preselect the same choices. All access goes through the static methods, which
 * share one helper instance.
 */
public class ModifiersChoiceDataBase extends SQLiteOpenHelper implements BaseColumns {

    private static final String DATABASE_NAME = "modifiers_choice.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "choice_table";

    private static final String PRODUCT_ID = "product_id";
    private static final String GROUP_MODIFIERS = "group_modifiers";
    private static final String SINGLE_MODIFIERS = "single_modifiers";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PRODUCT_ID + " TEXT UNIQUE, " +
                    GROUP_MODIFIERS + " TEXT, " +
                    SINGLE_MODIFIERS + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static ModifiersChoiceDataBase mInstance = null;

    private ModifiersChoiceDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static synchronized ModifiersChoiceDataBase getInstance(Context context) {
        if (mInstance == null) {
            Context appContext = context.getApplicationContext();
            mInstance = new ModifiersChoiceDataBase(appContext != null ? appContext : context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        onCreate(sqLiteDatabase);
    }

    /**
     * Stores (replacing any earlier row) the modifiers of a product with their current selection.
     * Null entries in the lists are skipped; null lists are stored as empty.
     */
    public static synchronized void addChoiceDataBase(String productId, List<GroupModifier> groupModifiers,
                                                      List<SingleModifier> singleModifiers, Context context) {
        if (productId == null || context == null)
            return;
        try {
            List<GroupModifier> groups = new ArrayList<>();
            if (groupModifiers != null) {
                for (GroupModifier groupModifier : groupModifiers) {
                    if (groupModifier != null)
                        groups.add(groupModifier);
                }
            }
            List<SingleModifier> singles = new ArrayList<>();
            if (singleModifiers != null) {
                for (SingleModifier singleModifier : singleModifiers) {
                    if (singleModifier != null)
                        singles.add(singleModifier);
                }
            }

            ContentValues cv = new ContentValues();
            cv.put(PRODUCT_ID, productId);
            cv.put(GROUP_MODIFIERS, LoganSquare.serialize(groups, GroupModifier.class));
            cv.put(SINGLE_MODIFIERS, LoganSquare.serialize(singles, SingleModifier.class));

            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Helper.logError("ModifiersChoiceDataBase", "addChoiceDataBase: " + e);
        }
    }

    /**
     * A Product carrying only the id and the stored group and single modifiers (with their
     * selection), or null when nothing is stored for this id or the row cannot be read.
     */
    public static synchronized Product readProduct(String productId, Context context) {
        if (productId == null || context == null)
            return null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            cursor = db.query(TABLE_NAME,
                    new String[]{GROUP_MODIFIERS, SINGLE_MODIFIERS},
                    PRODUCT_ID + " = ?",
                    new String[]{productId},
                    null, null, null);
            if (!cursor.moveToFirst())
                return null;
            String groupsJson = cursor.getString(0);
            String singlesJson = cursor.getString(1);

            Product product = new Product();
            product.setId(productId);
            product.setGroupModifiers(groupsJson == null ? new ArrayList<GroupModifier>()
                    : LoganSquare.parseList(groupsJson, GroupModifier.class));
            product.setSingleModifiers(singlesJson == null ? new ArrayList<SingleModifier>()
                    : LoganSquare.parseList(singlesJson, SingleModifier.class));
            return product;
        } catch (Exception e) {
            Helper.logError("ModifiersChoiceDataBase", "readProduct: " + e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
