/*
 * Connects the shared lookup and paging to tbDimSituacaoTrabalho, turning a code in
 * nuIdentificador into coSeqDimSituacaoTrabalho.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSituacaoTrabalho.tbDimSituacaoTrabalho;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoSituacaoTranalhoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoSituacaoTranalhoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoSituacaoTranalhoService {

	/**
	 * dsSituacaoTrabalho provides the description text for search pages.
	 */
	public DimensaoSituacaoTranalhoServiceImpl() {
		super(tbDimSituacaoTrabalho, tbDimSituacaoTrabalho.coSeqDimSituacaoTrabalho, tbDimSituacaoTrabalho.nuIdentificador, tbDimSituacaoTrabalho.dsSituacaoTrabalho);
	}
}
