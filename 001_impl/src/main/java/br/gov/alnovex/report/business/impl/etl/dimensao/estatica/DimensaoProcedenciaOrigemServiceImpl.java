/*
 * Connects the common static-dimension lookup and paging to tbDimProcedenciaOrigem, turning a code
 * in nuIdentificador into coSeqDimProcedenciaOrigem.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedenciaOrigem.tbDimProcedenciaOrigem;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoProcedenciaOrigemService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoProcedenciaOrigemServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoProcedenciaOrigemService {

	/**
	 * dsProcedenciaOrigem is passed as the description column.
	 */
	public DimensaoProcedenciaOrigemServiceImpl() {
		super(tbDimProcedenciaOrigem, tbDimProcedenciaOrigem.coSeqDimProcedenciaOrigem, tbDimProcedenciaOrigem.nuIdentificador, tbDimProcedenciaOrigem.dsProcedenciaOrigem);
	}
}
