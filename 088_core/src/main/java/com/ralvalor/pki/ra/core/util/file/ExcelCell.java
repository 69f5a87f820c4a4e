/*
 * Field annotation retained at runtime so reflection can read each field's title, width and isDate
 * flag; all three values must be supplied.
 */
package com.ralvalor.pki.ra.core.util.file;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelCell {
    String title();
    int width();
    boolean isDate();
}
