package br.gov.braretro.common.validation;

/**
 * Stand-in for the application framework's field validation: isValidCPF checks a CPF by its two
 * check digits.
 */
public final class FieldValidator {

	private FieldValidator() {
	}

	/**
	 * Onze dígitos, não todos iguais, com os dois dígitos verificadores certos (módulo 11).
	 */
	public static boolean isValidCPF(String cpf) {
		if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
			return false;
		}
		return digitoVerificador(cpf, 9) == cpf.charAt(9) - '0' && digitoVerificador(cpf, 10) == cpf.charAt(10) - '0';
	}

	private static int digitoVerificador(String cpf, int tamanho) {
		int soma = 0;
		for (int i = 0; i < tamanho; i++) {
			soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
		}
		return soma * 10 % 11 % 10;
	}
}
