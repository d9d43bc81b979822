// Replacement for smilehacker lego (not served by any registry): marks the field that identifies a model.
package com.smilehacker.lego.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LegoIndex {
}
