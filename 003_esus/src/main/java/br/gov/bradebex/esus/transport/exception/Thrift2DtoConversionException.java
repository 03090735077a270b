package br.gov.bradebex.esus.transport.exception;

/**
 * A ficha serializada não pôde ser lida como a struct Thrift do seu tipo ou convertida no DTO.
 */
public class Thrift2DtoConversionException extends Exception {

	/**
	 * This is a checked exception, so every caller must catch or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public Thrift2DtoConversionException(String message) {
		super(message);
	}

	public Thrift2DtoConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
