package br.gov.alnovex.report.business.impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method generates a report: a call returns at once and the work runs on the task executor
 * (AsyncReportConfiguration); a Future result is handed through.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AsyncReport {
}
