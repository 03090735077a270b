/*
 * One attendance inside a procedure record, as a Lombok bean that FichaProcedimentoMasterTransport
 * keeps in a list. It holds citizen ids, a shift id, procedure codes, measurements and an optional
 * IVCF.
 */
package br.gov.bradebex.esus.cds.transport.dto.procedimento;

import br.gov.bradebex.esus.cds.transport.dto.common.IvcfTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaProcedimentoChildTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private Long turno;

	private Boolean stEscutaInicial;

	/**
	 * Procedure codes are Strings, unlike the Long ids used for most coded answers.
	 */
	private List<String> procedimentos;

	private Double pesoAcompanhamentoNutricional;

	private Double alturaAcompanhamentoNutricional;

	private Integer pressaoSistolica;

	private Integer pressaoDiastolica;

	private Date dataFinalAtendimento;

	private IvcfTransport ivcf;
}
