/*
 * Static-dimension Spring service over tbDimTipoParticipacaoAtend. The constructor gives the base
 * class the table and three of its columns, the sequence key coSeqDimTpParticipAtend, the
 * identifier and the description, and the class declares nothing else.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoParticipacaoAtend.tbDimTipoParticipacaoAtend;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoParticipacaoAtendService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoParticipacaoAtendServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoParticipacaoAtendService {

	public DimensaoTipoParticipacaoAtendServiceImpl() {
		super(tbDimTipoParticipacaoAtend, tbDimTipoParticipacaoAtend.coSeqDimTpParticipAtend, tbDimTipoParticipacaoAtend.nuIdentificador,
				tbDimTipoParticipacaoAtend.dsTipoParticipacaoAtend);
	}
}
