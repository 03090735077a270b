/*
 * Applies the common static-dimension lookup and paging to tbDimModalidadeAd, matching
 * nuIdentificador and returning coSeqDimModalidadeAd.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimModalidadeAd.tbDimModalidadeAd;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoModalidadeADService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoModalidadeADServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoModalidadeADService {

	/**
	 * dsModalidadeAd is the description column for search pages.
	 */
	public DimensaoModalidadeADServiceImpl() {
		super(tbDimModalidadeAd, tbDimModalidadeAd.coSeqDimModalidadeAd, tbDimModalidadeAd.nuIdentificador, tbDimModalidadeAd.dsModalidadeAd);
	}
}
