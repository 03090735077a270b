/*
 * Ties the shared code-to-key lookup and paging to tbDimCuidador, with codes matched on
 * nuIdentificador and keys read from coSeqDimCuidador.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCuidador.tbDimCuidador;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoCuidadorService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoCuidadorServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoCuidadorService {

	/**
	 * Search pages describe rows with dsCuidador.
	 */
	public DimensaoCuidadorServiceImpl() {
		super(tbDimCuidador, tbDimCuidador.coSeqDimCuidador, tbDimCuidador.nuIdentificador, tbDimCuidador.dsCuidador);
	}
}
