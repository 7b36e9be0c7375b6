/*
 * Stand-in for ActiveAndroid (not served by any registry): keeps the Model tables in Android's
 * SQLite. Each table is created on first use from its class's @Table and @Column annotations, with
 * an "Id" key column. Loaded rows go through one cache, so each row id has one object.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static final Map<String, Model> cache = new HashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        database = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        createdTables.clear();
        cache.clear();
    }

    public static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns the database after making sure the tables of the given classes exist.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<?>... types) {
        for (Class<?> type : types) {
            if (createdTables.add(type)) {
                createTable(type);
            }
        }
        return database;
    }

    private static void createTable(Class<?> type) {
        String table = getTableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", \"").append(column.name()).append("\" ");
            if (Model.class.isAssignableFrom(field.getType())) {
                sql.append("INTEGER REFERENCES \"").append(getTableName(field.getType())).append("\"(Id)")
                        .append(" ON DELETE ").append(column.onDelete().toSql())
                        .append(" ON UPDATE ").append(column.onUpdate().toSql());
            } else {
                // Every non-model column that is not a String becomes INTEGER, and read below
                // handles only String, Integer and Date, passing any other type to the model
                // lookup; ActiveAndroid also maps types such as Double to REAL and reads Long and
                // Boolean fields.
                sql.append(field.getType() == String.class ? "TEXT" : "INTEGER");
            }
        }
        database.execSQL(sql.append(")").toString());
        for (Field field : getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                database.execSQL("CREATE INDEX IF NOT EXISTS \"index_" + table + "_" + column.name() + "\" ON \"" + table + "\"(\"" + column.name() + "\")");
            }
        }
    }

    /**
     * Runs a SELECT of type's rows, binding each argument with its own type, and loads them.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, final Object[] args, Class<?>... joined) {
        Class<?>[] tables = new Class<?>[joined.length + 1];
        tables[0] = type;
        System.arraycopy(joined, 0, tables, 1, joined.length);
        Cursor cursor = getDatabase(tables).rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    query.bindNull(i + 1);
                } else if (arg instanceof Number) {
                    query.bindLong(i + 1, ((Number) arg).longValue());
                } else {
                    query.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    static synchronized void remember(Model model) {
        cache.put(model.getClass().getName() + "#" + model.getId(), model);
    }

    private static synchronized <T extends Model> T load(Class<T> type, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        Model cached = cache.get(type.getName() + "#" + id);
        if (cached != null) {
            return type.cast(cached);
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            model.setId(id);
            remember(model);
            for (Field field : getColumnFields(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                field.set(model, cursor.isNull(index) ? null : read(field.getType(), cursor, index));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Class<?> type, Cursor cursor, int index) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == java.util.Date.class) {
            return new java.util.Date(cursor.getLong(index));
        }
        List<? extends Model> referenced = query(type.asSubclass(Model.class),
                "SELECT * FROM \"" + getTableName(type) + "\" WHERE Id = ?", new Object[]{cursor.getLong(index)});
        return referenced.isEmpty() ? null : referenced.get(0);
    }
}
