package br.ufsc.bridge.pec.backend.integration.enums;

/**
 * Termos (anexos legais) impressos com uma prescrição de medicamentos sob controle especial.
 */
public enum ReceitaAttachment {

	ANEXO_V_A("Anexo V-A"),
	ANEXO_V_B("Anexo V-B"),
	ANEXO_VII("Anexo VII"),
	ANEXO_VIII("Anexo VIII"),
	ANEXO_XV("Anexo XV"),
	ANEXO_XVI("Anexo XVI");

	/**
	 * This is the label printed for the anexo. No constant is looked up by this text here.
	 */
	private final String titulo;

	ReceitaAttachment(String titulo) {
		this.titulo = titulo;
	}

	public String getTitulo() {
		return titulo;
	}
}
