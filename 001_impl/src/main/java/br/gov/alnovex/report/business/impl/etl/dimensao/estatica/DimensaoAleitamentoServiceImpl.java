/*
 * Binds the shared static-dimension lookup and paging to tbDimAleitamento, matching source codes
 * on nuIdentificador and returning coSeqDimAleitamento.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAleitamento.tbDimAleitamento;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoAleitamentoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoAleitamentoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoAleitamentoService {

	/**
	 * dsAleitamento becomes the description shown in search pages.
	 */
	public DimensaoAleitamentoServiceImpl() {
		super(tbDimAleitamento, tbDimAleitamento.coSeqDimAleitamento, tbDimAleitamento.nuIdentificador, tbDimAleitamento.dsAleitamento);
	}
}
