/*
 * Points the generic lookup and paging at tbDimLocalAtendimento, so a code held in nuIdentificador
 * returns coSeqDimLocalAtendimento.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimLocalAtendimento.tbDimLocalAtendimento;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoLocalAtendimentoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoLocalAtendimentoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoLocalAtendimentoService {

	/**
	 * Search results are described by dsLocalAtendimento.
	 */
	public DimensaoLocalAtendimentoServiceImpl() {
		super(tbDimLocalAtendimento, tbDimLocalAtendimento.coSeqDimLocalAtendimento, tbDimLocalAtendimento.nuIdentificador, tbDimLocalAtendimento.dsLocalAtendimento);
	}
}
