/*
 * Stand-in for ActiveAndroid's @Column (ActiveAndroid is not served by any registry): marks a
 * Model field as a column, with an optional index and the foreign key actions of a Model field.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        SET_NULL, CASCADE, NO_ACTION;

        public String toSql() {
            return name().replace('_', ' ');
        }
    }

    String name();

    boolean index() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
