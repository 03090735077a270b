/*
 * Applies the generic static-dimension lookup and paging to tbDimDesfechoVisita, so a source code
 * in nuIdentificador resolves to coSeqDimDesfechoVisita.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimDesfechoVisita.tbDimDesfechoVisita;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoDesfechoVisitaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoDesfechoVisitaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoDesfechoVisitaService {

	/**
	 * dsDesfechoVisita is passed as the description column and shows up in search pages.
	 */
	public DimensaoDesfechoVisitaServiceImpl() {
		super(tbDimDesfechoVisita, tbDimDesfechoVisita.coSeqDimDesfechoVisita, tbDimDesfechoVisita.nuIdentificador, tbDimDesfechoVisita.dsDesfechoVisita);
	}
}
