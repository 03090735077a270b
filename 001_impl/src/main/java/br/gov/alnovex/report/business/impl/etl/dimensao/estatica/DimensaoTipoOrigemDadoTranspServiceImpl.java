/*
 * Registers a Spring service over tbDimTipoOrigemDadoTransp, a static dimension. The constructor
 * hands AbstractDimensaoEstaticaService the table, sequence key, nuIdentificador and description
 * columns, and the class declares nothing else.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoOrigemDadoTransp.tbDimTipoOrigemDadoTransp;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoOrigemDadoTranspServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoOrigemDadoTranspService {

	public DimensaoTipoOrigemDadoTranspServiceImpl() {
		super(tbDimTipoOrigemDadoTransp, tbDimTipoOrigemDadoTransp.coSeqDimTipoOrigemDadoTransp, tbDimTipoOrigemDadoTransp.nuIdentificador, tbDimTipoOrigemDadoTransp.dsTipoOrigemDadoTransp);
	}
}
