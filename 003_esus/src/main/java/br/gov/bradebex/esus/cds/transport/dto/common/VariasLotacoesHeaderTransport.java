package br.gov.bradebex.esus.cds.transport.dto.common;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Cabeçalho com a lotação principal e a do atendimento compartilhado.
 */
@Getter
@Setter
public class VariasLotacoesHeaderTransport {

	private LotacaoHeaderTransport lotacaoFormPrincipal;

	/**
	 * This has the same type as the main lotação, and the date and municipality below apply to
	 * both.
	 */
	private LotacaoHeaderTransport lotacaoFormAtendimentoCompartilhado;

	private Date dataAtendimento;

	private String codigoIbgeMunicipio;
}
