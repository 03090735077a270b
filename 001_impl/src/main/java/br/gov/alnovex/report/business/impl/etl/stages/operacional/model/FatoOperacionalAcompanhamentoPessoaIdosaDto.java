package br.gov.alnovex.report.business.impl.etl.stages.operacional.model;

import java.sql.Date;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Acompanhamento de uma pessoa idosa: o último IVCF e a última avaliação multidimensional.
 */
@Getter
@Setter
public class FatoOperacionalAcompanhamentoPessoaIdosaDto {

	private Long coFatCidadaoPec;
	private Long coFatIvcf;
	/**
	 * The IVCF result keeps its time of day; the multidimensional assessment holds only a date.
	 */
	private Timestamp dtResultadoUltimoIvcf;
	private Date dtUltimaAvaliacaoMultidimencional;
}
