/*
 * Ties the shared code-to-key lookup and paging to tbDimNacionalidade, where nuIdentificador holds
 * the code and coSeqDimNacionalidade the key.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimNacionalidade.tbDimNacionalidade;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoNacionalidadeService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoNacionalidadeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoNacionalidadeService {

	/**
	 * dsNacionalidade describes each row in search pages.
	 */
	public DimensaoNacionalidadeServiceImpl() {
		super(tbDimNacionalidade, tbDimNacionalidade.coSeqDimNacionalidade, tbDimNacionalidade.nuIdentificador, tbDimNacionalidade.dsNacionalidade);
	}
}
