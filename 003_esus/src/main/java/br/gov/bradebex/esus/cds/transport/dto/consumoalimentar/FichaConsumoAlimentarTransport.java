/*
 * Lombok bean with the citizen's CNS and CPF, the single-lotação header, the record uuid and
 * tpCdsOrigem. No food-marker answers are held here.
 */
package br.gov.bradebex.esus.cds.transport.dto.consumoalimentar;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de marcadores de consumo alimentar (FMCA).
 */
@Getter
@Setter
public class FichaConsumoAlimentarTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;
}
