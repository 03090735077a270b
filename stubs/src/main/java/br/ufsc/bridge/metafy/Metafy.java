package br.ufsc.bridge.metafy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the metafy library's marker of a bean that has a metamodel ({@link MetaBean}); the
 * metamodels here are written by hand beside their beans.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Metafy {
}
