package br.gov.bradebex.esus.cds.transport.dto.vacinacao;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma vacina do atendimento; com stRegistroAnterior, uma aplicada antes, na dataRegistroAnterior.
 */
@Getter
@Setter
public class VacinaRowTransport {

	private Long imunobiologico;

	private Long dose;

	private Boolean stRegistroAnterior;

	/**
	 * This is set separately from stRegistroAnterior, and neither is derived from the other.
	 */
	private Date dataRegistroAnterior;
}
