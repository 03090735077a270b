/*
 * Ties the shared static-dimension lookup and paging to tbDimFrequenciaAlimentacao, turning a code
 * in nuIdentificador into coSeqDimFrequenciaAlimentacao.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFrequenciaAlimentacao.tbDimFrequenciaAlimentacao;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoFrequenciaAlimentacaoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoFrequenciaAlimentacaoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoFrequenciaAlimentacaoService {

	/**
	 * dsFrequenciaAlimentacao is the description shown when the dimension is searched.
	 */
	public DimensaoFrequenciaAlimentacaoServiceImpl() {
		super(tbDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao.coSeqDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao.nuIdentificador, tbDimFrequenciaAlimentacao.dsFrequenciaAlimentacao);
	}
}
