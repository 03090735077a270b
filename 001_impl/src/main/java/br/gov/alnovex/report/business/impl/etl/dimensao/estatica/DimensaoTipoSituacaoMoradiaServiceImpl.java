/*
 * Registers a Spring service for the static dimension in tbDimTipoSituacaoMoradia. Its constructor
 * gives AbstractDimensaoEstaticaService the table and its sequence key, nuIdentificador and
 * description columns, and the class declares nothing else.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSituacaoMoradia.tbDimTipoSituacaoMoradia;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoSituacaoMoradiaService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoSituacaoMoradiaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoSituacaoMoradiaService {

	public DimensaoTipoSituacaoMoradiaServiceImpl() {
		super(tbDimTipoSituacaoMoradia, tbDimTipoSituacaoMoradia.coSeqDimTipoSituacaoMoradia, tbDimTipoSituacaoMoradia.nuIdentificador, tbDimTipoSituacaoMoradia.dsTipoSituacaoMoradia);
	}
}
