package br.ufsc.bridge.platform.validation.form.errors;

/**
 * Errors found while validating a form, handed to {@link br.ufsc.bridge.platform.validation.form.FormValidator}.
 */
public class FormError {
}
