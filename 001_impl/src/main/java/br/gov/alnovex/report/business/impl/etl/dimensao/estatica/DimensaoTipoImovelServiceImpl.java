/*
 * Static-dimension Spring service for tbDimTipoImovel. The constructor hands the base class the
 * table, the coSeq sequence key, the identifier column and the description column, and the class
 * adds nothing further.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoImovel.tbDimTipoImovel;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoImovelService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoImovelServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoImovelService {

	public DimensaoTipoImovelServiceImpl() {
		super(tbDimTipoImovel, tbDimTipoImovel.coSeqDimTipoImovel, tbDimTipoImovel.nuIdentificador, tbDimTipoImovel.dsTipoImovel);
	}
}
