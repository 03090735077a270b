/*
 * Connects the common lookup and paging to tbDimIdentidadeGenero, with nuIdentificador as the
 * matched code and coSeqDimIdentidadeGenero as the result.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimIdentidadeGenero.tbDimIdentidadeGenero;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoIdentidadeGeneroService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoIdentidadeGeneroServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoIdentidadeGeneroService {

	/**
	 * dsIdentidadeGenero supplies the description for search pages.
	 */
	public DimensaoIdentidadeGeneroServiceImpl() {
		super(tbDimIdentidadeGenero, tbDimIdentidadeGenero.coSeqDimIdentidadeGenero, tbDimIdentidadeGenero.nuIdentificador, tbDimIdentidadeGenero.dsIdentidadeGenero);
	}
}
