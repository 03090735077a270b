/*
 * Spring service binding tbDimTurno to the static dimension base. The class's only code passes the
 * table, sequence key, identifier and description columns to the base constructor.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTurno.tbDimTurno;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTurnoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTurnoService {

	public DimensaoTurnoServiceImpl() {
		super(tbDimTurno, tbDimTurno.coSeqDimTurno, tbDimTurno.nuIdentificador, tbDimTurno.dsTurno);
	}
}
