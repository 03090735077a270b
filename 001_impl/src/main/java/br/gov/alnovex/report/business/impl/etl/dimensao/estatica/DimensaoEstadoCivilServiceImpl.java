/*
 * Binds the shared static-dimension lookup and paging to tbDimEstadoCivil, turning codes found in
 * nuIdentificador into coSeqDimEstadoCivil.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEstadoCivil.tbDimEstadoCivil;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoEstadoCivil;

import org.springframework.stereotype.Service;

@Service
public class DimensaoEstadoCivilServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoEstadoCivil {

	/**
	 * dsEstadoCivil is the column search pages show as the description.
	 */
	public DimensaoEstadoCivilServiceImpl() {
		super(tbDimEstadoCivil, tbDimEstadoCivil.coSeqDimEstadoCivil, tbDimEstadoCivil.nuIdentificador, tbDimEstadoCivil.dsEstadoCivil);
	}
}
