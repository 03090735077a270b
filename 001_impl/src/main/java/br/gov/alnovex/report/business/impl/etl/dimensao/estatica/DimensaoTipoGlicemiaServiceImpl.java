/*
 * Spring service wiring tbDimTipoGlicemia into AbstractDimensaoEstaticaService. The only code is
 * the constructor, which passes the table, sequence key, nuIdentificador and description column to
 * the base class.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoGlicemia.tbDimTipoGlicemia;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoGlicemia;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoGlicemiaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoGlicemia {

	public DimensaoTipoGlicemiaServiceImpl() {
		super(tbDimTipoGlicemia, tbDimTipoGlicemia.coSeqDimTipoGlicemia, tbDimTipoGlicemia.nuIdentificador, tbDimTipoGlicemia.dsTipoGlicemia);
	}
}
