/*
 * Stand-in for ActiveAndroid's Model (ActiveAndroid is not served by any registry): a row of the
 * table its subclass names, saved by insert or update on its "Id" column.
 */
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumnFields(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Number) {
                    // Float and Double values are cut to whole numbers here, unlike ActiveAndroid,
                    // which stores them as floating-point values.
                    values.put(name, ((Number) value).longValue());
                } else {
                    // Booleans land here as text, unlike ActiveAndroid, which stores them as
                    // booleans.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = "\"" + ActiveAndroid.getTableName(getClass()) + "\"";
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(getClass()).insert(table, null, values);
            ActiveAndroid.remember(this);
        } else {
            ActiveAndroid.getDatabase(getClass()).update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
