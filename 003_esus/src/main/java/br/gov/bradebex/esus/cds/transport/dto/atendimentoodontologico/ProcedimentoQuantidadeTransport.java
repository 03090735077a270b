package br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico;

import lombok.Getter;
import lombok.Setter;

/**
 * Um procedimento realizado e quantas vezes.
 */
@Getter
@Setter
public class ProcedimentoQuantidadeTransport {

	private String coMsProcedimento;

	/**
	 * Boxed Integer, so a missing quantity is null rather than zero.
	 */
	private Integer quantidade;
}
