/*
 * Lombok bean identifying the citizen and the family responsible by CNS and CPF, with the
 * single-lotação header, the record uuid and tpCdsOrigem. It holds no clinical answers.
 */
package br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha complementar zika/microcefalia.
 */
@Getter
@Setter
public class FichaComplementarZikaMicrocefaliaTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private String cnsResponsavelFamiliar;

	private String cpfResponsavelFamiliar;

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;
}
