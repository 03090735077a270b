package br.gov.bradebex.esus.cds.transport.dto.procedimento;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de procedimentos (FP): os atendimentos, cada um com seus procedimentos, e as contagens dos
 * procedimentos consolidados da ficha.
 */
@Getter
@Setter
public class FichaProcedimentoMasterTransport {

	private List<FichaProcedimentoChildTransport> atendProcedimentos;

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;

	/**
	 * These are ficha-level counts held apart from atendProcedimentos; nothing here computes them
	 * from that list.
	 */
	private Integer totalPressaoArterial;

	private Integer totalTemperatura;

	private Integer totalCurativoSimples;

	private Integer totalMaterialExameLaboratorial;

	private Integer totalGlicemiaCapilar;

	private Integer totalMedicaoAltura;

	private Integer totalMedicaoPeso;
}
