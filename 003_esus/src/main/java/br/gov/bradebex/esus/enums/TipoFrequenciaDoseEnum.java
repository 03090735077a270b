package br.gov.bradebex.esus.enums;

/**
 * Como a posologia de uma receita guarda a frequência das doses: texto livre, intervalo em horas
 * ("8" é "8/8h") ou vezes ao dia ("3" é "3x ao dia").
 */
public enum TipoFrequenciaDoseEnum {

	LIVRE,
	/**
	 * The same stored "8" means every 8 hours here but 8 times a day under FREQUENCIA.
	 */
	INTERVALO,
	FREQUENCIA
}
