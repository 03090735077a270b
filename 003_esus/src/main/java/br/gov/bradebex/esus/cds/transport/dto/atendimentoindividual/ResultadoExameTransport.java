package br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Exame com resultado: o resultado é um valor, uma idade gestacional (semanas e dias) ou uma data
 * (a data provável do parto).
 */
@Getter
@Setter
public class ResultadoExameTransport {

	private String codigoExame;

	private Date dataSolicitacao;

	private Date dataRealizacao;

	private Date dataResultado;

	private Double valor;

	/**
	 * semanas and dias together form one idade gestacional.
	 */
	private Integer semanas;

	private Integer dias;

	private Date data;
}
