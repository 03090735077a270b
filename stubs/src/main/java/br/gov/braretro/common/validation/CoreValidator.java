package br.gov.braretro.common.validation;

import br.gov.braretro.common.validation.exception.CoreValidationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the application framework's form validation base: validate collects the message
 * of each wrong field of the form, and checkForm refuses the form with all of them at once.
 */
public abstract class CoreValidator<T> {

	public void checkForm(T form) throws CoreValidationException {
		Map<String, String> erros = new LinkedHashMap<>();
		validate(form, erros);
		if (!erros.isEmpty()) {
			throw new CoreValidationException(erros);
		}
	}

	protected abstract void validate(T form, Map<String, String> erros);
}
