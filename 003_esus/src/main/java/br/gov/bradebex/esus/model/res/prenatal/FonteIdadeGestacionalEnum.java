package br.gov.bradebex.esus.model.res.prenatal;

/**
 * De onde vem a idade gestacional do pré-natal: da data da última menstruação ou da
 * ultrassonografia obstétrica. Gravado pelo nome.
 */
public enum FonteIdadeGestacionalEnum {

	/**
	 * Constants are stored by name, so renaming one breaks rows already saved.
	 */
	DUM,
	USG_OBSTETRICA
}
