/*
 * One problem or condition, as a Lombok bean. It holds CIAP and CID-10 codes as Strings, a
 * situation id, start and end dates, an evaluated flag and two evolution references.
 */
package br.gov.bradebex.esus.cds.transport.dto.common;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Problema/condição avaliado num atendimento.
 */
@Getter
@Setter
public class ProblemaCondicaoTransport {

	private String uuidProblema;

	private String ciap;

	private String cid10;

	private Long situacaoId;

	private Date dataInicioProblema;

	private Date dataFimProblema;

	private Boolean avaliado;

	private Long coSequencialEvolucao;

	private String coUnicoEvolucao;
}
