package br.gov.alnovex.report.business.impl.etl.fato.common;

import br.gov.bradebex.esus.cds.transport.dto.common.ProblemaCondicaoTransport;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.util.Date;

import lombok.Getter;

/**
 * Um problema/condição avaliado, como os carregadores de problemas o gravam. A situação e as datas
 * vêm cruas: viram chaves de dimensão na carga.
 */
@Getter
public class ProblemaCondicaoDto {

	private final String ciap;

	private final String cid;

	/** Id da situação do problema (não a chave da dimensão). */
	private final Long coDimSituacaoProblema;

	private final String uuidProblema;

	private final Long coSequencialEvolucao;

	private final String coUnicoEvolucao;

	private final Integer stAvaliado;

	private final Date coDimDataInicioProblema;

	private final Date coDimDataFimProblema;

	/**
	 * Copies the transport field by field. The CID comes from getCid10, and the situation stays
	 * the raw id; it is turned into a dimension key only at load time.
	 */
	public ProblemaCondicaoDto(ProblemaCondicaoTransport transport) {
		this.ciap = transport.getCiap();
		this.cid = transport.getCid10();
		this.coDimSituacaoProblema = transport.getSituacaoId();
		this.uuidProblema = transport.getUuidProblema();
		this.coSequencialEvolucao = transport.getCoSequencialEvolucao();
		this.coUnicoEvolucao = transport.getCoUnicoEvolucao();
		// The avaliado flag is kept in the Integer form that booleanExpression gives, not as a
		// Boolean.
		this.stAvaliado = QueryDslSqlHelper.booleanExpression(transport.getAvaliado());
		this.coDimDataInicioProblema = transport.getDataInicioProblema();
		this.coDimDataFimProblema = transport.getDataFimProblema();
	}
}
