/*
 * Spring service that binds the static dimension base to tbDimTipoElegibilidade. It passes the
 * table, the coSeq key column, the nuIdentificador column and the ds description column, and the
 * class declares no other behaviour.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoElegibilidade.tbDimTipoElegibilidade;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoElegibilidadeService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoElegibilidadeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoElegibilidadeService {

	public DimensaoTipoElegibilidadeServiceImpl() {
		super(tbDimTipoElegibilidade, tbDimTipoElegibilidade.coSeqDimTipoElegibilidade, tbDimTipoElegibilidade.nuIdentificador, tbDimTipoElegibilidade.dsTipoElegibilidade);
	}
}
