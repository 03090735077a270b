/*
 * Binds the shared static-dimension lookup and paging to tbDimJustNaoPossuiCpf, resolving codes on
 * nuIdentificador to coSeqDimJustNaoPossuiCpf.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimJustNaoPossuiCpf.tbDimJustNaoPossuiCpf;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoJustificativaNaoPossuiCpf;

import org.springframework.stereotype.Service;

@Service
public class DimensaoJustificativaNaoPossuiCpfServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoJustificativaNaoPossuiCpf {

	/**
	 * dsJustNaoPossuiCpf provides the text shown as description in search pages.
	 */
	public DimensaoJustificativaNaoPossuiCpfServiceImpl() {
		super(tbDimJustNaoPossuiCpf, tbDimJustNaoPossuiCpf.coSeqDimJustNaoPossuiCpf, tbDimJustNaoPossuiCpf.nuIdentificador, tbDimJustNaoPossuiCpf.dsJustNaoPossuiCpf);
	}
}
