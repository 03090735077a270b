/*
 * Transport of a home-care ficha: one header with several lotações, the ficha uuid, a CDS origin
 * code and a child entry for each attended citizen.
 */
package br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar;

import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de atendimento domiciliar (FAD).
 */
@Getter
@Setter
public class FichaAtendimentoDomiciliarMasterTransport {

	private VariasLotacoesHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;

	private List<FichaAtendimentoDomiciliarChildTransport> atendimentosDomiciliares;
}
