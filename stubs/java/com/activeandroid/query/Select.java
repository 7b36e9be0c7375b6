/*
 * Stand-in for ActiveAndroid's Select (ActiveAndroid is not served by any registry): builds
 * "SELECT Table.* FROM Table [INNER JOIN Other ON ...] [WHERE ...] [ORDER BY ...]" with bound
 * arguments, and loads the rows as objects of the selected class.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }

    public static final class From<T extends Model> {
        private final Class<T> type;
        private final List<Class<?>> joined = new ArrayList<>();
        private final StringBuilder joins = new StringBuilder();
        private String where;
        private Object[] arguments = new Object[0];
        private String orderBy;

        From(Class<T> type) {
            this.type = type;
        }

        public Join<T> innerJoin(Class<? extends Model> table) {
            joined.add(table);
            joins.append(" INNER JOIN \"").append(ActiveAndroid.getTableName(table)).append("\"");
            return new Join<>(this);
        }

        public From<T> where(String clause, Object... args) {
            where = clause;
            arguments = args != null ? args : new Object[]{null};
            return this;
        }

        public From<T> orderBy(String order) {
            orderBy = order;
            return this;
        }

        private String toSql() {
            String table = "\"" + ActiveAndroid.getTableName(type) + "\"";
            // Only the selected table's columns are read here, as Table.*, whereas ActiveAndroid,
            // given no columns, selects * across every joined table.
            return "SELECT " + table + ".* FROM " + table + joins
                    + (where != null ? " WHERE " + where : "")
                    + (orderBy != null ? " ORDER BY " + orderBy : "");
        }

        public List<T> execute() {
            return ActiveAndroid.query(type, toSql(), arguments, joined.toArray(new Class<?>[0]));
        }

        public T executeSingle() {
            List<T> rows = ActiveAndroid.query(type, toSql() + " LIMIT 1", arguments, joined.toArray(new Class<?>[0]));
            return rows.isEmpty() ? null : rows.get(0);
        }
    }

    public static final class Join<T extends Model> {
        private final From<T> from;

        Join(From<T> from) {
            this.from = from;
        }

        public From<T> on(String constraint) {
            from.joins.append(" ON ").append(constraint);
            return from;
        }
    }
}
