/*
 * Ties the common static-dimension lookup and paging to tbDimSituacaoProblema, resolving a
 * nuIdentificador code to coSeqDimSituacaoProblema.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSituacaoProblema.tbDimSituacaoProblema;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoSituacaoProblemaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoSituacaoProblemaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoSituacaoProblemaService {

	/**
	 * dsSituacaoProblema is the column shown as description when searching.
	 */
	public DimensaoSituacaoProblemaServiceImpl() {
		super(tbDimSituacaoProblema, tbDimSituacaoProblema.coSeqDimSituacaoProblema, tbDimSituacaoProblema.nuIdentificador, tbDimSituacaoProblema.dsSituacaoProblema);
	}
}
