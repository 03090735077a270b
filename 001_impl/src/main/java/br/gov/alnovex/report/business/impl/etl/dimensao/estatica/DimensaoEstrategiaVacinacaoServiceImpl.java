/*
 * Points the common static-dimension lookup and paging at tbDimEstrategiaVacinacao, matching codes
 * on nuIdentificador and returning coSeqDimEstrategiaVacinacao.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEstrategiaVacinacao.tbDimEstrategiaVacinacao;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoEstrategiaVacinacaoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoEstrategiaVacinacaoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoEstrategiaVacinacaoService {

	/**
	 * dsEstrategiaVacinacao fills the description of each search result.
	 */
	public DimensaoEstrategiaVacinacaoServiceImpl() {
		super(tbDimEstrategiaVacinacao, tbDimEstrategiaVacinacao.coSeqDimEstrategiaVacinacao, tbDimEstrategiaVacinacao.nuIdentificador, tbDimEstrategiaVacinacao.dsEstrategiaVacinacao);
	}
}
