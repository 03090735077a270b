/*
 * Static-dimension Spring service over tbDimTipoTratamentoAgua. The constructor hands the base
 * class the table with its coSeq sequence key, identifier column and description column, and the
 * class has no other members.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoTratamentoAgua.tbDimTipoTratamentoAgua;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoTratamentoAguaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoTratamentoAguaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoTratamentoAguaService {

	public DimensaoTipoTratamentoAguaServiceImpl() {
		super(tbDimTipoTratamentoAgua, tbDimTipoTratamentoAgua.coSeqDimTipoTratamentoAgua, tbDimTipoTratamentoAgua.nuIdentificador, tbDimTipoTratamentoAgua.dsTipoTratamentoAgua);
	}
}
