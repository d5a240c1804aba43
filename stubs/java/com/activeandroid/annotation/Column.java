// Stand-in for ActiveAndroid's @Column, written from the app's calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model field as stored; the column takes the field's name unless {@link #name()} is given. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** What SQLite does when a unique column meets a value already stored. */
    enum ConflictAction { ABORT, REPLACE }

    String name() default "";

    boolean unique() default false;

    boolean index() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;
}
