/*
 * Applies the shared lookup and paging to tbDimEtnia, resolving a nuIdentificador code to
 * coSeqDimEtnia.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEtnia.tbDimEtnia;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoEtniaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoEtniaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoEtniaService {

	/**
	 * Search pages take their description from dsEtnia.
	 */
	public DimensaoEtniaServiceImpl() {
		super(tbDimEtnia, tbDimEtnia.coSeqDimEtnia, tbDimEtnia.nuIdentificador, tbDimEtnia.dsEtnia);
	}
}
