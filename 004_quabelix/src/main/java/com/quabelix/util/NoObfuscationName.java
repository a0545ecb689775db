package com.quabelix.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Target;

/**
 * Marker to annotate class whose name should be kept when obfuscating code.
 *
 */
@Inherited
@Target(ElementType.TYPE)
public @interface NoObfuscationName {
}
