/*
 * Points the common static-dimension lookup and paging at tbDimCondutaAd, returning
 * coSeqDimCondutaAd for a code found in nuIdentificador.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCondutaAd.tbDimCondutaAd;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoCondutaAdService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoCondutaAdServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoCondutaAdService {

	/**
	 * dsCondutaAd supplies the description column for search pages.
	 */
	public DimensaoCondutaAdServiceImpl() {
		super(tbDimCondutaAd, tbDimCondutaAd.coSeqDimCondutaAd, tbDimCondutaAd.nuIdentificador, tbDimCondutaAd.dsCondutaAd);
	}
}
