/*
 * One citizen's home-care attendance inside a home-care ficha: identity, coded attendance data,
 * and the problems, conditions and procedures recorded.
 */
package br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar;

import br.gov.bradebex.esus.cds.transport.dto.common.ProblemaCondicaoTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaAtendimentoDomiciliarChildTransport {

	private Long turno;

	/**
	 * The citizen is identified by CNS and/or CPF; nothing here requires either one.
	 */
	private String cnsCidadao;

	private String cpfCidadao;

	private Boolean stCidadaoNaoPossuiCpf;

	private Long justificativaCidadaoNaoPossuiCpf;

	private Date dataNascimento;

	private Long sexo;

	private Long localAtendimento;

	private Long tipoAtendimento;

	private Long atencaoDomiciliarModalidade;

	/**
	 * These codes are numbers, while procedimentos carries string codes.
	 */
	private List<Long> condicoesAvaliadas;

	private List<String> procedimentos;

	private List<ProblemaCondicaoTransport> problemasCondicoes;

	private Long condutaDesfecho;
}
