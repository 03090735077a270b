/*
 * Connects the common lookup and paging to tbDimTipoAtividade, resolving a nuIdentificador code to
 * coSeqDimTipoAtividade.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoAtividade.tbDimTipoAtividade;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAtividadeService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoAtividadeServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoAtividadeService {

	/**
	 * dsTipoAtividade is the description column for search pages.
	 */
	public DimensaoTipoAtividadeServiceImpl() {
		super(tbDimTipoAtividade, tbDimTipoAtividade.coSeqDimTipoAtividade, tbDimTipoAtividade.nuIdentificador, tbDimTipoAtividade.dsTipoAtividade);
	}
}
