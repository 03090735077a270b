/*
 * Ties the shared static-dimension lookup and paging to tbDimTipoAtendimento, matching codes on
 * nuIdentificador and returning coSeqDimTipoAtendimento.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAtendimento.tbDimTipoAtendimento;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAtendimentoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoAtendimentoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoAtendimentoService {

	/**
	 * Search pages describe each row with dsTipoAtendimento.
	 */
	public DimensaoTipoAtendimentoServiceImpl() {
		super(tbDimTipoAtendimento, tbDimTipoAtendimento.coSeqDimTipoAtendimento, tbDimTipoAtendimento.nuIdentificador, tbDimTipoAtendimento.dsTipoAtendimento);
	}
}
