/*
 * Spring service for the tbDimTipoConsulta static dimension. Its constructor passes the table,
 * sequence key, identifier and description columns to AbstractDimensaoEstaticaService, and the
 * class declares nothing else.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoConsulta.tbDimTipoConsulta;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoConsultaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoConsultaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoConsultaService {

	public DimensaoTipoConsultaServiceImpl() {
		super(tbDimTipoConsulta, tbDimTipoConsulta.coSeqDimTipoConsulta, tbDimTipoConsulta.nuIdentificador, tbDimTipoConsulta.dsTipoConsulta);
	}
}
