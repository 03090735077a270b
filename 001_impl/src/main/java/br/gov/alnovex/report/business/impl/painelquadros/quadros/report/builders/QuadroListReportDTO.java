package br.gov.alnovex.report.business.impl.painelquadros.quadros.report.builders;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de quadro de lista: a descrição e quantos registros ela conta.
 */
@Getter
@Setter
public class QuadroListReportDTO {

	private String descricao;
	/**
	 * Boxed, so it is null until set.
	 */
	private Long quantidade;
}
