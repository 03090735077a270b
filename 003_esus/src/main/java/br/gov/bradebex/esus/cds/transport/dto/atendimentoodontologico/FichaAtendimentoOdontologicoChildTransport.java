package br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico;

import br.gov.bradebex.esus.cds.transport.dto.common.ProblemaCondicaoTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One atendimento of a FAO; the cidadão is identified by CNS or CPF.
 */
@Getter
@Setter
public class FichaAtendimentoOdontologicoChildTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private Long turno;

	private Date dataHoraFinalAtendimento;

	private Double peso;

	private Double altura;

	private Short pressaoSistolica;

	private Short pressaoDiastolica;

	private Boolean gestante;

	private Boolean tratamentoConcluido;

	private List<ProblemaCondicaoTransport> problemasCondicoes;

	/**
	 * Procedimentos here carry a quantity, unlike the plain code lists in the other fichas.
	 */
	private List<ProcedimentoQuantidadeTransport> procedimentos;

	/** Códigos CATMAT dos medicamentos prescritos. */
	private List<String> medicamentos;

	/** Códigos das especialidades para as quais o cidadão foi encaminhado. */
	private List<String> encaminhamentos;

	/** Códigos dos exames (procedimentos) solicitados. */
	private List<String> exames;
}
