package br.gov.bradebex.esus.cds.transport.dto.procedimento;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de procedimentos (FP).
 */
@Getter
@Setter
public class FichaProcedimentoMasterTransport {

	private List<FichaProcedimentoChildTransport> atendProcedimentos;
}
