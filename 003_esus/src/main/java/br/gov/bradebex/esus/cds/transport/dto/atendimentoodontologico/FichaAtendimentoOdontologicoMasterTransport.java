/*
 * Transport of a dental-attendance ficha: the dental attendances, one per citizen, under one
 * header with several lotações, plus the ficha uuid and CDS origin code.
 */
package br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico;

import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de atendimento odontológico (FAO).
 */
@Getter
@Setter
public class FichaAtendimentoOdontologicoMasterTransport {

	private List<FichaAtendimentoOdontologicoChildTransport> atendimentosOdontologicos;

	private VariasLotacoesHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;
}
