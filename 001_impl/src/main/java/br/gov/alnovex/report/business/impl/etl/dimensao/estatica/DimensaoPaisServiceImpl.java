/*
 * Binds the shared lookup and paging to tbDimPais, resolving a nuIdentificador code to
 * coSeqDimPais.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPais.tbDimPais;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoPaisService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoPaisServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoPaisService {

	/**
	 * Search pages show dsPais as the description.
	 */
	public DimensaoPaisServiceImpl() {
		super(tbDimPais, tbDimPais.coSeqDimPais, tbDimPais.nuIdentificador, tbDimPais.dsPais);
	}
}
