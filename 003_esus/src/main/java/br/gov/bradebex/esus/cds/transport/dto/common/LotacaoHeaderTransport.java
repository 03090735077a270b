package br.gov.bradebex.esus.cds.transport.dto.common;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma lotação do cabeçalho com várias lotações.
 */
@Getter
@Setter
public class LotacaoHeaderTransport {

	/**
	 * There is no date or municipality here; VariasLotacoesHeaderTransport holds them once for
	 * both lotações.
	 */
	private String profissionalCNS;

	private String cboCodigo_2002;

	private String cnes;

	private String ine;
}
