/*
 * Transport of an individual-attendance ficha: the attendances, one per citizen, under one header
 * with several lotações, plus the ficha uuid and CDS origin code.
 */
package br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual;

import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de atendimento individual (FAI).
 */
@Getter
@Setter
public class FichaAtendimentoIndividualMasterTransport {

	private List<FichaAtendimentoIndividualChildTransport> atendimentosIndividuais;

	private VariasLotacoesHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;
}
