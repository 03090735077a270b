/*
 * Binds the shared code-to-key lookup and paging to tbDimTipoAbastecimentoAgua, resolving codes on
 * nuIdentificador to coSeqDimTipoAbastecimentoAgua.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAbastecimentoAgua.tbDimTipoAbastecimentoAgua;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAbastecimentoAguaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoAbastecimentoAguaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoAbastecimentoAguaService {

	/**
	 * dsTipoAbastecimentoAgua supplies the description shown in search pages.
	 */
	public DimensaoTipoAbastecimentoAguaServiceImpl() {
		super(tbDimTipoAbastecimentoAgua, tbDimTipoAbastecimentoAgua.coSeqDimTipoAbastecimentoAgua, tbDimTipoAbastecimentoAgua.nuIdentificador, tbDimTipoAbastecimentoAgua.dsTipoAbastecimentoAgua);
	}
}
