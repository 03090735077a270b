/*
 * Binds the shared lookup and paging to tbDimSexo, with nuIdentificador matched and coSeqDimSexo
 * returned.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSexo.tbDimSexo;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoSexoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoSexoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoSexoService {

	/**
	 * Search pages describe rows with dsSexo.
	 */
	public DimensaoSexoServiceImpl() {
		super(tbDimSexo, tbDimSexo.coSeqDimSexo, tbDimSexo.nuIdentificador, tbDimSexo.dsSexo);
	}
}
