/*
 * Applies the shared lookup and paging to tbDimRacaCor, matching codes on nuIdentificador and
 * returning coSeqDimRacaCor.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimRacaCor.tbDimRacaCor;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoRacaCorService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoRacaCorServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoRacaCorService {

	/**
	 * dsRacaCor supplies the description of search results.
	 */
	public DimensaoRacaCorServiceImpl() {
		super(tbDimRacaCor, tbDimRacaCor.coSeqDimRacaCor, tbDimRacaCor.nuIdentificador, tbDimRacaCor.dsRacaCor);
	}
}
