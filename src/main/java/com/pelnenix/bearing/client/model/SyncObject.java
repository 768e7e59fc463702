/*
 * Each record keeps its columns as strings in one ContentValues, and subclasses add their columns
 * by extending propertyNamesAndTypes. database() picks the database from @DBContext and creates
 * the class's table the first time that database is used, so every query, count and save goes
 * through it. save writes only declared columns and replaces any row with the same oid. query
 * makes a new instance for each row through the no-argument constructor and copies the row into
 * its values. Dates are kept as UTC strings in the yyyy-MM-dd HH:mm:ss form.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTable;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * A record of the app's data, kept as ContentValues in the table its @DatabaseTable names, in the
 * database its @DBContext names (the selected event's when it names none).
 */
public abstract class SyncObject implements Parcelable {
    /** The tables already created in each open database. */
    private static final Map<SQLiteDatabase, Set<String>> CREATED_TABLES = new WeakHashMap<>();

    /**
     * May hold keys that are not declared columns; save drops those.
     */
    protected ContentValues values = new ContentValues();

    /**
     * Base columns shared by every table. Subclasses call super and add theirs, and the map's
     * insertion order becomes the column order of CREATE TABLE.
     */
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> names = new LinkedHashMap<>();
        names.put("oid", String.class);
        names.put("created_at", String.class);
        names.put("updated_at", String.class);
        names.put("updated_by", String.class);
        return names;
    }

    public Set<String> propertyNames() {
        return propertyNamesAndTypes().keySet();
    }

    /**
     * Null for a name that is not a declared column.
     */
    public Class<?> propertyType(String columnName) {
        return propertyNamesAndTypes().get(columnName);
    }

    public String getAsString(String key) {
        return values.getAsString(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getOid() {
        return getAsString("oid");
    }

    public void setOid(String oid) {
        put("oid", oid);
    }

    /**
     * Null when created_at is missing, since parsing null throws NullPointerException, or when it
     * is not in the UTC yyyy-MM-dd HH:mm:ss form.
     */
    public Date getCreatedAt() {
        try {
            return dateTimeFormat().parse(getAsString("created_at"));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public void setUpdatedBy(String updatedBy) {
        put("updated_by", updatedBy);
    }

    /** Inserts or replaces this record; returns its row id, or -1 on failure. */
    public long save() {
        // Copies only declared columns, so a key with no column, such as one put by
        // Event.fromJSON, is dropped instead of failing the insert.
        ContentValues row = new ContentValues();
        for (String name : propertyNames()) {
            if (values.containsKey(name)) {
                row.put(name, values.getAsString(name));
            }
        }
        // oid is the primary key, so saving an existing oid replaces the whole row. Any column not
        // present in values ends up null.
        return database(getClass()).insertWithOnConflict(tableName(getClass()), null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long saveWithUpdatedAt(Date updatedAt) {
        // Formatted with dateTimeFormat in UTC, so getCreatedAt's parsing can read this kind of
        // value back.
        put("updated_at", dateTimeFormat().format(updatedAt));
        return save();
    }

    public static <T extends SyncObject> T findFirstByCriteria(Class<T> clazz, String where, String... args) {
        // The limit of 1 reads at most one row, and the result is null when nothing matches.
        List<T> found = query(clazz, false, where, args, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends SyncObject> T findFirstByField(Class<T> clazz, String field, String value) {
        // field goes into the WHERE clause as written, so it must be a column name. Only value is
        // bound as an argument.
        return findFirstByCriteria(clazz, field + " = ?", value);
    }

    /** The records whose [field] is one of [values]. */
    public static <T extends SyncObject> List<T> findByCriteria(Class<T> clazz, String field, List<String> values) {
        // One placeholder per value: three oids give "field IN (?,?,?)", with the oids bound in
        // order.
        String marks = TextUtils.join(",", Collections.nCopies(values.size(), "?"));
        return query(clazz, false, field + " IN (" + marks + ")", values.toArray(new String[0]), null, null);
    }

    public static List<? extends SyncObject> findByCriteria(boolean distinct, Class<? extends SyncObject> clazz,
            String where, String[] args, String orderBy, String limit) {
        return query(clazz, distinct, where, args, orderBy, limit);
    }

    public static long getCount(Class<? extends SyncObject> clazz) {
        return getCount(clazz, null);
    }

    public static long getCount(Class<? extends SyncObject> clazz, String where, String... args) {
        // A null where counts every row in the table.
        return DatabaseUtils.queryNumEntries(database(clazz), tableName(clazz), where, args);
    }

    private static <T extends SyncObject> List<T> query(Class<T> clazz, boolean distinct, String where,
            String[] args, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        // Null columns selects all columns. try-with-resources closes the cursor even when making
        // an instance throws.
        try (Cursor cursor = database(clazz).query(distinct, tableName(clazz), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; if that fails, the error is
                // rethrown as IllegalStateException.
                T object = clazz.newInstance();
                // Non-blob columns arrive as strings, so NUMERIC columns are also read back
                // through getAsString.
                DatabaseUtils.cursorRowToContentValues(cursor, object.values);
                result.add(object);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    static String tableName(Class<?> clazz) {
        // Throws NullPointerException for a class without @DatabaseTable.
        return clazz.getAnnotation(DatabaseTable.class).tableName();
    }

    /** The database of the class, with its table created from propertyNamesAndTypes() when missing. */
    private static SQLiteDatabase database(Class<? extends SyncObject> clazz) {
        // A class without @DBContext uses the event database.
        DBContext context = clazz.getAnnotation(DBContext.class);
        SQLiteDatabase db = StorageManager.getInstance().getDatabase(
                context == null ? DBContext.DBContextType.EVENT : context.value());
        // The lock keeps two threads from creating tables for one database at once. The weak map
        // drops a database's entry once nothing else references it, so a reopened database gets
        // its tables checked again.
        synchronized (CREATED_TABLES) {
            Set<String> created = CREATED_TABLES.computeIfAbsent(db, k -> new HashSet<>());
            if (created.contains(tableName(clazz))) {
                return db;
            }
            // oid is written first as the primary key and skipped in the loop, so it appears only
            // once.
            StringBuilder columns = new StringBuilder("oid TEXT PRIMARY KEY");
            try {
                for (Map.Entry<String, Class<?>> column : clazz.newInstance().propertyNamesAndTypes().entrySet()) {
                    if (!column.getKey().equals("oid")) {
                        // String columns become TEXT; any other declared type becomes NUMERIC.
                        columns.append(", ").append(column.getKey())
                                .append(column.getValue() == String.class ? " TEXT" : " NUMERIC");
                    }
                }
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // IF NOT EXISTS makes this a no-op for a table created in an earlier run. A table that
            // already exists is not given newly declared columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (" + columns + ")");
            created.add(tableName(clazz));
        }
        return db;
    }

    /**
     * A new formatter on each call, so threads never share a SimpleDateFormat, which is not
     * thread-safe.
     */
    static SimpleDateFormat dateTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The values map alone is written as the record's whole state.
        dest.writeParcelable(values, flags);
    }
}
