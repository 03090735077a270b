package br.gov.braretro.common.validation.exception;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the application framework's validation error: a form refused, with the message of
 * each field found wrong.
 */
public class CoreValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CoreValidationException(Map<String, String> erros) {
		super(erros.entrySet().stream().map(erro -> erro.getKey() + ": " + erro.getValue()).collect(Collectors.joining("; ")));
	}
}
